/*
 * Ties the views of the upgrade-premium layout to typed fields. Both inflate methods build the
 * view tree and hand it to bind, which finds each child by ID and builds the binding from them.
 * The binding only holds references: it sets no listeners and keeps no other state.
 */
package solmenia.app.photovault.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import solmenia.app.photovault.R;

/**
 * View binding for activity_upgrade_premium. Every field is non-null once bind succeeds, because
 * bind throws if any view is absent.
 */
public final class ActivityUpgradePremiumBinding {
  /**
   * The layout's root, as passed to bind and cast there; getRoot returns it.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final Button btnMonthly;

  @NonNull
  public final Button btnOnetime;

  @NonNull
  public final Button btnTrial;

  @NonNull
  public final LinearLayout layoutButtons;

  @NonNull
  public final RelativeLayout layoutClose;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout layoutReasons;

  @NonNull
  public final LinearLayout layoutSubscribe;

  @NonNull
  public final TextView textviewPriceMonthly;

  @NonNull
  public final TextView textviewPriceOnetime;

  @NonNull
  public final TextView textviewPriceTrial;

  @NonNull
  public final View viewPadding;

  /**
   * The constructor takes views already found and does no lookup or check of its own, so a caller
   * other than bind must pass the matching views.
   */
  public ActivityUpgradePremiumBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnClose, @NonNull Button btnMonthly, @NonNull Button btnOnetime,
      @NonNull Button btnTrial, @NonNull LinearLayout layoutButtons,
      @NonNull RelativeLayout layoutClose, @NonNull LinearLayout layoutContent,
      @NonNull LinearLayout layoutReasons, @NonNull LinearLayout layoutSubscribe,
      @NonNull TextView textviewPriceMonthly, @NonNull TextView textviewPriceOnetime,
      @NonNull TextView textviewPriceTrial, @NonNull View viewPadding) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnMonthly = btnMonthly;
    this.btnOnetime = btnOnetime;
    this.btnTrial = btnTrial;
    this.layoutButtons = layoutButtons;
    this.layoutClose = layoutClose;
    this.layoutContent = layoutContent;
    this.layoutReasons = layoutReasons;
    this.layoutSubscribe = layoutSubscribe;
    this.textviewPriceMonthly = textviewPriceMonthly;
    this.textviewPriceOnetime = textviewPriceOnetime;
    this.textviewPriceTrial = textviewPriceTrial;
    this.viewPadding = viewPadding;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container.
   */
  @NonNull
  public static ActivityUpgradePremiumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and adds the root itself when asked, so bind receives
   * the layout's root, not the parent. parent must be non-null when attachToParent is true, or
   * addView throws.
   */
  @NonNull
  public static ActivityUpgradePremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_upgrade_premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpgradePremiumBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it holds the ID of the first view not found;
    // the views after it are not searched.
    int id;
    // Labelled block: a missing view breaks out to the throw below, and reaching the end returns,
    // so the code after the block runs only on failure.
    missingId: {
      id = R.id.btn_close;
      // findChildViewById searches rootView's descendants but not rootView itself, and returns
      // null when the ID is absent.
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // The views are checked in this order, so with several absent the message names the first,
      // e.g. btn_close before btn_monthly.
      id = R.id.btn_monthly;
      Button btnMonthly = ViewBindings.findChildViewById(rootView, id);
      if (btnMonthly == null) {
        break missingId;
      }

      id = R.id.btn_onetime;
      Button btnOnetime = ViewBindings.findChildViewById(rootView, id);
      if (btnOnetime == null) {
        break missingId;
      }

      id = R.id.btn_trial;
      Button btnTrial = ViewBindings.findChildViewById(rootView, id);
      if (btnTrial == null) {
        break missingId;
      }

      id = R.id.layout_buttons;
      LinearLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.layout_close;
      RelativeLayout layoutClose = ViewBindings.findChildViewById(rootView, id);
      if (layoutClose == null) {
        break missingId;
      }

      id = R.id.layout_content;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_reasons;
      LinearLayout layoutReasons = ViewBindings.findChildViewById(rootView, id);
      if (layoutReasons == null) {
        break missingId;
      }

      id = R.id.layout_subscribe;
      LinearLayout layoutSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubscribe == null) {
        break missingId;
      }

      id = R.id.textview_price_monthly;
      TextView textviewPriceMonthly = ViewBindings.findChildViewById(rootView, id);
      if (textviewPriceMonthly == null) {
        break missingId;
      }

      id = R.id.textview_price_onetime;
      TextView textviewPriceOnetime = ViewBindings.findChildViewById(rootView, id);
      if (textviewPriceOnetime == null) {
        break missingId;
      }

      id = R.id.textview_price_trial;
      TextView textviewPriceTrial = ViewBindings.findChildViewById(rootView, id);
      if (textviewPriceTrial == null) {
        break missingId;
      }

      id = R.id.view_padding;
      View viewPadding = ViewBindings.findChildViewById(rootView, id);
      if (viewPadding == null) {
        break missingId;
      }

      // The cast expects the layout root to be a RelativeLayout; a root of another class throws
      // ClassCastException here, after every lookup has succeeded.
      return new ActivityUpgradePremiumBinding((RelativeLayout) rootView, btnClose, btnMonthly,
          btnOnetime, btnTrial, layoutButtons, layoutClose, layoutContent, layoutReasons,
          layoutSubscribe, textviewPriceMonthly, textviewPriceOnetime, textviewPriceTrial,
          viewPadding);
    }
    // getResourceName gives the full name, in the form package:id/btn_trial, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown instead of returning a binding with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

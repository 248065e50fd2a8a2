/*
 * Holds typed references to the views of the activity_upgrade_premium_options layout and builds
 * them from an inflated tree. inflate creates the layout and hands its root to bind, which looks
 * up each required id under that root in a fixed order and stops at the first one that is absent.
 * When all are found, bind returns a binding whose fields hold those views. Otherwise it throws a
 * NullPointerException naming the missing id, so a layout that drops or renames one of these ids
 * fails when the binding is built rather than later when a field is used.
 */
package solmenia.app.photovault.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import solmenia.app.photovault.R;

public final class ActivityUpgradePremiumOptionsBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnLifetime;

  @NonNull
  public final Button btnMonthly;

  @NonNull
  public final Button btnTrial;

  @NonNull
  public final ImageView imageRadioLifetime;

  @NonNull
  public final ImageView imageRadioMonthly;

  @NonNull
  public final ImageView imageRadioTrial;

  @NonNull
  public final LinearLayout layoutButtons;

  @NonNull
  public final RelativeLayout layoutClose;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final RelativeLayout layoutLifetime;

  @NonNull
  public final RelativeLayout layoutMonthly;

  @NonNull
  public final LinearLayout layoutReasons;

  @NonNull
  public final LinearLayout layoutSubscribe;

  @NonNull
  public final RelativeLayout layoutTrial;

  @NonNull
  public final TextView textviewLifetime;

  @NonNull
  public final TextView textviewMonthly;

  @NonNull
  public final TextView textviewPriceLifetime;

  @NonNull
  public final TextView textviewPriceMonthly;

  @NonNull
  public final TextView textviewPriceTrial;

  @NonNull
  public final TextView textviewSubscriptionInfo;

  @NonNull
  public final TextView textviewTrial;

  @NonNull
  public final View viewPadding;

  /**
   * Stores the views exactly as given and checks none of them; the non-null guarantee rests on
   * building the binding through bind.
   */
  public ActivityUpgradePremiumOptionsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnClose, @NonNull Button btnContinue, @NonNull Button btnLifetime,
      @NonNull Button btnMonthly, @NonNull Button btnTrial, @NonNull ImageView imageRadioLifetime,
      @NonNull ImageView imageRadioMonthly, @NonNull ImageView imageRadioTrial,
      @NonNull LinearLayout layoutButtons, @NonNull RelativeLayout layoutClose,
      @NonNull LinearLayout layoutContent, @NonNull RelativeLayout layoutContinue,
      @NonNull RelativeLayout layoutLifetime, @NonNull RelativeLayout layoutMonthly,
      @NonNull LinearLayout layoutReasons, @NonNull LinearLayout layoutSubscribe,
      @NonNull RelativeLayout layoutTrial, @NonNull TextView textviewLifetime,
      @NonNull TextView textviewMonthly, @NonNull TextView textviewPriceLifetime,
      @NonNull TextView textviewPriceMonthly, @NonNull TextView textviewPriceTrial,
      @NonNull TextView textviewSubscriptionInfo, @NonNull TextView textviewTrial,
      @NonNull View viewPadding) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnContinue = btnContinue;
    this.btnLifetime = btnLifetime;
    this.btnMonthly = btnMonthly;
    this.btnTrial = btnTrial;
    this.imageRadioLifetime = imageRadioLifetime;
    this.imageRadioMonthly = imageRadioMonthly;
    this.imageRadioTrial = imageRadioTrial;
    this.layoutButtons = layoutButtons;
    this.layoutClose = layoutClose;
    this.layoutContent = layoutContent;
    this.layoutLifetime = layoutLifetime;
    this.layoutMonthly = layoutMonthly;
    this.layoutReasons = layoutReasons;
    this.layoutSubscribe = layoutSubscribe;
    this.layoutTrial = layoutTrial;
    this.textviewLifetime = textviewLifetime;
    this.textviewMonthly = textviewMonthly;
    this.textviewPriceLifetime = textviewPriceLifetime;
    this.textviewPriceMonthly = textviewPriceMonthly;
    this.textviewPriceTrial = textviewPriceTrial;
    this.textviewSubscriptionInfo = textviewSubscriptionInfo;
    this.textviewTrial = textviewTrial;
    this.viewPadding = viewPadding;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpgradePremiumOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpgradePremiumOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the root afterwards, so the returned view
    // is the layout's own root rather than the parent. When attachToParent is true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.activity_upgrade_premium_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the root was attached, so a layout missing an id throws after its
    // root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityUpgradePremiumOptionsBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so the error path below can name the id that failed.
    int id;
    // Labeled block: a failed lookup breaks out to the error path after it, while success falls
    // through to the return at its end.
    missingId: {
      id = R.id.btn_close;
      // findChildViewById searches the views below rootView, so a view with this id anywhere under
      // the root counts; the same check repeats for each id that follows.
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_continue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btn_lifetime;
      Button btnLifetime = ViewBindings.findChildViewById(rootView, id);
      if (btnLifetime == null) {
        break missingId;
      }

      id = R.id.btn_monthly;
      Button btnMonthly = ViewBindings.findChildViewById(rootView, id);
      if (btnMonthly == null) {
        break missingId;
      }

      id = R.id.btn_trial;
      Button btnTrial = ViewBindings.findChildViewById(rootView, id);
      if (btnTrial == null) {
        break missingId;
      }

      id = R.id.image_radio_lifetime;
      ImageView imageRadioLifetime = ViewBindings.findChildViewById(rootView, id);
      if (imageRadioLifetime == null) {
        break missingId;
      }

      id = R.id.image_radio_monthly;
      ImageView imageRadioMonthly = ViewBindings.findChildViewById(rootView, id);
      if (imageRadioMonthly == null) {
        break missingId;
      }

      id = R.id.image_radio_trial;
      ImageView imageRadioTrial = ViewBindings.findChildViewById(rootView, id);
      if (imageRadioTrial == null) {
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

      // layout_continue is required like every other id, and bind fails without it.
      id = R.id.layout_continue;
      RelativeLayout layoutContinue = ViewBindings.findChildViewById(rootView, id);
      if (layoutContinue == null) {
        break missingId;
      }

      id = R.id.layout_lifetime;
      RelativeLayout layoutLifetime = ViewBindings.findChildViewById(rootView, id);
      if (layoutLifetime == null) {
        break missingId;
      }

      id = R.id.layout_monthly;
      RelativeLayout layoutMonthly = ViewBindings.findChildViewById(rootView, id);
      if (layoutMonthly == null) {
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

      id = R.id.layout_trial;
      RelativeLayout layoutTrial = ViewBindings.findChildViewById(rootView, id);
      if (layoutTrial == null) {
        break missingId;
      }

      id = R.id.textview_lifetime;
      TextView textviewLifetime = ViewBindings.findChildViewById(rootView, id);
      if (textviewLifetime == null) {
        break missingId;
      }

      id = R.id.textview_monthly;
      TextView textviewMonthly = ViewBindings.findChildViewById(rootView, id);
      if (textviewMonthly == null) {
        break missingId;
      }

      id = R.id.textview_price_lifetime;
      TextView textviewPriceLifetime = ViewBindings.findChildViewById(rootView, id);
      if (textviewPriceLifetime == null) {
        break missingId;
      }

      id = R.id.textview_price_monthly;
      TextView textviewPriceMonthly = ViewBindings.findChildViewById(rootView, id);
      if (textviewPriceMonthly == null) {
        break missingId;
      }

      id = R.id.textview_price_trial;
      TextView textviewPriceTrial = ViewBindings.findChildViewById(rootView, id);
      if (textviewPriceTrial == null) {
        break missingId;
      }

      id = R.id.textview_subscription_info;
      TextView textviewSubscriptionInfo = ViewBindings.findChildViewById(rootView, id);
      if (textviewSubscriptionInfo == null) {
        break missingId;
      }

      id = R.id.textview_trial;
      TextView textviewTrial = ViewBindings.findChildViewById(rootView, id);
      if (textviewTrial == null) {
        break missingId;
      }

      // Last check: reaching the return below means every id listed above was found.
      id = R.id.view_padding;
      View viewPadding = ViewBindings.findChildViewById(rootView, id);
      if (viewPadding == null) {
        break missingId;
      }

      // The cast throws ClassCastException, not the missing-id error, when the layout's root is
      // not a RelativeLayout.
      return new ActivityUpgradePremiumOptionsBinding((RelativeLayout) rootView, btnClose,
          btnContinue, btnLifetime, btnMonthly, btnTrial, imageRadioLifetime, imageRadioMonthly,
          imageRadioTrial, layoutButtons, layoutClose, layoutContent, layoutContinue, layoutLifetime,
          layoutMonthly, layoutReasons, layoutSubscribe, layoutTrial, textviewLifetime,
          textviewMonthly, textviewPriceLifetime, textviewPriceMonthly, textviewPriceTrial,
          textviewSubscriptionInfo, textviewTrial, viewPadding);
    }
    // Reached only through a break, so id is the first id that failed; getResourceName gives a
    // package:type/entry string, for example ending in id/layout_trial when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown here so the failure appears where the binding is created and names the exact view
    // that is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

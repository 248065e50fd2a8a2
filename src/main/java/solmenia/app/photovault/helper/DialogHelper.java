/*
 * Builds and shows an AlertDialog from the given texts and reports the button pressed through a
 * DialogCallback. Apart from the single instance, the helper keeps no state, and each call builds
 * a new dialog.
 */
package solmenia.app.photovault.helper;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows the app's alert dialogs.
 */
public class DialogHelper {
    private static DialogHelper instance;

    /**
     * Closing the dialog without a button, by Back or a touch outside, calls neither method;
     * onNegativeActionHandler can run only when a negative text was given.
     */
    public interface DialogCallback {
        void onPositiveActionHandler();

        void onNegativeActionHandler();
    }

    public static synchronized DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    /**
     * A null title shows no title, a null negative text no negative button.
     */
    public void show(Context context, String title, String content, String positive, String negative,
                     DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(content)
                .setPositiveButton(positive, (dialog, which) -> callback.onPositiveActionHandler());
        if (title != null) {
            builder.setTitle(title);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, (dialog, which) -> callback.onNegativeActionHandler());
        }
        builder.show();
    }
}

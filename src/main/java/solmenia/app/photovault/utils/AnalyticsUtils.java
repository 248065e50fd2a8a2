/*
 * Logs a named event, without parameters, to Firebase Analytics with the application from
 * PhotoVaultApplication.
 */
package solmenia.app.photovault.utils;

import com.google.firebase.analytics.FirebaseAnalytics;

import solmenia.app.photovault.application.PhotoVaultApplication;

public class AnalyticsUtils {
    public static void logEventFirebaseAnalytics(String event) {
        FirebaseAnalytics.getInstance(PhotoVaultApplication.getInstance()).logEvent(event, null);
    }
}

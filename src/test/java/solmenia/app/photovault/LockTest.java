/*
 * Drives PasscodeActivity through its views and checks the flags on PhotoVaultApplication. The
 * first non-empty passcode is stored and unlocks; a wrong one is refused and the field cleared;
 * Back does nothing. A later screen start launches the lock screen unless
 * preventShowPasscodeActivity is set.
 */
package solmenia.app.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import solmenia.app.photovault.activity.PasscodeActivity;
import solmenia.app.photovault.activity.UpgradePremiumActivity;
import solmenia.app.photovault.application.PhotoVaultApplication;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * Types the text, clicks unlock and reports whether the activity is finishing, which is how an
     * unlock shows.
     */
    private static boolean enter(PasscodeActivity activity, String passcode) {
        ((EditText) activity.findViewById(R.id.edittext_passcode)).setText(passcode);
        activity.findViewById(R.id.btn_unlock).performClick();
        return activity.isFinishing();
    }

    @Test
    public void firstPasscodeIsStoredAndOnlyAMatchingOneUnlocks() {
        PhotoVaultApplication app = AppHost.start();
        ActivityController<PasscodeActivity> first = Robolectric.buildActivity(PasscodeActivity.class).setup();
        assertTrue(app.shownPasscodeActivity);
        // An empty entry is refused before the store is read or written, so 1234 below is the
        // first passcode stored.
        assertFalse(enter(first.get(), ""));
        assertEquals(app.getString(R.string.passcode_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(enter(first.get(), "1234"));
        assertFalse(app.shownPasscodeActivity);
        AppHost.close(first);

        // The second screen checks against the passcode stored by the first; 9999 differs, so the
        // screen must stay open and clear the field.
        ActivityController<PasscodeActivity> again = Robolectric.buildActivity(PasscodeActivity.class).setup();
        assertTrue(app.shownPasscodeActivity);
        assertFalse(enter(again.get(), "9999"));
        assertEquals(app.getString(R.string.passcode_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) again.get().findViewById(R.id.edittext_passcode)).getText().toString());
        again.get().onBackPressed();
        assertFalse(again.get().isFinishing());
        assertTrue(enter(again.get(), "1234"));
        assertFalse(app.shownPasscodeActivity);
        AppHost.close(again);
    }

    @Test
    public void returnFromBackgroundShowsLockScreenUnlessSuppressed() {
        PhotoVaultApplication app = AppHost.start();
        ActivityController<PasscodeActivity> lock = Robolectric.buildActivity(PasscodeActivity.class).setup();
        enter(lock.get(), "1234");
        // close waits past the process ON_STOP, so the next screen's start counts as a return from
        // the background.
        AppHost.close(lock);

        app.preventShowPasscodeActivity = true;
        ActivityController<UpgradePremiumActivity> screen = Robolectric.buildActivity(UpgradePremiumActivity.class).setup();
        // With the flag set, resuming another screen must start nothing, as seen in the shadow's
        // queue of started activities.
        assertNull(shadowOf(app).getNextStartedActivity());
        AppHost.close(screen);

        app.preventShowPasscodeActivity = false;
        // With the flag cleared, the same return from the background must start PasscodeActivity.
        screen = Robolectric.buildActivity(UpgradePremiumActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), started.getComponent().getClassName());
        AppHost.close(screen);
    }
}

package solmenia.app.photovault.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import solmenia.app.photovault.R;
import solmenia.app.photovault.application.PhotoVaultApplication;

/**
 * Lock screen: the app opens on it and it shows again on return from the background. The first
 * passcode entered is stored and unlocks; later entries must match it.
 */
public class PasscodeActivity extends BaseActivity {
    /**
     * Hawk key of the stored passcode. Changing it makes an installed app forget its passcode, and
     * the next entry becomes the new one.
     */
    private static final String KEY_PASSCODE = "passcode";

    private EditText edittextPasscode;

    /**
     * Marks the lock as showing until a correct passcode clears the flag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);

        ((PhotoVaultApplication) getApplication()).shownPasscodeActivity = true;

        edittextPasscode = findViewById(R.id.edittext_passcode);
        findViewById(R.id.btn_unlock).setOnClickListener(view -> checkPasscode());
    }

    /**
     * An empty entry is rejected and nothing is stored. The first non-empty entry is stored and
     * unlocks. Any later entry must equal it.
     */
    public final void checkPasscode() {
        String passcode = edittextPasscode.getText().toString();
        if (passcode.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.passcode_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // Hawk returns null when nothing is stored under the key.
        String storedPasscode = Hawk.get(KEY_PASSCODE);
        if (storedPasscode == null) {
            Hawk.put(KEY_PASSCODE, passcode);
        } else if (!storedPasscode.equals(passcode)) {
            Toast.makeText(getApplicationContext(), getString(R.string.passcode_wrong), Toast.LENGTH_SHORT).show();
            // A wrong entry clears the field, so the next try starts empty.
            edittextPasscode.setText("");
            return;
        }

        ((PhotoVaultApplication) getApplication()).shownPasscodeActivity = false;
        // The flag is cleared before finishing, so the app never sees a finished lock screen still
        // marked as showing.
        finish();
    }

    /**
     * Back is swallowed, so only the passcode leaves this screen.
     */
    @Override
    public void onBackPressed() {

    }
}

package solmenia.app.photovault.helper;

import com.orhanobut.hawk.Hawk;

/**
 * The stored premium state. Only purchase processing, after the signature check, writes it.
 */
public class IAPHelper {
    private static final String KEY_UPGRADED_PREMIUM = "upgraded_premium";
    private static IAPHelper instance;

    public static synchronized IAPHelper getInstance() {
        if (instance == null) {
            instance = new IAPHelper();
        }
        return instance;
    }

    public boolean hasUpgradedPremium() {
        // false when nothing has ever been stored.
        return Hawk.get(KEY_UPGRADED_PREMIUM, false);
    }

    public void setUpgradedPremium(boolean upgraded) {
        // Hawk persists the value, so a true survives restarts until it is written as false.
        Hawk.put(KEY_UPGRADED_PREMIUM, upgraded);
    }
}

package solmenia.app.photovault.helper;

import solmenia.app.photovault.observable.ConfigAppRepository;

/**
 * The remote config values the upgrade screens follow, with their defaults until the remote config
 * answers.
 */
public class ConfigAppManager {
    private static ConfigAppManager instance;

    /**
     * volatile makes each write visible to readers on other threads. A reader between the two
     * writes in updateConfig may see one new value and one old.
     */
    private volatile boolean disableSubscribe = false;
    private volatile String trialSubscriptionId = "sub.yearly.trial2";

    /**
     * Created lazily, once. The lock keeps two threads from making two instances.
     */
    public static synchronized ConfigAppManager getInstance() {
        if (instance == null) {
            instance = new ConfigAppManager();
        }
        return instance;
    }

    public boolean isDisableSubscribe() {
        return disableSubscribe;
    }

    public String getTrialSubscriptionId() {
        return trialSubscriptionId;
    }

    /**
     * Keeps the values fetched from the remote config and tells every registered observer.
     */
    public void updateConfig(boolean disableSubscribe, String trialSubscriptionId) {
        this.disableSubscribe = disableSubscribe;
        this.trialSubscriptionId = trialSubscriptionId;
        // Observers are told only after both values are set, so reads made in their callbacks see
        // the new pair.
        ConfigAppRepository.getInstance().notifyConfigChanged();
    }
}

package solmenia.app.photovault.interfaces;

/**
 * Told by ConfigAppRepository when the remote config values change.
 */
public interface ConfigAppRepositoryObserver {
    /**
     * Runs on the thread that called updateConfig. Read the new values from ConfigAppManager.
     */
    void onConfigChanged();
}

package solmenia.app.photovault.observable;

import solmenia.app.photovault.interfaces.ConfigAppRepositoryObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands config changes on to the registered observers, usually the open screens.
 */
public class ConfigAppRepository {
    private static ConfigAppRepository instance;

    // Copy-on-write, so an observer may remove itself while being told.
    private final List<ConfigAppRepositoryObserver> observers = new CopyOnWriteArrayList<>();

    public static synchronized ConfigAppRepository getInstance() {
        if (instance == null) {
            instance = new ConfigAppRepository();
        }
        return instance;
    }

    /**
     * A second registration of the same observer is ignored, so it is called once per change.
     */
    public void registerObserver(ConfigAppRepositoryObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Removing an observer that is not registered does nothing.
     */
    public void removeObserver(ConfigAppRepositoryObserver observer) {
        observers.remove(observer);
    }

    /**
     * Called synchronously, in registration order, on the caller's thread. Observers added during
     * the loop are not called this round.
     */
    public void notifyConfigChanged() {
        for (ConfigAppRepositoryObserver observer : observers) {
            observer.onConfigChanged();
        }
    }
}

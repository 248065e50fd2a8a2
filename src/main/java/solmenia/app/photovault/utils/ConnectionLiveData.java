/*
 * Pairs a one-off read of the active network with the default network callback. onActive posts the
 * current state and then registers the callback, and onInactive unregisters it, so the callback is
 * held only while the LiveData has an active observer.
 */
package solmenia.app.photovault.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

/**
 * Whether the device is online. While observed, it posts true or false as the network connects
 * and disconnects.
 */
public class ConnectionLiveData extends LiveData<Boolean> {
    private final ConnectivityManager connectivityManager;

    /**
     * Network callbacks arrive off the main thread, which is why both use postValue rather than
     * setValue.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            postValue(true);
        }

        @Override
        public void onLost(@NonNull Network network) {
            postValue(false);
        }
    };

    public ConnectionLiveData(Context context) {
        // The manager is taken from the application context, so this object keeps no reference to
        // a passed activity.
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    protected void onActive() {
        super.onActive();
        // Posting the state at once gives a new observer a value without waiting for a network
        // change.
        postValue(isConnected());
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }
}

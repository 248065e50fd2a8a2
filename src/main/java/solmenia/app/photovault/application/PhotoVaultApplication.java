/*
 * Sets up process-wide services at start: the Realm database, the file downloader, Hawk storage
 * and billing. It also tracks whether the app went to the background so the passcode screen can be
 * shown on return. Process lifecycle events flip isAppEnterBackground, and
 * showPasscodeActivityIfNeed reads it together with the passcode flags.
 */
package solmenia.app.photovault.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.liulishuo.filedownloader.FileDownloader;
import com.orhanobut.hawk.Hawk;

import solmenia.app.photovault.activity.PasscodeActivity;
import solmenia.app.photovault.billing.BillingClientLifecycle;
import solmenia.app.photovault.helper.RealmHelper;
import solmenia.app.photovault.utils.ConnectionLiveData;
import solmenia.app.photovault.utils.RealmMigrations;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class PhotoVaultApplication extends Application implements LifecycleObserver {
    /**
     * Set at the start of onCreate and null before then, so getInstance only returns the
     * application after it has been created.
     */
    public static PhotoVaultApplication instance;
    public boolean needInitSomeGlobalInstance = true;
    public boolean isAppOpenAdShowing;
    /**
     * Works with preventShowPasscodeActivity: returning from the background opens the passcode
     * screen only when both are false.
     */
    public boolean shownPasscodeActivity = true;
    public boolean firstShowPasscodeActivity = true;
    public boolean preventShowPasscodeActivity = false;

    public boolean isMainActivityAlive = false;
    public boolean isAppEnterBackground = false;

    public static PhotoVaultApplication getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            MultiDex.install(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean enableShowDialogUpgrade() {
        return false;
    }

    public BillingClientLifecycle getBillingClientLifecycle() {
        return BillingClientLifecycle.Companion.getInstance(this);
    }

    public final void initRealmData() {
        //init realm data
        Realm.init(this);

        //setup realm data
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .name("photovault.realm")
                .schemaVersion(3)
                .migration(new RealmMigrations())
                .build();
        // Must be set before the RealmHelper calls below, so any default Realm they open uses this
        // file name, schema version 3 and its migration.
        Realm.setDefaultConfiguration(configuration);

        //check default album
        RealmHelper.getInstance().createDefaultAlbumIfNeed();

        //check on disk images
        RealmHelper.getInstance().checkDeleteOnDiskIfNeed();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so code run during the steps below can already reach the application through
        // getInstance.
        instance = this;

        //realm data
        initRealmData();

        FileDownloader.setup(this);

        //hawk init
        Hawk.init(getApplicationContext()).build();

        //connection
        ConnectionLiveData connectionLiveData = new ConnectionLiveData(getApplicationContext());
        // observeForever has no lifecycle owner, so this listener lasts as long as the process; on
        // each reconnect, a billing client left in error is created again.
        connectionLiveData.observeForever(isConnect -> {
            if (isConnect) {
                //check connect error
                if (getBillingClientLifecycle().billingIsErrorConnect()) {
                    //need re-connect google billing
                    getBillingClientLifecycle().create();
                }
            }
        });

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
        // The billing client is registered as a process lifecycle observer alongside
        // AppLifecycleListener.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(getBillingClientLifecycle());
    }

    public void showPasscodeActivityIfNeed() {
        if (isAppEnterBackground && !shownPasscodeActivity && !preventShowPasscodeActivity) {
            try {
                Intent intent = new Intent(this, PasscodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // NEW_TASK is required because the activity is started from the application
                // context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class AppLifecycleListener implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onMoveToBackground() {
            isAppEnterBackground = true;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground() {
            // Order matters: the check needs isAppEnterBackground still true from ON_STOP, so the
            // flag is cleared only afterwards.
            showPasscodeActivityIfNeed();
            isAppEnterBackground = false;
        }
    }
}

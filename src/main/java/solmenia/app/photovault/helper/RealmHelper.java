/*
 * Runs two upkeep jobs on the default Realm, each in one transaction: seeding an album when there
 * is none, and dropping photo records whose file is gone. Each job opens its own instance and
 * closes it afterwards.
 */
package solmenia.app.photovault.helper;

import java.io.File;

import io.realm.Realm;
import solmenia.app.photovault.R;
import solmenia.app.photovault.application.PhotoVaultApplication;
import solmenia.app.photovault.models.AlbumModel;
import solmenia.app.photovault.models.PhotoModel;

/**
 * Database upkeep at start, on the default Realm configuration.
 */
public class RealmHelper {
    private static RealmHelper instance;

    public static synchronized RealmHelper getInstance() {
        if (instance == null) {
            instance = new RealmHelper();
        }
        return instance;
    }

    public void createDefaultAlbumIfNeed() {
        Realm realm = Realm.getDefaultInstance();
        // The count and the insert share one transaction, so a second call adds no second album.
        realm.executeTransaction(r -> {
            if (r.where(AlbumModel.class).count() == 0) {
                AlbumModel album = new AlbumModel();
                album.setName(PhotoVaultApplication.getInstance().getString(R.string.default_album_name));
                r.insert(album);
            }
        });
        realm.close();
    }

    /**
     * Deletes the photo records whose file is no longer on disk.
     */
    public void checkDeleteOnDiskIfNeed() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            for (PhotoModel photo : r.where(PhotoModel.class).findAll()) {
                // A record with a null filePath makes new File throw, which cancels the whole
                // transaction, so no record is deleted.
                if (!new File(photo.getFilePath()).exists()) {
                    photo.deleteFromRealm();
                }
            }
        });
        realm.close();
    }
}

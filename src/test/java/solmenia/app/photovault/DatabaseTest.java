/*
 * Checks the database upkeep that start leaves behind. After AppHost.start, the default Realm must
 * hold one album with the default name, and a second createDefaultAlbumIfNeed must add none.
 * checkDeleteOnDiskIfNeed must remove a photo record whose file does not exist and keep one whose
 * file does.
 */
package solmenia.app.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import io.realm.Realm;
import solmenia.app.photovault.application.PhotoVaultApplication;
import solmenia.app.photovault.helper.RealmHelper;
import solmenia.app.photovault.models.AlbumModel;
import solmenia.app.photovault.models.PhotoModel;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    @Test
    public void startKeepsOneDefaultAlbumAndDropsPhotosWhoseFileIsGone() throws Exception {
        PhotoVaultApplication app = AppHost.start();
        Realm realm = Realm.getDefaultInstance();
        List<AlbumModel> albums = realm.where(AlbumModel.class).findAll();
        assertEquals(1, albums.size());
        assertEquals(app.getString(R.string.default_album_name), albums.get(0).getName());
        RealmHelper.getInstance().createDefaultAlbumIfNeed();
        assertEquals(1, realm.where(AlbumModel.class).count());

        // A real temp file in the app's files directory gives one record that must survive, while
        // deleted.jpg is never created.
        File kept = File.createTempFile("photo", ".jpg", app.getFilesDir());
        PhotoModel onDisk = new PhotoModel();
        onDisk.setFilePath(kept.getPath());
        PhotoModel gone = new PhotoModel();
        gone.setFilePath(new File(app.getFilesDir(), "deleted.jpg").getPath());
        realm.executeTransaction(r -> {
            r.insert(onDisk);
            r.insert(gone);
        });

        RealmHelper.getInstance().checkDeleteOnDiskIfNeed();
        List<PhotoModel> photos = realm.where(PhotoModel.class).findAll();
        assertEquals(1, photos.size());
        assertEquals(kept.getPath(), photos.get(0).getFilePath());
        // The temp file is removed after the check; the assertion fails if it was already gone.
        assertTrue(kept.delete());
        realm.close();
    }
}

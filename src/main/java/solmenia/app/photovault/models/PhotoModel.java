/*
 * Realm record of a photo's file path; RealmHelper deletes records whose file is gone.
 */
package solmenia.app.photovault.models;

import io.realm.RealmObject;

public class PhotoModel extends RealmObject {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}

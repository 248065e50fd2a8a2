/*
 * Realm record of an album, holding only its name; RealmHelper creates the default one.
 */
package solmenia.app.photovault.models;

import io.realm.RealmObject;

public class AlbumModel extends RealmObject {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

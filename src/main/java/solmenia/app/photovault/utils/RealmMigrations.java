package solmenia.app.photovault.utils;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Migrates the stored models up to the configuration's schemaVersion. The two models kept at
 * version 3 (an album's name, a photo's file path) need no change of schema.
 */
public class RealmMigrations implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}

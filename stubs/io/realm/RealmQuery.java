/*
 * Stand-in for Realm (io.realm), whose native library is built for Android only and does not load on
 * a desktop JVM: a plain in-memory database with just the calls the project makes. Nothing is written
 * to disk; each configuration name keeps its own objects while the process lives.
 */
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmModel> {
    private final List<RealmObject> objects;

    RealmQuery(List<RealmObject> objects) {
        this.objects = objects;
    }

    public long count() {
        return objects.size();
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (RealmObject object : objects) {
            results.add((E) object);
        }
        return results;
    }
}

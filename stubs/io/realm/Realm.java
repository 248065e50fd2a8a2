/*
 * Stand-in for Realm (io.realm), whose native library is built for Android only and does not load on
 * a desktop JVM: a plain in-memory database with just the calls the project makes. Nothing is written
 * to disk; each configuration name keeps its own objects while the process lives.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<String, Map<Class<?>, List<RealmObject>>> DATABASES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, List<RealmObject>> tables;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Map<Class<?>, List<RealmObject>> tables) {
        this.tables = tables;
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        synchronized (DATABASES) {
            return new Realm(DATABASES.computeIfAbsent(defaultConfiguration.getName(), name -> new HashMap<>()));
        }
    }

    /**
     * A copy taken now; Realm's results follow later writes.
     */
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        synchronized (DATABASES) {
            return new RealmQuery<>(new ArrayList<>(table(clazz)));
        }
    }

    /**
     * A throw keeps earlier changes; Realm cancels the transaction.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (DATABASES) {
            transaction.execute(this);
        }
    }

    public void insert(RealmModel object) {
        RealmObject realmObject = (RealmObject) object;
        realmObject.realm = this;
        table(object.getClass()).add(realmObject);
    }

    void delete(RealmObject object) {
        table(object.getClass()).remove(object);
        object.realm = null;
    }

    private List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    public void close() {
    }
}

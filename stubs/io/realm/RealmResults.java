/*
 * Stand-in for Realm (io.realm), whose native library is built for Android only and does not load on
 * a desktop JVM: a plain in-memory database with just the calls the project makes. Nothing is written
 * to disk; each configuration name keeps its own objects while the process lives.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {
}

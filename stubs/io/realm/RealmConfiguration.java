/*
 * Stand-in for Realm (io.realm), whose native library is built for Android only and does not load on
 * a desktop JVM: a plain in-memory database with just the calls the project makes. Nothing is written
 * to disk; each configuration name keeps its own objects while the process lives.
 */
package io.realm;

public class RealmConfiguration {
    private final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Ignored, as is migration; Realm migrates on a higher version.
         */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}

/* Stand-in for Realm's RealmConfiguration (see Realm.java): the in-memory store needs no settings. */
package io.realm;

public class RealmConfiguration {
    public static class Builder {
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        /**
         * The schema version is ignored here. Realm checks it against the stored file.
         */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}

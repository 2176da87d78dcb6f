// Stand-in for Realm Java's in-memory store: the real library's native core cannot load on a desktop JVM.
package io.realm;

import java.io.File;

/**
 * Names a store. As with the real library, the file lies in the files directory of the context given
 * to Realm.init, so a new application install (a new files directory) starts from empty stores.
 */
public class RealmConfiguration {

    final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /** The store keeps any model class, so the modules only document the schema. */
        public Builder modules(Object baseModule, Object... additionalModules) {
            return this;
        }

        /** An in-memory store has no stored schema to migrate. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(Realm.filesDir == null ? name : new File(Realm.filesDir, name).getPath());
        }
    }
}

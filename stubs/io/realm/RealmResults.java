// Stand-in for Realm Java's in-memory store: the real library's native core cannot load on a desktop JVM.
package io.realm;

import java.util.ArrayList;

/** The rows a query found (the stored instances themselves), in query order. */
public class RealmResults<E> extends ArrayList<E> {

    RealmResults() {
    }

    /** Deletes every row from its store and empties the results. */
    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        Realm.deleteAll(new ArrayList<>(this));
        clear();
        return any;
    }
}

// Stand-in for Realm Java's in-memory store: the real library's native core cannot load on a desktop JVM.
package io.realm;

import java.util.ArrayList;

/** A list field of a model: other models or plain values such as strings. */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(() -> new ArrayList<>(this));
    }

    /** Deletes every element from its store and empties the list. */
    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        Realm.deleteAll(new ArrayList<>(this));
        clear();
        return any;
    }
}

// Stand-in for Realm Java's in-memory store: the real library's native core cannot load on a desktop JVM.
package io.realm;

import java.util.Collections;

/** Base class of the stored models. An object is managed once it is a row of a store. */
public abstract class RealmObject implements RealmModel {

    /** The store this object is a row of; null for an object built by the app or copied out. */
    transient Realm.Store store;

    /** False once a managed object has been deleted; an unmanaged object is always valid. */
    public final boolean isValid() {
        return store == null || store.holds(this);
    }

    /** Deletes this row; links to it become null and lists drop it. */
    public final void deleteFromRealm() {
        if (store == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        if (!store.holds(this)) throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        store.delete(Collections.singletonList(this));
    }
}

// Stand-in for Realm Java's in-memory store: the real library's native core cannot load on a desktop JVM.
package io.realm;

/** Any class the store keeps. */
public interface RealmModel {
}

// Stand-in for Realm Java's in-memory store: the real library's native core cannot load on a desktop JVM.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}

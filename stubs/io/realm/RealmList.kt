// Stand-in for Realm Java's io.realm.RealmList (see Realm.kt): a plain list.
package io.realm

/**
 * Holds items in memory only; a managed real RealmList persists its changes.
 */
class RealmList<E>(vararg items: E) : ArrayList<E>(items.asList())

// Stand-in for Realm Java's io.realm.RealmResults (see Realm.kt): the objects a query found.
package io.realm

/**
 * A snapshot copy; real results are live and update after writes.
 */
class RealmResults<E : RealmModel> internal constructor(private val realm: Realm, found: List<E>) :
    ArrayList<E>(found) {

    fun deleteAllFromRealm(): Boolean {
        forEach { realm.delete(it) }
        val deleted = isNotEmpty()
        clear()
        return deleted
    }
}

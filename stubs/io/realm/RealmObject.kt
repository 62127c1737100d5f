// Stand-in for Realm Java's io.realm.RealmObject (see Realm.kt).
package io.realm

abstract class RealmObject : RealmModel {
    /**
     * Unmanaged objects pass silently here; real Realm throws IllegalStateException.
     */
    fun deleteFromRealm() = Realm.getDefaultInstance().delete(this)
}

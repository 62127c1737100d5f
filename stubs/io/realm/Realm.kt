// Stand-in for Realm Java (io.realm), whose native library runs on Android only: an in-memory object
// store shared by every Realm instance, with the members that the app calls. Writes outside a
// transaction throw, as Realm's do.
package io.realm

import android.content.Context

class Realm private constructor() {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    private val objects get() = store!!

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(this, clazz)

    fun beginTransaction() {
        check(!inTransaction) { "The Realm is already in a write transaction" }
        inTransaction = true
    }

    fun commitTransaction() {
        checkInTransaction()
        inTransaction = false
    }

    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
        } finally {
            inTransaction = false
        }
    }

    fun <E : RealmModel> copyToRealm(obj: E): E {
        insert(obj)
        return obj
    }

    fun insert(obj: RealmModel) {
        checkInTransaction()
        objects.add(obj)
    }

    fun insert(objects: Collection<RealmModel>) = objects.forEach { insert(it) }

    internal fun <E : RealmModel> all(clazz: Class<E>): List<E> = objects.filterIsInstance(clazz)

    internal fun delete(obj: RealmModel) {
        checkInTransaction()
        objects.removeAll { it === obj }
    }

    private fun checkInTransaction() =
        check(inTransaction) { "Cannot modify managed objects outside of a write transaction." }

    companion object {
        private var store: MutableList<RealmModel>? = null
        private var inTransaction = false
        private val instance = Realm()

        /** Opens a new, empty in-memory store, as a new process would see a new device. */
        @JvmStatic
        fun init(context: Context) {
            store = mutableListOf()
            inTransaction = false
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            checkNotNull(store) { "Call `Realm.init(Context)` before calling this method." }
            return instance
        }
    }
}

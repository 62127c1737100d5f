// Stand-in for Realm Java (io.realm), whose native library runs on Android only: an in-memory object
// store shared by every Realm instance, with the members that the app calls. Writes outside a
// transaction throw, as Realm's do.
package io.realm

import android.content.Context
import java.io.Closeable

class Realm private constructor() : Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    private val objects get() = store!!

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(this, clazz)

    /** Runs the writes in one transaction; one that throws is cancelled, leaving the store as it was. */
    fun executeTransaction(transaction: Transaction) {
        check(!inTransaction) { "The Realm is already in a write transaction" }
        val before = objects.toList()
        inTransaction = true
        try {
            transaction.execute(this)
        } catch (e: Throwable) {
            objects.clear()
            objects.addAll(before)
            throw e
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

    /** Nothing to release: every instance is the one in-memory store, which lives on. */
    override fun close() {}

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

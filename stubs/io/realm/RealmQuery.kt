// Stand-in for Realm Java's io.realm.RealmQuery (see Realm.kt): conditions on fields read by name.
package io.realm

import java.lang.reflect.Field

class RealmQuery<E : RealmModel> internal constructor(private val realm: Realm, private val clazz: Class<E>) {
    private val conditions = mutableListOf<(E) -> Boolean>()
    private var sortField: String? = null

    fun equalTo(fieldName: String, value: Any?): RealmQuery<E> {
        val field = field(fieldName)
        // Compares with equals, so a boxed Int never matches a Long field; real Realm converts
        // numeric values to the field's type.
        conditions.add { field.get(it) == value }
        return this
    }

    fun sort(fieldName: String): RealmQuery<E> {
        field(fieldName)
        sortField = fieldName
        return this
    }

    fun findAll(): RealmResults<E> {
        var found = realm.all(clazz).filter { obj -> conditions.all { it(obj) } }
        sortField?.let { name ->
            val field = field(name)
            @Suppress("UNCHECKED_CAST")
            found = found.sortedWith(compareBy { field.get(it) as Comparable<Any>? })
        }
        return RealmResults(realm, found)
    }

    fun findFirst(): E? = findAll().firstOrNull()

    private fun field(name: String): Field {
        var type: Class<*>? = clazz
        while (type != null) {
            type.declaredFields.firstOrNull { it.name == name }?.let {
                it.isAccessible = true
                return it
            }
            type = type.superclass
        }
        throw IllegalArgumentException("Invalid field name: '$name' in class ${clazz.simpleName}")
    }
}

// Stand-in for Realm Java's io.realm.annotations.PrimaryKey (see ../Realm.kt).
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey

// Stand-in for Realm Java's io.realm.RealmModel (see Realm.kt).
package io.realm

interface RealmModel

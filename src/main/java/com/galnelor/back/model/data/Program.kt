/*
 * Realm model of a program whose ordered levels list holds its Training entries, keyed by id.
 */
package com.galnelor.back.model.data

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Program(
	@PrimaryKey
	var id: String = "",
	var sortOrder: Int = 0,
	var title: String = "",
	var description: String = "",
	var photo: String = "",
	var levels: RealmList<Training> = RealmList()
) : RealmObject()

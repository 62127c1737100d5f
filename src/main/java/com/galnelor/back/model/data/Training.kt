/*
 * Realm model of one training, with video, access flag and check point numbers.
 */
package com.galnelor.back.model.data

import io.realm.RealmList
import io.realm.RealmObject

open class Training(var number: Int = 0,
					var title: String = "",
					var description: String = "",
					var results: String = "",
					var videoId: String = "",
					var duration: String = "",
					var isFree: Boolean = false,
					var checkPoints: RealmList<Int> = RealmList()) : RealmObject() {

	/**
	 * Builds a thumbnail image address from videoId; an empty videoId still gives an address.
	 */
	val previewUrl: String get() = "https://i.ytimg.com/vi/${videoId}/maxresdefault.jpg"

}

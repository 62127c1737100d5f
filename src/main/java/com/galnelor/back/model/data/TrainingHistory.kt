/*
 * Realm model recording one finished training session, with its start and finish dates.
 */
package com.galnelor.back.model.data

import io.realm.RealmObject
import java.util.Date

open class TrainingHistory(var startDate: Date = Date(),
						   var finishDate: Date = Date(),
						   var trainingName: String = "",
						   var trainingDuration: String = "",
						   var photo: String = "",
						   var level: Int = 0
) : RealmObject()

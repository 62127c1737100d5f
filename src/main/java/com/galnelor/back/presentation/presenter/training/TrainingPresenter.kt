/*
 * Records a finished workout. onTrainingStart marks the start, and onFinishClick builds a
 * TrainingHistory from the training's number, title, preview URL and duration plus the start and
 * finish times. It then saves the record to the default Realm in one transaction and leaves the
 * screen through the router.
 */
package com.galnelor.back.presentation.presenter.training

import com.galnelor.back.model.data.Program
import com.galnelor.back.model.data.Training
import com.galnelor.back.model.data.TrainingHistory
import com.galnelor.back.presentation.presenter.BasePresenter
import com.galnelor.back.presentation.view.training.TrainingView
import io.realm.Realm
import java.util.Date
import moxy.InjectViewState
import org.koin.core.inject
import ru.terrakok.cicerone.Router

@InjectViewState
class TrainingPresenter(val program: Program,
                        val training: Training) : BasePresenter<TrainingView>() {
    private val router by inject<Router>()
    /**
     * Starts as the presenter's creation time, so finishing without onTrainingStart measures from
     * creation.
     */
    private var startTime = Date()


    fun onBackClick() = router.exit()

    fun onTrainingStart() {
        startTime = Date()
    }

    fun onFinishClick() {
        val history = TrainingHistory()
        history.startDate = startTime
        history.finishDate = Date()
        history.level = training.number
        history.trainingName = training.title
        history.photo = training.previewUrl
        history.trainingDuration = training.duration

        val realm = Realm.getDefaultInstance()
        // Realm accepts writes only inside a transaction, so copyToRealm runs in one, which is
        // cancelled if the copy fails.
        realm.executeTransaction { it.copyToRealm(history) }
        // Closing after the transaction releases the instance opened above.
        realm.close()

        router.exit()
    }
}

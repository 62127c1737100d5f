package com.galnelor.back.ui.activity

import com.galnelor.back.presentation.presenter.SimplePresenter
import moxy.MvpPresenter
import moxy.presenter.PresenterField

/**
 * Connects SimpleActivity's presenter field to Moxy through a single PresenterField. Moxy builds
 * the presenter by calling the activity's own providePresenter, then calls bind to assign it to
 * the lateinit field. The activity can only use presenter after that assignment.
 */
class `SimpleActivity$$PresentersBinder` : moxy.PresenterBinder<SimpleActivity>() {

    override fun getPresenterFields(): MutableList<PresenterField<in SimpleActivity>> {
        return mutableListOf(
            PresenterBinder(),
        )
    }

    inner class PresenterBinder : PresenterField<SimpleActivity>(
        "presenter",
        null,
        SimplePresenter::class.java
    ) {

        override fun bind(target: SimpleActivity, presenter: MvpPresenter<*>) {
            // The cast holds because this field is declared with SimplePresenter::class.java.
            target.presenter = presenter as SimplePresenter
        }

        override fun providePresenter(delegateTag: SimpleActivity): MvpPresenter<*> {
            return delegateTag.providePresenter()
        }

    }

}

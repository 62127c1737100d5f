/*
 * Registers the single presenter field of TrainingFragment with Moxy. It creates the presenter
 * through the fragment's providePresenter and stores it in the fragment's presenter field.
 */
package com.galnelor.back.ui.fragment.training

import com.galnelor.back.presentation.presenter.training.TrainingPresenter
import moxy.MvpPresenter
import moxy.presenter.PresenterField

// Binds the injected presenter field of TrainingFragment
class `TrainingFragment$$PresentersBinder` : moxy.PresenterBinder<TrainingFragment>() {
    inner class PresenterBinder : PresenterField<TrainingFragment>("presenter", null, TrainingPresenter::class.java) {
        override fun bind(target: TrainingFragment, presenter: MvpPresenter<*>) {
            // The cast holds because this field is declared for TrainingPresenter.
            target.presenter = presenter as TrainingPresenter
        }

        override fun providePresenter(delegateMvpView: TrainingFragment) = delegateMvpView.providePresenter()
    }
    override fun getPresenterFields() = java.util.ArrayList<PresenterField<in TrainingFragment>>(1).apply {
        add(PresenterBinder())
    }
}

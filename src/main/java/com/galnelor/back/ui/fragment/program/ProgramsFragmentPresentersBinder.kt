/*
 * Lets Moxy inject ProgramsPresenter into ProgramsFragment.presenter. getPresenterFields reports
 * one field tagged "presenter", providePresenter creates the instance, and bind writes it into the
 * fragment's lateinit field.
 */
package com.galnelor.back.ui.fragment.program

import com.galnelor.back.presentation.presenter.program.ProgramsPresenter

import moxy.MvpPresenter
import moxy.presenter.PresenterField

// Looked up by name as "<fragment class>$$PresentersBinder"
class `ProgramsFragment$$PresentersBinder` : moxy.PresenterBinder<ProgramsFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<in ProgramsFragment>> {
        val presenters: MutableList<PresenterField<in ProgramsFragment>> = mutableListOf()
        presenters.add(PresenterBinder())
        return presenters
    }

    inner class PresenterBinder : PresenterField<ProgramsFragment>("presenter", null,
        ProgramsPresenter::class.java) {

        override fun bind(target: ProgramsFragment, presenter: MvpPresenter<*>) {
            // The cast throws ClassCastException if any other presenter type is passed in.
            target.presenter = presenter as ProgramsPresenter
        }

        override fun providePresenter(delegateTag: ProgramsFragment): MvpPresenter<*> {
            // Builds a new presenter with no arguments on each call.
            return ProgramsPresenter()
        }
    }
}

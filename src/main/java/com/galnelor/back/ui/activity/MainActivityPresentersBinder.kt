/*
 * Gives Moxy the MainActivity presenter field named "presenter" with a null tag. providePresenter
 * creates a fresh MainPresenter, and bind casts whatever presenter Moxy supplies and stores it on
 * the activity.
 */
package com.galnelor.back.ui.activity

import com.galnelor.back.presentation.presenter.main.MainPresenter
import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `MainActivity$$PresentersBinder` : moxy.PresenterBinder<MainActivity>() {

    override fun getPresenterFields(): MutableList<PresenterField<in MainActivity>> {
        return mutableListOf(
            PresenterBinder(),
        )
    }

    inner class PresenterBinder : PresenterField<MainActivity>(
        "presenter",
        null,
        MainPresenter::class.java
    ) {

        override fun bind(target: MainActivity, presenter: MvpPresenter<*>) {
            // The cast fails with ClassCastException for any other presenter type.
            target.presenter = presenter as MainPresenter
        }

        override fun providePresenter(delegateTag: MainActivity): MvpPresenter<*> {
            return MainPresenter()
        }

    }

}

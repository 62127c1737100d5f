/*
 * Gives Moxy a fresh TrainingView$$State, which queues and relays commands to TrainingPresenter's
 * views.
 */
package com.galnelor.back.presentation.presenter.training

import com.galnelor.back.presentation.view.training.`TrainingView$$State`
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `TrainingPresenter$$ViewStateProvider` : ViewStateProvider() {

  override fun getViewState(): MvpViewState<out MvpView> = `TrainingView$$State`()
}

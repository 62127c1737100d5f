package com.galnelor.back.presentation.presenter.main

import com.galnelor.back.presentation.view.main.`MainView$$State`
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies MainView$$State as the view state Moxy builds for MainPresenter, so calls such as
 * selectScreen go through a MainView state.
 */
open class `MainPresenter$$ViewStateProvider` : ViewStateProvider() {

  override fun getViewState(): MvpViewState<out MvpView> = `MainView$$State`()
}

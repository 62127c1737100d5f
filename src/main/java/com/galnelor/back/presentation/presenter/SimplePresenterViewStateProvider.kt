/*
 * Tells Moxy to build a BaseMvpView$$State for SimplePresenter, so that presenter's view commands
 * are held in a base view state.
 */
package com.galnelor.back.presentation.presenter

import com.galnelor.back.presentation.view.`BaseMvpView$$State`
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `SimplePresenter$$ViewStateProvider` : ViewStateProvider() {

  override fun getViewState(): MvpViewState<out MvpView> = `BaseMvpView$$State`()
}

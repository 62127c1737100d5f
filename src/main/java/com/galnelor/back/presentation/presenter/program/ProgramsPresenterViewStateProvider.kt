package com.galnelor.back.presentation.presenter.program

import com.galnelor.back.presentation.view.program.`ProgramsView$$State`
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies ProgramsView$$State as the view state Moxy builds for ProgramsPresenter, so that
 * presenter's commands go through a ProgramsView state.
 */
open class `ProgramsPresenter$$ViewStateProvider` : ViewStateProvider() {

  override fun getViewState(): MvpViewState<out MvpView> = `ProgramsView$$State`()
}

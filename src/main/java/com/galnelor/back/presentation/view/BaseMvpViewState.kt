/*
 * Carries out BaseMvpView calls for attached views and queues them for views that attach later.
 * Each method wraps the call in a command and lets the command queue record it. It stops there
 * when no view is attached, and otherwise calls every attached view before reporting the command
 * as applied.
 */
package com.galnelor.back.presentation.view

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

open class `BaseMvpView$$State` : MvpViewState<BaseMvpView>(), BaseMvpView {

  inner class ShowLoadingDialogCommand : ViewCommand<BaseMvpView>("showLoadingDialog", OneExecutionStateStrategy::class.java) {
    override fun apply(view: BaseMvpView) {
      view.showLoadingDialog()
    }
  }

  override fun showLoadingDialog() {
    val viewCommand = ShowLoadingDialogCommand()
    viewCommands.beforeApply(viewCommand)

    // Returning before afterApply keeps the one-execution command queued until a view attaches.
    if (hasNotView()) return

    for (view in views) view.showLoadingDialog()

    viewCommands.afterApply(viewCommand)
  }

  inner class CloseLoadingDialogCommand : ViewCommand<BaseMvpView>("closeLoadingDialog", OneExecutionStateStrategy::class.java) {
    override fun apply(view: BaseMvpView) {
      view.closeLoadingDialog()
    }
  }

  override fun closeLoadingDialog() {
    val viewCommand = CloseLoadingDialogCommand()
    viewCommands.beforeApply(viewCommand)

    if (hasNotView()) return

    for (view in views) view.closeLoadingDialog()

    viewCommands.afterApply(viewCommand)
  }
}

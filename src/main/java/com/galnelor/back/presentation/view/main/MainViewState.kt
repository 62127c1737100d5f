/*
 * Relays MainView calls to attached views and keeps a command queue so views that attach later get
 * the current state. Each method wraps the call in a command and queues it. It returns when no
 * view is attached, and otherwise calls each view before marking the command applied.
 */
package com.galnelor.back.presentation.view.main

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

open class `MainView$$State` : MvpViewState<MainView>(), MainView {

  /**
   * Keeping the position lets the selection be replayed, and a newer selectScreen replaces an
   * older one in the queue.
   */
  inner class SelectScreenCommand(val position: Int) : ViewCommand<MainView>("selectScreen", AddToEndSingleStrategy::class.java) {
    override fun apply(view: MainView) {
      view.selectScreen(position)
    }
  }

  override fun selectScreen(position: Int) {
    val viewCommand = SelectScreenCommand(position)
    viewCommands.beforeApply(viewCommand)

    if (hasNotView()) return

    for (view in views) view.selectScreen(position)

    viewCommands.afterApply(viewCommand)
  }

  inner class ShowLoadingDialogCommand : ViewCommand<MainView>("showLoadingDialog", OneExecutionStateStrategy::class.java) {
    override fun apply(view: MainView) {
      view.showLoadingDialog()
    }
  }

  /**
   * Loading-dialog commands leave the queue once delivered, so a reattached view does not reopen
   * the dialog.
   */
  override fun showLoadingDialog() {
    val viewCommand = ShowLoadingDialogCommand()
    viewCommands.beforeApply(viewCommand)

    if (hasNotView()) return

    for (view in views) view.showLoadingDialog()

    viewCommands.afterApply(viewCommand)
  }

  inner class CloseLoadingDialogCommand : ViewCommand<MainView>("closeLoadingDialog", OneExecutionStateStrategy::class.java) {
    override fun apply(view: MainView) {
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

/*
 * Queues TrainingView's loading-dialog calls as commands and forwards each one to every attached
 * view. These are the same two commands the shared base view declares, typed for TrainingView.
 */
package com.galnelor.back.presentation.view.training

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

open class `TrainingView$$State` : MvpViewState<TrainingView>(), TrainingView {

  inner class ShowLoadingDialogCommand : ViewCommand<TrainingView>("showLoadingDialog", OneExecutionStateStrategy::class.java) {
    override fun apply(view: TrainingView) {
      view.showLoadingDialog()
    }
  }

  override fun showLoadingDialog() {
    val viewCommand = ShowLoadingDialogCommand()
    viewCommands.beforeApply(viewCommand)

    // With no view attached, the request waits in the queue, reaches the next view to attach and
    // is then dropped.
    if (hasNotView()) return

    for (view in views) view.showLoadingDialog()

    viewCommands.afterApply(viewCommand)
  }

  inner class CloseLoadingDialogCommand : ViewCommand<TrainingView>("closeLoadingDialog", OneExecutionStateStrategy::class.java) {
    override fun apply(view: TrainingView) {
      view.closeLoadingDialog()
    }
  }

  override fun closeLoadingDialog() {
    val viewCommand = CloseLoadingDialogCommand()
    viewCommands.beforeApply(viewCommand)

    // Same early return as above: a close request waits for the next attached view.
    if (hasNotView()) return

    for (view in views) view.closeLoadingDialog()

    viewCommands.afterApply(viewCommand)
  }
}

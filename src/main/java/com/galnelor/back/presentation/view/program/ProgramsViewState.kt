/*
 * Relays ProgramsView calls to attached views while a command queue keeps what a later view must
 * receive. Every method follows one order: build the command, queue it, and return if no view is
 * attached. Otherwise it calls each view and then marks the command applied.
 */
package com.galnelor.back.presentation.view.program

import com.galnelor.back.model.data.Program
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

open class `ProgramsView$$State` : MvpViewState<ProgramsView>(), ProgramsView {

  /**
   * A replay shows the same list the command was built with, and the tag "showPrograms" is what
   * lets a newer list command replace this one.
   */
  inner class ShowProgramsCommand(val programs: List<Program>) :
          ViewCommand<ProgramsView>("showPrograms", AddToEndSingleTagStrategy::class.java) {
    override fun apply(view: ProgramsView) {
      view.showPrograms(programs)
    }
  }

  override fun showPrograms(programs: List<Program>) {
    val viewCommand = ShowProgramsCommand(programs)
    viewCommands.beforeApply(viewCommand)

    if (hasNotView()) return

    for (view in views) view.showPrograms(programs)

    viewCommands.afterApply(viewCommand)
  }

  inner class ShowLoadingDialogCommand : ViewCommand<ProgramsView>("showLoadingDialog", OneExecutionStateStrategy::class.java) {
    override fun apply(view: ProgramsView) {
      view.showLoadingDialog()
    }
  }

  override fun showLoadingDialog() {
    val viewCommand = ShowLoadingDialogCommand()
    viewCommands.beforeApply(viewCommand)

    // Returning before afterApply leaves this command queued, so it runs once a view attaches.
    if (hasNotView()) return

    for (view in views) view.showLoadingDialog()

    viewCommands.afterApply(viewCommand)
  }

  inner class CloseLoadingDialogCommand : ViewCommand<ProgramsView>("closeLoadingDialog", OneExecutionStateStrategy::class.java) {
    override fun apply(view: ProgramsView) {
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

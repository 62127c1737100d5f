/*
 * Adds a program list to the shared view, and its tag strategy keeps only the newest showPrograms
 * command for replay.
 */
package com.galnelor.back.presentation.view.program

import com.galnelor.back.model.data.Program
import com.galnelor.back.presentation.view.BaseMvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType

interface ProgramsView : BaseMvpView {

    @StateStrategyType(AddToEndSingleTagStrategy::class)
    fun showPrograms(programs: List<Program>)

}

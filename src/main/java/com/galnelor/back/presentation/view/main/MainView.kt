/*
 * Adds screen selection to the shared view, and only the latest selectScreen call is kept for
 * replay.
 */
package com.galnelor.back.presentation.view.main

import com.galnelor.back.presentation.view.BaseMvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

interface MainView : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun selectScreen(pos: Int)

}

/*
 * Declares the show and close loading-dialog commands shared by the screen views, each delivered
 * once and not replayed after that.
 */
package com.galnelor.back.presentation.view

import moxy.MvpView
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

interface BaseMvpView : MvpView {

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showLoadingDialog()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun closeLoadingDialog()
}

/*
 * Navigates once to the given screen when its view first attaches, using the router that Koin
 * injects.
 */
package com.galnelor.back.presentation.presenter

import com.galnelor.back.presentation.view.BaseMvpView
import org.koin.core.KoinComponent
import org.koin.core.inject
import ru.terrakok.cicerone.Router
import ru.terrakok.cicerone.android.support.SupportAppScreen

class SimplePresenter(
    private val routeScreen: SupportAppScreen,
    private val isRoot: Boolean
) : BasePresenter<BaseMvpView>(), KoinComponent {

    private val router: Router by inject()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // newRootScreen clears the back stack before showing the screen, while navigateTo pushes
        // it on top.
        if (isRoot) {
            router.newRootScreen(routeScreen)
        } else {
            router.navigateTo(routeScreen)
        }
    }
}

/*
 * Drives the main screen's bottom-bar navigation. On its first view attach it routes Programs as
 * the root screen and selects that tab. After that, each tab tap replaces the whole back stack
 * with that tab's screen.
 */
package com.galnelor.back.presentation.presenter.main

import com.galnelor.back.Screens
import com.galnelor.back.presentation.presenter.BasePresenter
import com.galnelor.back.presentation.view.main.MainView
import moxy.InjectViewState
import org.koin.core.inject
import ru.terrakok.cicerone.Router

@InjectViewState
class MainPresenter : BasePresenter<MainView>() {
    private val router: Router by inject()

    /**
     * pos is the tab's position in the bottom menu.
     */
    enum class ScreenType(val pos: Int) {
        PROGRAMS(0),
        CALENDAR(1)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Runs only on the first attach, so a recreated view keeps its current screen instead of
        // being reset to Programs.
        router.newRootScreen(Screens.Programs.ProgramsFragmentScreen())
        viewState.selectScreen(ScreenType.PROGRAMS.pos)
    }

    /**
     * Tapping the tab that is already shown also routes, which rebuilds that tab's root screen and
     * drops anything stacked on it.
     */
    fun onBottomBarItemClick(screen: ScreenType): Boolean {
        router.newRootScreen(
            when (screen) {
                ScreenType.PROGRAMS -> Screens.Programs.ProgramsFragmentScreen()
                ScreenType.CALENDAR -> Screens.Calendar.CalendarFragmentScreen()
            }
        )
        return true
    }
}

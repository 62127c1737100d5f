/*
 * Base for activities that show screens in a single container under a shared app bar. All such
 * activities inject the same app-wide Router, but only the one between onResumeFragments and
 * onPause has its MainNavigator set on the shared holder, so only that activity carries out router
 * commands. A fragment lifecycle callback rebuilds the app bar each time a container fragment
 * creates its view. Back presses go to the router instead of the default handling.
 */
package com.galnelor.back.ui.activity.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.galnelor.back.R
import com.galnelor.back.model.navigator.MainNavigator
import com.galnelor.back.presentation.view.BaseMvpView
import com.galnelor.back.ui.fragment.BaseMvpFragment
import com.galnelor.back.utils.helpers.gone
import com.galnelor.back.utils.helpers.visible
import com.google.android.material.appbar.AppBarLayout
import moxy.MvpAppCompatActivity
import org.koin.android.ext.android.inject
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Router

/**
 * Navigates in R.id.vFragmentContainer while resumed, and gives the app bar to the fragment shown there.
 */
abstract class BaseMvpFragmentActivity : MvpAppCompatActivity(), BaseMvpView {
    protected val router: Router by inject()
    private val navigatorHolder: NavigatorHolder by inject()
    /**
     * Lazy, so the navigator is built once on first resume and then reused for every later resume.
     */
    private val navigator by lazy { MainNavigator(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // false means only fragments of this activity's own manager are reported, not their child
        // fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                // Only a BaseMvpFragment placed in the container by id takes over the app bar;
                // other fragments leave it alone.
                if (f.id == R.id.vFragmentContainer && f is BaseMvpFragment) updateToolbar(f)
            }
        }, false)
    }

    /**
     * The fragment fills the emptied app bar; the bar is hidden when it returns no toolbar.
     */
    private fun updateToolbar(fragment: BaseMvpFragment) {
        val appBar = findViewById<AppBarLayout>(R.id.appBar)
        // The bar is emptied first so toolbars from earlier fragments do not pile up when one
        // fragment replaces another.
        appBar.removeAllViews()
        fragment.toolbar = fragment.setupToolbar(appBar)
        if (fragment.toolbar == null) appBar.gone() else appBar.visible()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Set here rather than in onResume so that restored fragments are in place before Cicerone
        // applies the commands it buffered while no navigator was set.
        navigatorHolder.setNavigator(navigator)
    }

    override fun onPause() {
        // Removed before pausing, so when a SimpleActivity opens on top, the router's commands go
        // to the new activity and not to this hidden one.
        navigatorHolder.removeNavigator()
        super.onPause()
    }

    override fun onBackPressed() = router.exit()

    /**
     * Empty at this level; BaseMvpFragment shows an actual dialog.
     */
    override fun showLoadingDialog() {}

    override fun closeLoadingDialog() {}
}

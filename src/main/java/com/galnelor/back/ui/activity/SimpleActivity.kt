/*
 * Hosts one Screens.Screen delivered in its launch intent. newIntent serializes the screen into an
 * extra. When Moxy asks for the presenter, providePresenter reads the screen back and hands it to
 * SimplePresenter together with true.
 */
package com.galnelor.back.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galnelor.back.R
import com.galnelor.back.Screens
import com.galnelor.back.presentation.presenter.SimplePresenter
import com.galnelor.back.ui.activity.base.BaseMvpFragmentActivity
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

/**
 * Holds a screen opened "in a new activity": routes it as its root and closes when it exits.
 */
class SimpleActivity : BaseMvpFragmentActivity() {

    @InjectPresenter
    lateinit var presenter: SimplePresenter

    /**
     * Moxy calls this only when it has no presenter stored for this activity, so after a rotation
     * the retained presenter is reused and the intent is not read again.
     */
    @ProvidePresenter
    fun providePresenter(): SimplePresenter {
        // Shown in place here, or it would open one more activity.
        val screen = (intent.getSerializableExtra(ARG_SCREEN) as Screens.Screen).apply { inNewActivity = false }
        return SimplePresenter(screen, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple)
    }

    companion object {
        /**
         * The same key is used by newIntent to write the screen and by providePresenter to read
         * it.
         */
        private const val ARG_SCREEN = "screen arg"

        fun newIntent(context: Context, screen: Screens.Screen): Intent =
            Intent(context, SimpleActivity::class.java).putExtra(ARG_SCREEN, screen)
    }
}

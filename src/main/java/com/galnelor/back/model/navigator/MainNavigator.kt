/*
 * Runs fragment transitions inside an activity's container and picks their animations by the type
 * of navigation command. Forward commands slide, using four animations for enter, exit, pop enter
 * and pop exit. Replace commands cross-fade. Every other command falls back to the base
 * navigator's transaction setup.
 */
package com.galnelor.back.model.navigator

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.galnelor.back.R
import com.galnelor.back.ui.activity.base.BaseMvpFragmentActivity

import ru.terrakok.cicerone.android.support.SupportAppNavigator
import ru.terrakok.cicerone.commands.Command
import ru.terrakok.cicerone.commands.Forward
import ru.terrakok.cicerone.commands.Replace

/**
 * Навигатор - класс, выполняющий переходы между фрагментами
 * и задающий анимации этих переходов
 */
class MainNavigator(
    activity: BaseMvpFragmentActivity,
    containerId: Int = R.id.vFragmentContainer
) : SupportAppNavigator(activity, containerId) {
    override fun setupFragmentTransaction(
        command: Command,
        currentFragment: Fragment?,
        nextFragment: Fragment?,
        fragmentTransaction: FragmentTransaction
    ) {
        // Forward sets pop animations, so going back reverses the slide. The two-argument overload
        // used for Replace sets only enter and exit animations, so that transition gets no pop
        // animation.
        when (command) {
            is Forward -> fragmentTransaction.setCustomAnimations(
                R.anim.push_left_in_no_alpha,
                R.anim.push_left_out_no_alpha,
                R.anim.push_right_in_no_alpha,
                R.anim.push_right_out_no_alpha
            )
            is Replace -> fragmentTransaction.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out
            )
            else -> super.setupFragmentTransaction(
                command,
                currentFragment,
                nextFragment,
                fragmentTransaction
            )
        }
    }
}

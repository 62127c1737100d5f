// Stand-in for Cicerone 5's SupportAppNavigator (see ../../Cicerone.kt): a screen with an activity intent
// starts that activity; other screens are fragment transactions in the container, with a back stack.
package ru.terrakok.cicerone.android.support

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import ru.terrakok.cicerone.Navigator
import ru.terrakok.cicerone.commands.Back
import ru.terrakok.cicerone.commands.BackTo
import ru.terrakok.cicerone.commands.Command
import ru.terrakok.cicerone.commands.Forward
import ru.terrakok.cicerone.commands.Replace

open class SupportAppNavigator(
    protected val activity: FragmentActivity,
    protected val containerId: Int
) : Navigator {
    protected val fragmentManager: FragmentManager = activity.supportFragmentManager

    override fun applyCommands(commands: Array<out Command>) {
        fragmentManager.executePendingTransactions()
        commands.forEach { applyCommand(it) }
    }

    protected open fun applyCommand(command: Command) {
        when (command) {
            is Forward -> forward(command, command.screen as SupportAppScreen)
            is Replace -> replace(command, command.screen as SupportAppScreen)
            is BackTo -> backTo(command)
            is Back -> back()
        }
    }

    private fun forward(command: Command, screen: SupportAppScreen) {
        val intent = screen.getActivityIntent(activity)
        if (intent != null) {
            // Starts the intent unchecked, so an intent no activity resolves throws
            // ActivityNotFoundException; real Cicerone checks resolveActivity first and skips such
            // a screen.
            activity.startActivity(intent)
        } else {
            commitFragment(command, screen, true)
        }
    }

    private fun replace(command: Command, screen: SupportAppScreen) {
        val intent = screen.getActivityIntent(activity)
        if (intent != null) {
            activity.startActivity(intent)
            activity.finish()
        } else {
            val inStack = fragmentManager.backStackEntryCount > 0
            if (inStack) fragmentManager.popBackStack()
            commitFragment(command, screen, inStack)
        }
    }

    private fun commitFragment(command: Command, screen: SupportAppScreen, addToBackStack: Boolean) {
        val fragment = requireNotNull(screen.getFragment()) { "${screen.screenKey} has no fragment" }
        val transaction = fragmentManager.beginTransaction()
        setupFragmentTransaction(command, fragmentManager.findFragmentById(containerId), fragment, transaction)
        transaction.replace(containerId, fragment)
        if (addToBackStack) transaction.addToBackStack(screen.screenKey)
        transaction.commit()
        // Runs the commit at once; real Cicerone only commits, leaving the transaction pending
        // until the next applyCommands.
        fragmentManager.executePendingTransactions()
    }

    private fun backTo(command: BackTo) {
        val key = command.screen?.screenKey
        val found = (0 until fragmentManager.backStackEntryCount).any { fragmentManager.getBackStackEntryAt(it).name == key }
        if (key != null && found) {
            fragmentManager.popBackStackImmediate(key, 0)
        } else if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    private fun back() {
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStackImmediate()
        } else {
            activity.finish()
        }
    }

    protected open fun setupFragmentTransaction(
        command: Command,
        currentFragment: Fragment?,
        nextFragment: Fragment?,
        fragmentTransaction: FragmentTransaction
    ) {
    }
}

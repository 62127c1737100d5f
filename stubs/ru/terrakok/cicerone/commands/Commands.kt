// Stand-in for Cicerone 5's navigation commands (see ../Cicerone.kt).
package ru.terrakok.cicerone.commands

import ru.terrakok.cicerone.Screen

interface Command

class Forward(val screen: Screen) : Command

class Replace(val screen: Screen) : Command

class Back : Command

/** Back to the screen given, or to the root when it is null. */
class BackTo(val screen: Screen?) : Command

/*
 * Gives every Moxy presenter access to Koin, so subclasses can declare their dependencies with by
 * inject().
 */
package com.galnelor.back.presentation.presenter

import moxy.MvpPresenter
import moxy.MvpView
import org.koin.core.KoinComponent

abstract class BasePresenter<V : MvpView> : MvpPresenter<V>(), KoinComponent

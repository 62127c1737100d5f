/*
 * Base for fragments shown in the activity's container. Each subclass builds its own toolbar when
 * the activity hands it the app bar. The base class also offers a blocking progress dialog for
 * loading and an RxLifecycle transformer tied to the fragment.
 */
package com.galnelor.back.ui.fragment

import android.app.Dialog
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.galnelor.back.presentation.view.BaseMvpView
import com.google.android.material.appbar.AppBarLayout
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.trello.rxlifecycle3.LifecycleTransformer
import moxy.MvpAppCompatFragment

abstract class BaseMvpFragment : MvpAppCompatFragment(), BaseMvpView {

    /**
     * What setupToolbar returned when the activity last gave this fragment its app bar.
     */
    var toolbar: Toolbar? = null

    /**
     * The dialog opened by showLoadingDialog, kept so closeLoadingDialog can dismiss it; null when
     * none is shown.
     */
    private var loadingDialog: Dialog? = null

    /**
     * Fills the activity's app bar; null hides it.
     */
    abstract fun setupToolbar(appBar: AppBarLayout): Toolbar?

    override fun showLoadingDialog() {
        // Not cancelable, so Back or an outside tap cannot dismiss it; only closeLoadingDialog
        // does.
        loadingDialog = AlertDialog.Builder(requireContext())
            .setView(ProgressBar(requireContext()))
            .setCancelable(false)
            .show()
    }

    override fun closeLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * A stream composed with this ends at the lifecycle event that mirrors the one in which it was
     * subscribed, for example a subscription made in onStart ends at onStop.
     */
    fun <T> bindToLifecycle(): LifecycleTransformer<T> =
        AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle()
}

/*
 * Shows the list of programs in a pull-to-refresh RecyclerView and builds a collapsing app bar
 * header for its host. The Moxy-injected ProgramsPresenter drives the screen through the
 * ProgramsView callbacks. A swipe gesture calls presenter.onRefresh, the loading callbacks turn
 * the swipe spinner on and off, and showPrograms replaces the list contents. These callbacks go
 * through requireView, so the presenter may only call them while the fragment has a view.
 */
package com.galnelor.back.ui.fragment.program

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.galnelor.back.R
import com.galnelor.back.Screens
import com.galnelor.back.model.data.Program
import com.galnelor.back.model.preference.SettingsPreferences
import com.galnelor.back.presentation.presenter.program.ProgramsPresenter
import com.galnelor.back.presentation.view.program.ProgramsView
import com.galnelor.back.ui.adapter.items.program.ProgramItem
import com.galnelor.back.ui.fragment.BaseMvpFragment
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

import kotlinx.android.synthetic.main.fragment_programs.view.*

import moxy.presenter.InjectPresenter

import org.koin.android.ext.android.inject

import ru.terrakok.cicerone.Router

class ProgramsFragment : BaseMvpFragment(), ProgramsView {

    companion object {
        const val TAG = "ProgramsFragment"

        fun newInstance() = ProgramsFragment()
    }

    @InjectPresenter
    lateinit var presenter: ProgramsPresenter

    /**
     * Resolved lazily from Koin on first access; only the Pro button uses it.
     */
    private val router: Router by inject()

    /**
     * Created once per fragment instance, so with retainInstance the same adapter and its items
     * are reattached to each new RecyclerView.
     */
    private val adapter = GroupAdapter<GroupieViewHolder>()

    private var firstLaunch: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_programs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().swipeRefresh.setOnRefreshListener {
            presenter.onRefresh()
        }
        requireView().rvPrograms.layoutManager = LinearLayoutManager(context)
        requireView().rvPrograms.adapter = adapter

        // Keeps this fragment instance across configuration changes while its view is destroyed
        // and recreated, so fields such as the adapter survive.
        retainInstance = true
    }

    override fun showPrograms(programs: List<Program>) {
        // Clearing before addAll makes every call a full replacement; an empty list leaves the
        // RecyclerView empty.
        adapter.clear()
        adapter.addAll(programs.map {
            // Each row is given the presenter along with its Program.
            ProgramItem(it, presenter)
        })
    }

    /**
     * The swipe-to-refresh spinner serves as the loading indicator instead of a separate dialog.
     */
    override fun showLoadingDialog() {
        requireView().swipeRefresh.isRefreshing = true
    }

    override fun closeLoadingDialog() {
        // The base class handling runs first, then the spinner is stopped.
        super.closeLoadingDialog()
        requireView().swipeRefresh.isRefreshing = false
    }

    override fun setupToolbar(appBar: AppBarLayout): Toolbar {
        // Inflated with attachToRoot false so it gets AppBarLayout layout params, and it is
        // attached explicitly by addView only after it has been configured.
        val headerView = layoutInflater.inflate(R.layout.toolbar_root_collapsing, appBar, false)
        val toolbar = headerView.findViewById<Toolbar>(R.id.toolbar)
        val collapsingToolbar = headerView.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)

        collapsingToolbar.title = getString(R.string.programs)

        if (firstLaunch) {
            firstLaunch = false
            // show appBar on first launch
            val params = appBar.layoutParams as CoordinatorLayout.LayoutParams
            val behavior = params.behavior as AppBarLayout.Behavior?
            behavior?.let {
                it.topAndBottomOffset = 0
                val parent = appBar.parent as CoordinatorLayout
                it.onNestedPreScroll(parent, appBar, collapsingToolbar, 0, 1, intArrayOf(0, 0))
            }
        }

        val btPro = headerView.findViewById<TextView>(R.id.btPro)
        // Hidden when SettingsPreferences reports pro, shown otherwise; a new SettingsPreferences
        // is built each time the toolbar is set up.
        btPro.visibility = if (SettingsPreferences(requireContext()).isPro()) View.GONE else View.VISIBLE
        btPro.setOnClickListener {
            // The screen is flagged with inNewActivity before it is handed to navigateTo.
            router.navigateTo(Screens.ProFragmentScreen().also {
                it.inNewActivity = true
            })
        }

        appBar.addView(headerView)

        // Returns the toolbar from the header that was just added, for the caller to use.
        return toolbar
    }
}

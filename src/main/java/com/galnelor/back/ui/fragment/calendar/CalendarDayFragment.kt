/*
 * Lists the trainings recorded on the date in its arguments and lets the user delete them by
 * swiping. Each time the view is created it reads every TrainingHistory from Realm sorted by
 * start, keeps those whose start falls on that date in the device's time zone, and wraps them as
 * Groupie items. A swipe deletes the Realm record and then removes the row from the adapter. The
 * toolbar shows the date in the locale's long format, with a back button that exits through the
 * shared Router.
 */
package com.galnelor.back.ui.fragment.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galnelor.back.R
import com.galnelor.back.model.data.TrainingHistory
import com.galnelor.back.ui.adapter.items.training.TrainingHistoryItem
import com.galnelor.back.ui.fragment.BaseMvpFragment
import com.galnelor.back.utils.helpers.click
import com.galnelor.back.utils.helpers.toLocalDate
import com.google.android.material.appbar.AppBarLayout
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.TouchCallback
import io.realm.Realm
import kotlinx.android.synthetic.main.fragment_calendar_day.view.*
import kotlinx.android.synthetic.main.toolbar_simple.view.*
import org.koin.android.ext.android.inject
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import ru.terrakok.cicerone.Router

/**
 * The trainings stored for one day; swiping one left deletes it.
 */
class CalendarDayFragment : BaseMvpFragment() {
    private val router: Router by inject()
    /**
     * Read on first use from the Bundle that newInstance fills; requireArguments throws if the
     * fragment was built without arguments.
     */
    private val date by lazy { requireArguments().getSerializable(ARG_DATE) as LocalDate }
    private val adapter = GroupAdapter<GroupieViewHolder>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_calendar_day, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is a field and outlives the view, so it is cleared before refilling;
        // otherwise a view recreated from the back stack would show every training twice.
        adapter.clear()
        // The filter runs in memory after findAll, so every stored training is read. Sorting by
        // startDate puts an 08:00 training before a 10:00 one even when the 10:00 one was stored
        // first.
        adapter.addAll(Realm.getDefaultInstance()
            .where(TrainingHistory::class.java)
            .sort("startDate")
            .findAll()
            .filter { it.startDate.toLocalDate() == date }
            .map { TrainingHistoryItem(it) })
        view.rvTrainings.layoutManager = LinearLayoutManager(context)
        view.rvTrainings.adapter = adapter
        ItemTouchHelper(object : TouchCallback() {
            // Returning false turns off drag reordering; only swipes do anything.
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The position is read before anything is removed, so it still points at the
                // swiped row.
                val item = adapter.getItem(viewHolder.adapterPosition) as TrainingHistoryItem
                // Deleting from Realm is what removes the training from later queries, including
                // the calendar's per-day dots.
                Realm.getDefaultInstance().executeTransaction { item.trainingHistory.deleteFromRealm() }
                adapter.remove(item)
            }
        }).attachToRecyclerView(view.rvTrainings)
    }

    override fun setupToolbar(appBar: AppBarLayout): Toolbar {
        val toolbar = layoutInflater.inflate(R.layout.toolbar_simple, appBar, false) as Toolbar
        // FormatStyle.LONG gives the locale's long form of the date rather than a numeric one.
        toolbar.title = date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG))
        toolbar.btBack.click { router.exit() }
        // The activity emptied the bar beforehand, so this leaves exactly one toolbar, and the
        // non-null return keeps the bar visible.
        appBar.addView(toolbar)
        return toolbar
    }

    companion object {
        private const val ARG_DATE = "date arg"

        fun newInstance(date: LocalDate) = CalendarDayFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_DATE, date) }
        }
    }
}

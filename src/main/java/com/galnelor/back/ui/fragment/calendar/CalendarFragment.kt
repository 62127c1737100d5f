/*
 * Shows a scrollable month calendar and marks each day with one small dot per stored training that
 * started on it. onViewCreated sets up the calendar view's size, month range and binders, then
 * loads every TrainingHistory from the default Realm. The day binder scans that list each time a
 * cell is bound. Tapping today or an earlier day opens that day's screen through the router.
 * setupToolbar builds a collapsing toolbar whose Pro button is hidden for pro users.
 */
package com.galnelor.back.ui.fragment.calendar

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isGone
import com.google.android.material.appbar.AppBarLayout
import com.galnelor.back.R
import com.galnelor.back.Screens
import com.galnelor.back.model.data.TrainingHistory
import com.galnelor.back.model.preference.SettingsPreferences
import com.galnelor.back.ui.fragment.BaseMvpFragment
import com.galnelor.back.utils.helpers.children
import com.galnelor.back.utils.helpers.getDp
import com.galnelor.back.utils.helpers.toLocalDate
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import io.realm.Realm
import kotlinx.android.synthetic.main.fragment_calendar.view.*
import kotlinx.android.synthetic.main.toolbar_root_collapsing.view.*
import org.koin.android.ext.android.inject
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.TextStyle
import org.threeten.bp.temporal.WeekFields
import ru.terrakok.cicerone.Router
import java.util.Locale

class CalendarFragment : BaseMvpFragment() {
    /**
     * Captured once when the fragment is created, so the highlight and the tap limit keep this
     * date even if the fragment outlives the day.
     */
    private val today = LocalDate.now()
    private val router: Router by inject()

    /**
     * Starts empty so the day binder has a list to count from before the Realm query fills it.
     */
    private var trainingsHistory: List<TrainingHistory> = listOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_calendar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        styleCalendarView()
        // Reads every TrainingHistory from the default Realm; each bound cell scans this whole
        // list.
        trainingsHistory = Realm
            .getDefaultInstance()
            .where(TrainingHistory::class.java)
            .findAll()
        // Keeps this instance across configuration changes, so today and the loaded list are kept
        // too.
        retainInstance = true
    }

    private fun styleCalendarView() {
        // Square cells one seventh of the screen width, using integer division: 1080 px gives 154
        // px per cell.
        val width = resources.displayMetrics.widthPixels
        requireView().calendarView.dayWidth = width / 7
        requireView().calendarView.dayHeight = width / 7

        val currentMonth = YearMonth.now()
        // For a current month M the range is M minus 12 through M plus 1, fourteen months, opened
        // at M.
        val firstMonth = currentMonth.minusYears(1)
        val lastMonth = currentMonth.plusMonths(1)
        // Same locale rule as daysOfWeekFromLocale, so the grid columns and the header legend
        // start on the same weekday.
        val firstDayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek
        requireView().calendarView.setup(firstMonth, lastMonth, firstDayOfWeek)
        requireView().calendarView.scrollToMonth(currentMonth)

        class DayViewContainer(view: View) : ViewContainer(view) {
            // Set in bind before the cell is shown; the click listener reads it.
            lateinit var day: CalendarDay
            val dayText: TextView = view.findViewById(R.id.dayText)
            val dotsContainer: LinearLayout = view.findViewById(R.id.vDotsContainer)

            init {
                view.setOnClickListener {
                    // Future days ignore taps; past days outside the shown month still navigate.
                    if (day.date <= today) router.navigateTo(
                        Screens.Calendar.CalendarDayFragmentScreen(
                            day.date
                        )
                    )
                }
            }
        }

        requireView().calendarView.dayBinder = object : DayBinder<DayViewContainer> {
            override fun create(view: View) = DayViewContainer(view)
            override fun bind(container: DayViewContainer, day: CalendarDay) {
                container.day = day
                container.dayText.text = day.day.toString()
                // Cells are reused, so the background is cleared first; otherwise today's
                // highlight would stay on a recycled cell.
                container.dayText.background = null
                // Days from neighbouring months get the light grey; this month's days get the dark
                // colour, and today also gets the highlight background.
                if (day.owner == DayOwner.THIS_MONTH) {
                    if (day.date == today) {
                        container.dayText.setBackgroundResource(R.drawable.background_current_day)
                        container.dayText.setTextColor(Color.parseColor("#6F7277"))
                    } else container.dayText.setTextColor(Color.parseColor("#050B14"))
                } else container.dayText.setTextColor(Color.parseColor("#CECFD1"))

                // Compares each training's start date, converted to a LocalDate, with the cell's
                // date; three trainings on one day give three dots.
                val trainingCount =
                    trainingsHistory.count { it.startDate.toLocalDate() == day.date }
                // Removes the dots from the cell's previous binding before adding new ones.
                container.dotsContainer.removeAllViews()
                repeat(trainingCount) {
                    val dot = View(context)
                    dot.setBackgroundResource(R.drawable.bakground_training_dot)
                    // Each dot is 4 dp square with 1 dp on both sides, so it takes 6 dp of width;
                    // three dots take 18 dp.
                    val params = LinearLayout.LayoutParams(4.getDp(), 4.getDp())
                    params.leftMargin = 1.getDp()
                    params.rightMargin = 1.getDp()
                    dot.layoutParams = params

                    container.dotsContainer.addView(dot)
                }
            }
        }

        class MonthViewContainer(view: View) : ViewContainer(view) {
            val tvMonth: TextView = view.findViewById(R.id.calendarMonth)
            val legendLayout: LinearLayout = view.findViewById(R.id.legendLayout)
        }

        requireView().calendarView.monthHeaderBinder =
            object : MonthHeaderFooterBinder<MonthViewContainer> {
                override fun create(view: View) = MonthViewContainer(view)
                override fun bind(container: MonthViewContainer, month: CalendarMonth) {
                    container.tvMonth.text =
                        resources.getStringArray(R.array.month_names)[month.month - 1]
                    val daysOfWeek = daysOfWeekFromLocale()
                    // Labels are set by child position, so the legend may hold at most seven
                    // children, one for each entry of daysOfWeek.
                    container.legendLayout.children
                        .forEachIndexed { i, child ->
                            val textView = child as TextView
                            textView.text =
                                daysOfWeek[i].getDisplayName(TextStyle.SHORT, Locale.getDefault())
                                    .toUpperCase()
                        }
                }
            }
    }

    // Rotates the week so that it starts at the locale's first day
    private fun daysOfWeekFromLocale(): Array<DayOfWeek> {
        val firstDayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek
        var daysOfWeek = DayOfWeek.values()
        // Monday is ordinal 0, and DayOfWeek.values() already starts there.
        if (firstDayOfWeek != DayOfWeek.MONDAY) {
            // With Sunday first, the ordinal is 6: rhs is [SUNDAY], lhs is MONDAY through
            // SATURDAY, and the result starts on SUNDAY.
            val rhs = daysOfWeek.sliceArray(firstDayOfWeek.ordinal..daysOfWeek.indices.last)
            val lhs = daysOfWeek.sliceArray(0 until firstDayOfWeek.ordinal)
            daysOfWeek = rhs + lhs
        }
        return daysOfWeek
    }

    override fun setupToolbar(appBar: AppBarLayout): Toolbar {
        val toolbar = layoutInflater.inflate(
            R.layout.toolbar_root_collapsing,
            appBar,
            false
        )

        val bar = toolbar.toolbar
        val collapsing = toolbar.collapsingToolbar
        collapsing.title = getString(R.string.calendar)

        // The cast assumes a CoordinatorLayout parent. The let block is skipped when no behavior
        // is set.
        val params = appBar.layoutParams as CoordinatorLayout.LayoutParams
        params.behavior?.let { appBarBehavior ->
            val behavior = appBarBehavior as AppBarLayout.Behavior
            // Resets the offset to 0. It then dispatches a nested pre-scroll with a dy of 1
            // through the behavior, with a fresh consumed array.
            behavior.setTopAndBottomOffset(0)

            behavior.onNestedPreScroll(
                appBar.parent as CoordinatorLayout,
                appBar,
                toolbar.collapsingToolbar,
                0, 1,
                IntArray(2)
            )
        }
        // Hidden when the stored preferences report a pro user.
        toolbar.btPro.isGone = SettingsPreferences(requireContext()).isPro()
        toolbar.btPro.setOnClickListener {
            val screen = Screens.ProFragmentScreen()
            // The Pro screen is opened in a new activity and not inside the current container.
            screen.setInNewActivity(true)
            router.navigateTo(screen)
        }
        appBar.addView(toolbar)
        // The whole inflated layout is added to the app bar, but only its inner Toolbar is
        // returned to the caller.
        return bar
    }

    /**
     * The factory passes no arguments, so the fragment's data comes only from Realm and the
     * current date.
     */
    companion object {
        const val TAG = "CalendarFragment"

        fun newInstance() = CalendarFragment()
    }
}

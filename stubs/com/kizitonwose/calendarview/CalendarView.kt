// Stand-in for CalendarView 0.x (com.kizitonwose.calendarview), which is not served: a RecyclerView of
// the months from setup(), each a header and weeks of day cells, laid out from the XML attributes
// cv_dayViewResource and cv_monthHeaderResource and bound by dayBinder and monthHeaderBinder.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import org.threeten.bp.DayOfWeek
import org.threeten.bp.YearMonth

class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    /**
     * Defaults to 0, so day cells get LayoutParams of 0 by 0 until set; real CalendarView sizes
     * days it is not given a size for as squares a seventh of its width.
     */
    var dayWidth = 0
    var dayHeight = 0
    var dayBinder: DayBinder<*>? = null
    var monthHeaderBinder: MonthHeaderFooterBinder<*>? = null

    private val dayViewResource: Int
    private val monthHeaderResource: Int
    private var months = listOf<CalendarMonth>()

    init {
        val names = listOf("cv_dayViewResource", "cv_monthHeaderResource")
        val ids = names.map { resources.getIdentifier(it, "attr", context.packageName) }
        val sorted = ids.sorted()
        val a = context.obtainStyledAttributes(attrs, sorted.toIntArray())
        dayViewResource = a.getResourceId(sorted.indexOf(ids[0]), 0)
        monthHeaderResource = a.getResourceId(sorted.indexOf(ids[1]), 0)
        a.recycle()
        layoutManager = LinearLayoutManager(context)
    }

    fun setup(firstMonth: YearMonth, lastMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        months = generateSequence(firstMonth) { it.plusMonths(1) }.takeWhile { it <= lastMonth }
            .map { month(it, firstDayOfWeek) }.toList()
        adapter = MonthAdapter()
    }

    fun scrollToMonth(month: YearMonth) {
        val position = months.indexOfFirst { it.yearMonth == month }
        if (position >= 0) scrollToPosition(position)
    }

    private fun month(yearMonth: YearMonth, firstDayOfWeek: DayOfWeek): CalendarMonth {
        val first = yearMonth.atDay(1)
        val start = first.minusDays(((first.dayOfWeek.value - firstDayOfWeek.value + 7) % 7).toLong())
        val days = generateSequence(start) { it.plusDays(1) }
            .takeWhile { YearMonth.from(it) <= yearMonth || it.dayOfWeek != firstDayOfWeek }
            .map {
                val owner = when (YearMonth.from(it).compareTo(yearMonth).coerceIn(-1, 1)) {
                    -1 -> DayOwner.PREVIOUS_MONTH
                    0 -> DayOwner.THIS_MONTH
                    else -> DayOwner.NEXT_MONTH
                }
                CalendarDay(it, owner)
            }
        return CalendarMonth(yearMonth, days.chunked(7).toList())
    }

    private class MonthHolder(val layout: LinearLayout) : ViewHolder(layout)

    @Suppress("UNCHECKED_CAST")
    private inner class MonthAdapter : Adapter<MonthHolder>() {
        override fun getItemCount() = months.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MonthHolder(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL })

        override fun onBindViewHolder(holder: MonthHolder, position: Int) {
            val month = months[position]
            val inflater = LayoutInflater.from(context)
            holder.layout.removeAllViews()
            (monthHeaderBinder as MonthHeaderFooterBinder<ViewContainer>?)?.let { binder ->
                val header = binder.create(inflater.inflate(monthHeaderResource, holder.layout, false))
                holder.layout.addView(header.view)
                binder.bind(header, month)
            }
            val binder = dayBinder as DayBinder<ViewContainer>?
            month.weekDays.forEach { week ->
                val row = LinearLayout(context)
                week.forEach { day ->
                    val cell: View = inflater.inflate(dayViewResource, row, false)
                    row.addView(cell, LinearLayout.LayoutParams(dayWidth, dayHeight))
                    // create runs on every bind, so each cell gets a new container each time; real
                    // CalendarView calls create once per day view and reuses it.
                    binder?.let { it.bind(it.create(cell), day) }
                }
                holder.layout.addView(row)
            }
        }
    }
}

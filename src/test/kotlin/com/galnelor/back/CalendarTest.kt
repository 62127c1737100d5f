/*
 * Checks the calendar tab end to end. Each test writes trainings for today to Realm, starts the
 * main activity, switches to the calendar and reads the month view's cells directly. The first
 * test checks the month title, the weekday legend, today's highlight, one dot per training, and
 * that only a day with trainings opens its list. The second opens today's list, checks order and
 * text, swipes the first card away, confirms the removal in both the list and Realm, then goes
 * back and sees one fewer dot.
 */
package com.galnelor.back

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnelor.back.model.data.TrainingHistory
import com.galnelor.back.ui.activity.MainActivity
import com.galnelor.back.ui.fragment.calendar.CalendarDayFragment
import com.galnelor.back.ui.fragment.calendar.CalendarFragment
import io.realm.Realm
import kotlinx.android.synthetic.main.calendar_day.view.*
import kotlinx.android.synthetic.main.calendar_header.view.*
import kotlinx.android.synthetic.main.card_training_history.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.ChronoUnit

class CalendarTest : AppTest() {
    /**
     * Every date in these tests derives from this one reading of the clock.
     */
    private val today = LocalDate.now()

    /**
     * Stores a training that starts at hour:00 today and lasts the given minutes: ("Warm-up", 8,
     * 20) runs 08:00 to 08:20 and is labelled "20 min". The trailing 2 is the value the card shows
     * as ic_level_2.
     */
    private fun train(name: String, hour: Int, minutes: Int) = Realm.getDefaultInstance().executeTransaction {
        // Uses the system zone, as Date.toLocalDate does, so the app's day filter puts the record
        // on today.
        val start = today.atTime(hour, 0).atZone(ZoneId.systemDefault())
        it.copyToRealm(TrainingHistory(
            DateTimeUtils.toDate(start.toInstant()), DateTimeUtils.toDate(start.plusMinutes(minutes.toLong()).toInstant()),
            name, "$minutes min", "https://i.ytimg.com/vi/x/maxresdefault.jpg", 2
        ))
    }

    private fun MainActivity.openCalendar(): MainActivity {
        // The tab switch completes asynchronously, hence the wait for CalendarFragment.
        findViewById<View>(R.id.menuCalendar).performClick()
        idleUntil { shown() is CalendarFragment }
        return this
    }

    /** The month's view: its header, then weeks of seven cells from the Sunday (en-US) on or before the 1st. */
    private fun MainActivity.month(date: LocalDate): ViewGroup {
        val calendar = findViewById<RecyclerView>(R.id.calendarView)
        // Counts months from the month one year ago, taken as the calendar's first position, so
        // the current month is position 12.
        val position = ChronoUnit.MONTHS.between(YearMonth.now().minusYears(1), YearMonth.from(date)).toInt()
        // findViewByPosition returns null for a month that is not laid out, and the !! then
        // throws.
        return calendar.layoutManager!!.findViewByPosition(position) as ViewGroup
    }

    private fun MainActivity.cell(date: LocalDate): View {
        val first = date.withDayOfMonth(1)
        // dayOfWeek.value runs from 1 (Monday) to 7 (Sunday), so value % 7 gives 0 for Sunday up
        // to 6 for Saturday, which is the number of blank cells before the 1st. In a month
        // starting on Wednesday (3), day 10 gets index 3 + 9 = 12, which is row 1 + 12 / 7 = 2 and
        // column 12 % 7 = 5, a Friday.
        val index = first.dayOfWeek.value % 7 + date.dayOfMonth - 1
        // Child 0 of the month view is its header, so week rows start at child 1.
        return (month(date).getChildAt(1 + index / 7) as ViewGroup).getChildAt(index % 7)
    }

    @Test
    fun showsTheMonthWithTodayMarkedAndADotPerTraining() {
        train("Warm-up", 8, 20)
        train("Level 1", 10, 15)
        val activity = startMain().openCalendar()
        val header = activity.month(today)
        // month_names starts at index 0, so monthValue 1 reads index 0.
        assertEquals(app.resources.getStringArray(R.array.month_names)[today.monthValue - 1], header.calendarMonth.text)
        assertEquals(listOf("SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"), (0 until 7).map { (header.legendLayout.getChildAt(it) as TextView).text.toString() })

        val todayCell = activity.cell(today)
        assertEquals(today.dayOfMonth.toString(), todayCell.dayText.text)
        assertEquals(R.drawable.background_current_day, shadowOf(todayCell.dayText.background).createdFromResId)
        assertEquals(2, todayCell.vDotsContainer.childCount)
        // Another day of the same month with no trainings: the 1st, or the 2nd when today is the
        // 1st.
        val other = activity.cell(today.withDayOfMonth(if (today.dayOfMonth == 1) 2 else 1))
        assertNull(other.dayText.background)
        assertEquals(0, other.vDotsContainer.childCount)

        // Tomorrow has no trainings, so the click must leave the calendar shown; a plain idle is
        // enough because nothing should be routed.
        activity.cell(today.plusDays(1)).performClick()
        idle()
        assertTrue(activity.shown() is CalendarFragment)
        todayCell.performClick()
        idleUntil { activity.shown() is CalendarDayFragment }
        assertTrue(activity.shown() is CalendarDayFragment)
    }

    @Test
    fun aDayListsItsTrainingsAndASwipeLeftRemovesOne() {
        // Stored out of time order, so it is the day list's sort by startDate that puts Warm-up
        // first.
        train("Level 1", 10, 15)
        train("Warm-up", 8, 20)
        val activity = startMain().openCalendar()
        activity.cell(today).performClick()
        idleUntil { activity.shown() is CalendarDayFragment }
        val list = activity.findViewById<RecyclerView>(R.id.rvTrainings)
        // Reads the children again on every call, because the list changes after the swipe.
        val cards = { (0 until list.childCount).map { list.getChildAt(it) } }
        assertEquals(listOf("Warm-up", "Level 1"), cards().map { it.tvTrainingTitle.text.toString() })
        assertEquals(listOf("08:00 - 08:20", "10:00 - 10:15"), cards().map { it.tvTrainingTime.text.toString() })
        assertEquals(listOf("20 min", "15 min"), cards().map { it.tvDuration.text.toString() })
        assertEquals(R.drawable.ic_level_2, shadowOf(cards()[0].ivLevel.drawable).createdFromResId)

        // The vertical centre of the first card, so every touch lands on it.
        val y = cards()[0].let { (it.top + it.bottom) / 2f }
        // Down at x 380, then moves to 360 and 100, then up at 0, each 10 ms apart: a leftward
        // drag across the card that ItemTouchHelper treats as a swipe.
        listOf(MotionEvent.ACTION_DOWN to 380f, MotionEvent.ACTION_MOVE to 360f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 0f)
            .forEachIndexed { i, (action, x) -> list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10L, action, x, y, 0)) }
        // The removal finishes over several frames, so the test waits on the adapter count instead
        // of asserting at once.
        idleUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Level 1"), cards().map { it.tvTrainingTitle.text.toString() })
        // Reads Realm directly, to prove that the swipe deleted the record and not only the row.
        assertEquals(listOf("Level 1"), Realm.getDefaultInstance().where(TrainingHistory::class.java).findAll().map { it.trainingName })

        // The back button from CalendarDayFragment's toolbar, which exits to the calendar.
        activity.findViewById<View>(R.id.btBack).performClick()
        idleUntil { activity.shown() is CalendarFragment }
        // The calendar now shows one dot for the one training left in Realm.
        assertEquals(1, activity.cell(today).vDotsContainer.childCount)
    }
}

/*
 * Checks the programs list against the sheet that AppTest serves. On a good read, the Realm cache
 * is replaced and the titles are shown, and a pull reloads it. When the read fails, the list keeps
 * what Realm already held. cached() reads Realm sorted by sortOrder, and pullToRefresh calls the
 * refresh listener directly.
 */
package com.galnelor.back

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galnelor.back.model.data.Program
import com.galnelor.back.ui.activity.MainActivity
import io.realm.Realm
import kotlinx.android.synthetic.main.card_program.view.*
import kotlinx.android.synthetic.main.fragment_programs.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ProgramsTest : AppTest() {

    private val MainActivity.programs get() = supportFragmentManager.fragments.first().rvPrograms

    private fun MainActivity.titles() = (0 until programs.childCount).map { programs.getChildAt(it).tvProgramTitle.text.toString() }

    /**
     * Sorting by sortOrder keeps the expected id order independent of insertion order.
     */
    private fun cached() = Realm.getDefaultInstance().where(Program::class.java).sort("sortOrder").findAll()

    /** What SwipeRefreshLayout does once its spinner has animated in after a pull; Robolectric draws no frames. */
    private fun MainActivity.pullToRefresh() {
        val refresh = supportFragmentManager.fragments.first().swipeRefresh
        // The listener field is private in SwipeRefreshLayout, so it is reached through
        // reflection.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun readsTheSheetCachesAndShowsItAndReloadsOnPull() {
        // A seeded program is gone after a successful read, so the read replaces the cache instead
        // of adding to it.
        Realm.getDefaultInstance().executeTransaction { it.insert(Program(id = "old", title = "Old program", photo = "gs://b/old.png")) }
        val activity = startMain()
        idleUntil { activity.titles() == listOf("Healthy back", "Free neck") }
        assertEquals(listOf("Healthy back", "Free neck"), activity.titles())
        assertEquals(listOf("back", "neck"), cached().map { it.id })
        // back has three levels and neck has two.
        assertEquals(listOf(3, 2), cached().map { it.levels.size })
        assertFalse(activity.supportFragmentManager.fragments.first().swipeRefresh.isRefreshing)

        // Emptying the cache first shows that the two programs come back only through the pull's
        // new read.
        Realm.getDefaultInstance().executeTransaction { cached().deleteAllFromRealm() }
        activity.pullToRefresh()
        idleUntil { cached().size == 2 }
        assertEquals(listOf("back", "neck"), cached().map { it.id })
    }

    @Test
    fun aFailedReadClosesTheSpinnerAndKeepsTheCachedList() {
        Realm.getDefaultInstance().executeTransaction { it.insert(Program(id = "old", title = "Old program", photo = "gs://b/old.png")) }
        // Closing the server makes the read at start fail.
        sheets.close()
        val activity = startMain()
        val refresh = activity.supportFragmentManager.fragments.first().swipeRefresh
        idleUntil { !refresh.isRefreshing }
        assertFalse(refresh.isRefreshing)
        // The seeded program stays both on screen and in Realm.
        assertEquals(listOf("Old program"), activity.titles())
        assertEquals(listOf("old"), cached().map { it.id })
    }
}

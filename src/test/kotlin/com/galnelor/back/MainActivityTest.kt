/*
 * Checks MainActivity's start state, tab switching through the bottom menu, and restoring pro from
 * purchases at start. Purchases go into BillingClient.standInPurchases before startMain, so the
 * billing query made at start sees them. A test then idles until isPro turns true, or idles once
 * to show that it stays false.
 */
package com.galnelor.back

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.galnelor.back.model.event.ProBoughtEvent
import com.galnelor.back.model.interactor.EventInteractor
import com.galnelor.back.ui.fragment.calendar.CalendarFragment
import com.galnelor.back.ui.fragment.program.ProgramsFragment
import com.google.android.material.appbar.CollapsingToolbarLayout
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : AppTest() {

    @Test
    fun startsWithProgramsAndTheBottomMenu() {
        val activity = startMain()
        // The menu holds exactly these two items, in this order.
        assertEquals(listOf("Programs", "Calendar"), (0 until 2).map { activity.bottomMenu.menu.getItem(it).title.toString() })
        assertEquals(R.id.menuPrograms, activity.bottomMenu.selectedItemId)
        assertTrue(activity.shown() is ProgramsFragment)
        assertEquals("Programs", activity.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title)
    }

    @Test
    fun bottomMenuSwitchesTabs() {
        val activity = startMain()
        activity.findViewById<android.view.View>(R.id.menuCalendar).performClick()
        // The swap may not be finished when performClick returns, so the test idles until it is.
        idleUntil { activity.shown() is CalendarFragment }
        assertTrue(activity.shown() is CalendarFragment)
        assertEquals(R.id.menuCalendar, activity.bottomMenu.selectedItemId)
        assertEquals("Calendar", activity.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title)

        activity.findViewById<android.view.View>(R.id.menuPrograms).performClick()
        idleUntil { activity.shown() is ProgramsFragment }
        assertTrue(activity.shown() is ProgramsFragment)
        // Switching tabs replaces the fragment instead of stacking it, so back has nothing to pop.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }

    /**
     * Adds the purchase to the shared list and returns it, so a test can read isAcknowledged after
     * start has handled it.
     */
    private fun purchase(json: String) = Purchase(json, "signature").also { BillingClient.standInPurchases.add(it) }

    @Test
    fun restoresAnUnacknowledgedPurchaseAtStart() {
        // Unacknowledged purchase in state 0: start must acknowledge it, grant pro and publish
        // exactly one ProBoughtEvent.
        val purchase = purchase("""{"productId": "pro", "purchaseToken": "t1", "purchaseState": 0, "acknowledged": false}""")
        val events = EventInteractor.getEventObservable<ProBoughtEvent>().test()
        startMain()
        idleUntil { isPro() }
        assertTrue(isPro())
        assertTrue(purchase.isAcknowledged)
        events.assertValueCount(1)
    }

    @Test
    fun restoresAnAcknowledgedPurchaseAndIgnoresAPendingOne() {
        // A purchase in state 4 must not grant pro; a single idle is enough to show the flag stays
        // false.
        purchase("""{"productId": "pro", "purchaseToken": "t2", "purchaseState": 4}""")
        startMain()
        idle()
        assertFalse(isPro())

        // The state-4 purchase is still in the list, so this start sees both and must grant pro
        // from the acknowledged one.
        purchase("""{"productId": "pro", "purchaseToken": "t3", "purchaseState": 0, "acknowledged": true}""")
        startMain()
        idleUntil { isPro() }
        assertTrue(isPro())
    }
}

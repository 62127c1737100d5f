/*
 * Follows a pro purchase from the main screen's pro button to ProFragment's buy button. The first
 * buy has no purchase to return, so the user stays non-pro and the screen stays open. The second
 * buy finds one, and the test expects pro, an acknowledged purchase, one ProBoughtEvent and the
 * screen finishing.
 */
package com.galnelor.back

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.galnelor.back.model.event.ProBoughtEvent
import com.galnelor.back.model.interactor.EventInteractor
import com.galnelor.back.ui.fragment.pro.ProFragment
import kotlinx.android.synthetic.main.fragment_pro.*
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProTest : AppTest() {

    @Test
    fun buyingProGoesThroughBillingAndOnlyAPurchaseMakesTheUserPro() {
        val main = startMain()
        main.findViewById<android.view.View>(R.id.btPro).performClick()
        val pro = launchStarted()
        assertTrue(pro.shown() is ProFragment)
        val events = EventInteractor.getEventObservable<ProBoughtEvent>().test()

        pro.btBuyPro.performClick()
        idle()
        assertFalse(isPro())
        assertFalse(pro.isFinishing)

        // The productId is read from the same string resource, so this purchase matches the pro
        // product.
        val purchase = Purchase("""{"productId": "${app.getString(R.string.pro_product_id)}", "purchaseToken": "t", "purchaseState": 0}""", "signature")
        BillingClient.standInPurchases.add(purchase)
        pro.btBuyPro.performClick()
        idleUntil { pro.isFinishing }
        assertTrue(isPro())
        assertTrue(purchase.isAcknowledged)
        events.assertValueCount(1)
        assertTrue(pro.isFinishing)
    }
}

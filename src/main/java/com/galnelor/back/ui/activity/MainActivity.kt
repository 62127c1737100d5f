/*
 * Hosts the bottom-navigation screens and restores the in-app "pro" purchase state from Google
 * Play Billing. onCreate inflates the layout, wires the menu so each tapped item is turned into a
 * MainPresenter.ScreenType, and opens the billing connection. When setup reports OK, owned in-app
 * purchases are queried off the main thread. Each purchased item is acknowledged if needed, then a
 * ProBoughtEvent is published and the pro flag is saved. The presenter drives the selection back
 * through selectScreen.
 */
package com.galnelor.back.ui.activity

import android.os.Bundle
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.acknowledgePurchase
import com.galnelor.back.R
import com.galnelor.back.model.event.ProBoughtEvent
import com.galnelor.back.model.interactor.EventInteractor
import com.galnelor.back.model.preference.SettingsPreferences
import com.galnelor.back.presentation.presenter.main.MainPresenter
import com.galnelor.back.presentation.view.main.MainView
import com.galnelor.back.ui.activity.base.BaseMvpFragmentActivity
import com.galnelor.back.utils.helpers.makeStatusBarIconsDark
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.presenter.InjectPresenter

class MainActivity : BaseMvpFragmentActivity(), MainView, PurchasesUpdatedListener {

    private lateinit var billingClient: BillingClient

    @InjectPresenter
    lateinit var presenter: MainPresenter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setListeners, because the synthetic bottomMenu reference resolves
        // against this inflated layout.
        setContentView(R.layout.activity_main)

        makeStatusBarIconsDark(this)

        setListeners()
        initPurchases()
    }

    private fun initPurchases() {
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this)
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only an OK setup result leads to the purchase query; any other response code
                // leaves purchases unqueried.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    onBillingInitialized()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun onBillingInitialized() {
        lifecycleScope.launch {
            // The query runs on the IO dispatcher, while the loop below runs back on
            // lifecycleScope's main dispatcher, which is cancelled when the activity is destroyed.
            val purchasesResult = withContext(Dispatchers.IO) {
                billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            }
            // A null list means no purchase is handled.
            purchasesResult.purchasesList?.forEach(::handlePurchase)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Only PURCHASED grants pro; pending and other states fall through the when with no
        // effect.
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                if (purchase.isAcknowledged.not()) {
                    val params = AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)

                    // The event and the preference write happen only after the acknowledge call
                    // returns, back on the main thread.
                    lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            billingClient.acknowledgePurchase(params.build())
                        }
                        EventInteractor.publishEvent(ProBoughtEvent())
                        SettingsPreferences(this@MainActivity).setPro(true)
                    }
                }
                else {
                    // An already acknowledged purchase grants pro at once, with no coroutine.
                    EventInteractor.publishEvent(ProBoughtEvent())
                    SettingsPreferences(this).setPro(true)
                }
            }
        }
    }

    private fun setListeners() {
        bottomMenu.setOnNavigationItemSelectedListener { menuItem ->
            val pos = bottomMenu.menu.children.indexOf(menuItem)
            val screen = MainPresenter.ScreenType.values().first { it.pos == pos }

            // The presenter's Boolean decides whether the tapped item is shown as selected.
            return@setOnNavigationItemSelectedListener presenter.onBottomBarItemClick(screen)
        }
        bottomMenu.setOnNavigationItemReselectedListener { }
    }

    override fun selectScreen(pos: Int) {
        // Assigning selectedItemId fires the selection listener and so calls the presenter again.
        // The guard skips that call when the requested position is already selected.
        if (pos != bottomMenu.menu.children.indexOf(bottomMenu.menu.findItem(bottomMenu.selectedItemId))) {
            bottomMenu.selectedItemId = bottomMenu.menu.getItem(pos).itemId
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {

    }

}

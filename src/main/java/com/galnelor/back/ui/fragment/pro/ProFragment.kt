/*
 * Sells the Pro upgrade as a one-time in-app product through Google Play billing. Each view
 * creation builds a BillingClient that reports purchases to this fragment and starts its
 * connection. The buy button looks up the product named by R.string.pro_product_id and launches
 * Play's purchase flow for it. When a purchased item comes back, the fragment acknowledges it if
 * needed, saves the Pro flag, publishes ProBoughtEvent and leaves the screen. The connection is
 * ended in onDestroyView, matching where it was created.
 */
package com.galnelor.back.ui.fragment.pro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.galnelor.back.R
import com.galnelor.back.model.event.ProBoughtEvent
import com.galnelor.back.model.interactor.EventInteractor
import com.galnelor.back.model.preference.SettingsPreferences
import com.galnelor.back.ui.fragment.BaseMvpFragment
import com.galnelor.back.utils.helpers.click
import com.google.android.material.appbar.AppBarLayout
import kotlinx.android.synthetic.main.fragment_pro.view.*
import kotlinx.android.synthetic.main.toolbar_simple.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import ru.terrakok.cicerone.Router

/**
 * Offers Pro and buys it through Google Play billing.
 */
class ProFragment : BaseMvpFragment(), PurchasesUpdatedListener {
    private val router: Router by inject()
    /**
     * Exists only between onViewCreated and onDestroyView; being lateinit, any use before
     * onViewCreated throws.
     */
    private lateinit var billingClient: BillingClient

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pro, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The billing library requires enablePendingPurchases before build. With it, a purchase
        // can arrive as PENDING, which onPurchasesUpdated passes over until a later update reports
        // it as PURCHASED.
        billingClient = BillingClient.newBuilder(requireContext()).enablePendingPurchases().setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}

            override fun onBillingServiceDisconnected() {}
        })
        view.btBuyPro.click { buyPro() }
    }

    private fun buyPro() {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(getString(R.string.pro_product_id)))
            .setType(BillingClient.SkuType.INAPP)
            .build()
        // The callback runs when the query completes; a null or empty list means no flow is
        // launched.
        billingClient.querySkuDetailsAsync(params) { _, skuDetailsList ->
            skuDetailsList?.firstOrNull()?.let {
                // Play's purchase screen needs the activity. Its outcome arrives in
                // onPurchasesUpdated, not here.
                billingClient.launchBillingFlow(requireActivity(), BillingFlowParams.newBuilder().setSkuDetails(it).build())
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Only the first purchase in the PURCHASED state is used; a null list, or one with only
        // pending or other states, does nothing.
        purchases?.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }?.let { purchase ->
            lifecycleScope.launch {
                // Play refunds purchases that are never acknowledged, so an unacknowledged one is
                // acknowledged on the IO dispatcher before Pro is granted; one already
                // acknowledged goes straight to granting.
                if (purchase.isAcknowledged.not()) {
                    val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                    withContext(Dispatchers.IO) { billingClient.acknowledgePurchase(params) }
                }
                // Stored before the event is published, so anything reacting to ProBoughtEvent
                // already reads Pro as set.
                SettingsPreferences(requireContext()).setPro(true)
                EventInteractor.publishEvent(ProBoughtEvent())
                router.exit()
            }
        }
    }

    override fun onDestroyView() {
        // Ended here because the client was created in onViewCreated; a new view builds a new
        // client.
        billingClient.endConnection()
        super.onDestroyView()
    }

    override fun setupToolbar(appBar: AppBarLayout): Toolbar {
        val toolbar = layoutInflater.inflate(R.layout.toolbar_simple, appBar, false) as Toolbar
        toolbar.title = getString(R.string.pro)
        toolbar.btBack.click { router.exit() }
        appBar.addView(toolbar)
        return toolbar
    }

    companion object {
        fun newInstance() = ProFragment()
    }
}

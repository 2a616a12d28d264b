/*
 * Stand-in for the RevenueCat SDK (com.revenuecat.purchases), the client of a billing service that is
 * not rebuilt here. It holds only what SubscriptionObserver calls, and it answers unpaid: no active
 * entitlement, no offering, and no purchase that completes. Only a test's own call to
 * Purchases.sellForTest sets a current offering whose package has a price and whose purchase completes.
 */
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context

class Purchases private constructor() {
    fun syncPurchases() {
        syncs++
    }

    companion object {
        var debugLogsEnabled = false
        lateinit var sharedInstance: Purchases
            private set

        // The store's side, kept across configure calls as an account would be.
        internal var current: Offering? = null
        internal val active = mutableSetOf<String>()
        var syncs = 0
            private set

        /**
         * Ignores the context and the API key, which the real SDK uses to set up its client; here
         * it only replaces sharedInstance.
         */
        fun configure(context: Context, apiKey: String): Purchases = Purchases().also { sharedInstance = it }

        /**
         * Test-only, called by nothing in the app: with a price, the store offers one package at that
         * price whose purchase completes and makes "Patron" active; with null, it is unpaid again.
         */
        fun sellForTest(price: String?) {
            current = price?.let { Offering(listOf(Package(StoreProduct(it), "Patron"))) }
            active.clear()
            syncs = 0
        }
    }
}

class PurchasesError(val message: String) {
    override fun toString() = message
}

class EntitlementInfo(val isActive: Boolean)

class PurchaserInfo(val entitlements: Map<String, EntitlementInfo>)

class StoreProduct(val price: String)

class Package(val product: StoreProduct, internal val entitlement: String)

class Offering(val availablePackages: List<Package>)

class Offerings(val current: Offering?)

class StoreTransaction(val product: StoreProduct)

private fun purchaserInfo() = PurchaserInfo(Purchases.active.associateWith { EntitlementInfo(true) })

fun Purchases.getPurchaserInfoWith(onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) =
    onSuccess(purchaserInfo())

fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit, onSuccess: (Offerings) -> Unit) =
    onSuccess(Offerings(Purchases.current))

/**
 * Ignores the activity, which the real SDK uses to show the store's purchase flow, and completes
 * at once.
 */
fun Purchases.purchasePackageWith(
    activity: Activity,
    packageToPurchase: Package,
    onError: (PurchasesError, Boolean) -> Unit,
    onSuccess: (StoreTransaction, PurchaserInfo) -> Unit
) {
    if (Purchases.current?.availablePackages?.contains(packageToPurchase) != true) {
        onError(PurchasesError("The store does not sell this package"), false)
        return
    }
    Purchases.active.add(packageToPurchase.entitlement)
    onSuccess(StoreTransaction(packageToPurchase.product), purchaserInfo())
}

fun Purchases.restorePurchasesWith(onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) =
    onSuccess(purchaserInfo())

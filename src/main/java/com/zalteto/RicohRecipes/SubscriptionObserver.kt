/*
 * Tracks whether the user holds an active "Patron" entitlement and the price of the first package
 * in the current offering, and publishes both through LiveData. initializeSDK must run first,
 * because every other method goes through Purchases.sharedInstance. refreshSubscription is the
 * hub: purchasePatron and restorePatron call it after success, and it updates isPatron and
 * refetches the price. SDK errors are only printed, so the LiveData values keep their last state.
 */
package com.zalteto.RicohRecipes

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.getPurchaserInfoWith
import com.revenuecat.purchases.purchasePackageWith
import com.revenuecat.purchases.restorePurchasesWith

object SubscriptionObserver {
    /**
     * Starts false, so observers see a non-patron until the first entitlement check posts a
     * result.
     */
    val isPatron: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(false) }
    /**
     * Stays empty until getProductDetails finds a package, and stays empty if the current offering
     * has none.
     */
    val priceString: MutableLiveData<String> by lazy { MutableLiveData<String>("") }

    private const val didSyncPurchaseKey = "didSyncPurchases"

    fun refreshSubscription(context: Context? = null) {
        Purchases.sharedInstance.getPurchaserInfoWith({ error ->
            println(error.message)
        }) { patronInfo ->
            val hasActiveEntitlement: Boolean = patronInfo.entitlements["Patron"]?.isActive == true
            isPatron.postValue(hasActiveEntitlement)
            // The one-time sync runs only when a context is passed, and the purchase and restore
            // paths call refresh without one.
            context?.let(::syncPurchasesIfNeeded)
        }
        getProductDetails()
    }

    fun initializeSDK(context: Context) {
        Purchases.debugLogsEnabled = true
        Purchases.configure(
            context,
            "YOUR_REVENUECAT_API_KEY")
    }

    private fun getProductDetails() {
        Purchases.sharedInstance.getOfferingsWith({ error ->
            println(error)
        }) { offerings ->
            offerings.current?.availablePackages?.firstOrNull()?.let { monthlyPackage ->
                priceString.postValue(monthlyPackage.product.price)
            }
        }
    }

    fun purchasePatron(context: Context, onSuccess: () -> Unit) {
        Purchases.sharedInstance.getOfferingsWith({ error ->
            println(error)
        }) { offerings ->
            offerings.current?.availablePackages?.firstOrNull()?.let { pkg ->
                Purchases.sharedInstance.purchasePackageWith(context as Activity, pkg, { error, userCancelled ->
                    println(error)
                    println(userCancelled)
                }) { storeTransaction, customerInfo ->
                    println(storeTransaction)
                    println(customerInfo)
                    // onSuccess may run before the refreshed entitlement posts, because both SDK
                    // calls return through callbacks.
                    refreshSubscription()
                    onSuccess()
                }
            }
        }
    }

    fun restorePatron(onSuccess: () -> Unit) {
        Purchases.sharedInstance.restorePurchasesWith({ error -> println(error.message) }) { purchaserInfo ->
            refreshSubscription()
            onSuccess()
        }
    }

    private fun syncPurchasesIfNeeded(context: Context) {
        val sharedPreferences = context.getSharedPreferences("Default", Context.MODE_PRIVATE)
        // Once the flag is true, every later call takes the else branch, so syncPurchases runs at
        // most once for these preferences.
        if (!sharedPreferences.getBoolean(didSyncPurchaseKey, false)) {
            println("has not synced purchases")
            val editor = sharedPreferences.edit()
            editor.putBoolean(didSyncPurchaseKey, true)
            editor.apply()

            Purchases.sharedInstance.syncPurchases()
            println("saved did sync purchases")
        }
        else {
            println("has synced purchases, skipping")
        }
    }
}

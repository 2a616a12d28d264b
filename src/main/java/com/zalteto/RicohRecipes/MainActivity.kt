package com.zalteto.RicohRecipes

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import com.zalteto.RicohRecipes.ui.theme.RicohRecipesTheme

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resizes the window when the keyboard opens so focused fields stay visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        setContent {
            RicohRecipesTheme {
                RicohRecipes(this)
            }
        }

        // Fetches begin after setContent, so the first composition shows whatever the observers
        // already hold.
        RecipeDataObserver.fetchRecipes(this)
        RecipeDataObserver.fetchFavorites(this)
        // The SDK is initialized before the subscription refresh that depends on it.
        SubscriptionObserver.initializeSDK(this)
        SubscriptionObserver.refreshSubscription(this)
    }

    override fun onResume() {
        super.onResume()
        // On first launch this runs right after onCreate, so favorites load twice.
        RecipeDataObserver.fetchFavorites(this)
    }
}

/*
 * Click handler for a recipe's favorite control: patrons toggle the recipe's favorite status by
 * its ID, and everyone else only sees a long toast.
 */
package com.zalteto.RicohRecipes

import android.widget.Toast
import androidx.compose.runtime.State

class FavoriteClick(private val isPatron: State<Boolean>, private val recipe: Recipe, private val activity: MainActivity) :
    () -> Unit {
    /**
     * The patron flag is read on each click, not at construction, so a later change to that state
     * takes effect without recreating the handler.
     */
    override fun invoke() {
        // Favoriting is unlocked for patrons.
        if (isPatron.value) {
            RecipeDataObserver.toggleFavorites(recipe.recipeID, activity)
        } else {
            Toast.makeText(activity, "Become a Patron to unlock favoriting and other advanced features.", Toast.LENGTH_LONG).show()
        }
    }
}

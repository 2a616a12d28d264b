/*
 * Draws the favorite star for one recipe, filled when the recipe's ID is in the shared favorites
 * set and outlined otherwise.
 */
package com.zalteto.RicohRecipes

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

class FavoriteIcon(private val favoritesList: State<Set<String>>, private val recipe: Recipe) {
    @Composable
    fun invoke() {
        // Reading favoritesList.value inside the composable lets Compose redraw this icon whenever
        // the set changes.
        Icon(
            imageVector = if (favoritesList.value.contains(recipe.recipeID)) Icons.Outlined.Star else Icons.Outlined.StarOutline,
            contentDescription = "Favorite",
            tint = Color.White
        )
    }
}

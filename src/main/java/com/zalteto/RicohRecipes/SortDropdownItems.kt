/*
 * Emits the two sort choices inside the sort dropdown menu; picking one sets the shared sort order
 * and collapses the menu in the same click.
 */
package com.zalteto.RicohRecipes

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

class SortDropdownItems(private val currentSort: MutableState<RecipeDataObserver.RecipeSort>, private val sortDropdownIsExpanded: MutableState<Boolean>) {
    @Composable
    fun invoke(columnScope: ColumnScope) {
        // Both state writes happen in one handler, so a selection never leaves the menu open:
        // tapping A-Z sets aToZ and sets expanded to false.
        DropdownMenuItem(onClick = {
            currentSort.value = RecipeDataObserver.RecipeSort.aToZ
            sortDropdownIsExpanded.value = false
        }) {
            Text(text = "A-Z", color = Color.White)
        }
        DropdownMenuItem(onClick = {
            currentSort.value = RecipeDataObserver.RecipeSort.zToA
            sortDropdownIsExpanded.value = false
        }) {
            Text(text = "Z-A", color = Color.White)
        }
    }
}

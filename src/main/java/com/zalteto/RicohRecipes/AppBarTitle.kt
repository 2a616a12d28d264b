/*
 * Wraps a fixed title string and draws it as white text in the theme's h6 style.
 */
package com.zalteto.RicohRecipes

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class AppBarTitle(private val appBarTitle: String) {
    @Composable
    fun invoke() {
        Text(text = this.appBarTitle, color = Color.White, style = MaterialTheme.typography.h6)
    }
}

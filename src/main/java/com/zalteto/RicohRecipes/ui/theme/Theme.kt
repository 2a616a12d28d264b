/*
 * Wraps content in MaterialTheme with Material's stock dark or light colour set, chosen by
 * darkTheme, which follows the system's dark setting unless a caller passes a value.
 */
package com.zalteto.RicohRecipes.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

/**
 * The top bar takes the primary colour in light mode and the surface colour in dark mode; both keep
 * its white title and icons readable.
 */
@Composable
fun RicohRecipesTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(colors = if (darkTheme) darkColors() else lightColors(), content = content)
}

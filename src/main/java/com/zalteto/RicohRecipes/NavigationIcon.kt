/*
 * Builds the top bar's leading button, which acts as either a back button or a settings shortcut,
 * chosen by a flag fixed at construction.
 */
package com.zalteto.RicohRecipes

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController

class NavigationIcon(private val isBackButton: Boolean, private val navController: NavHostController) {
    @Composable
    fun invoke() {
        // With isBackButton true, a click pops one entry off the back stack; otherwise it
        // navigates to the "settings" route.
        IconButton(onClick = {
            if (isBackButton){
                navController.popBackStack()
            }
            else{
                navController.navigate(route = "settings")
            }
        }) {
            // The icon follows the same flag as the click action, so the arrow always goes back
            // and the gear always opens settings.
            Icon(
                imageVector = if (isBackButton) Icons.Outlined.ArrowBack else Icons.Outlined.Settings,
                contentDescription = "",
                tint = Color.White
            )
        }
    }
}

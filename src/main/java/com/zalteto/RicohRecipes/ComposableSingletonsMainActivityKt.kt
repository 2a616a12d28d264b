/*
 * Holds reusable composable lambdas for a white sort icon and for sort-order and filter labels.
 * Each is created once, as an object property.
 */
package com.zalteto.RicohRecipes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Sort
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import java.util.Locale

internal object ComposableSingletonsMainActivityKt {
  /**
   * The content description is an empty string, and the tint is fixed white rather than taken from
   * the theme.
   */
  internal val sortIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Sort, "", tint = Color.White)
  }

  internal val aToZLabel: @Composable RowScope.() -> Unit = {
    Text("A to Z")
  }

  internal val zToALabel: @Composable RowScope.() -> Unit = {
    Text("Z to A")
  }

  /**
   * Uppercasing uses the device's default locale, so casing follows that locale's rules.
   */
  internal val filterLabel: @Composable RowScope.() -> Unit = {
    Text("Filter".uppercase(Locale.getDefault()))
  }
}

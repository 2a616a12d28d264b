/*
 * Keeps the Open Webpage button label as one composable lambda, built once in this object and
 * reused rather than made again on each use.
 */
package com.zalteto.RicohRecipes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsRecipeDetailKt {
  /**
   * The RowScope receiver means this label can only fill a row-scoped content slot.
   */
  internal val openWebpageLabel: @Composable RowScope.() -> Unit = {
    Text("Open Webpage")
  }
}

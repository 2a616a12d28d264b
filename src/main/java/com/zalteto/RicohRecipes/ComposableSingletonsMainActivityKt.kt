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
  internal val `lambda-1`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Sort, "", tint = Color.White)
  }

  internal val `lambda-2`: @Composable RowScope.() -> Unit = {
    Text("A to Z")
  }

  internal val `lambda-3`: @Composable RowScope.() -> Unit = {
    Text("Z to A")
  }

  /**
   * Uppercasing uses the device locale, so this label varies by region: under a Turkish locale the
   * "i" becomes a dotted capital I.
   */
  internal val `lambda-4`: @Composable RowScope.() -> Unit = {
    Text("Filter".uppercase(Locale.getDefault()))
  }
}

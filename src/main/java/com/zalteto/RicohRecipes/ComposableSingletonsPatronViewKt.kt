/*
 * Holds shared composable labels for subscribe, restore, terms-of-use and privacy-policy actions
 * as RowScope lambdas that can fill row content slots. The subscribe and restore labels uppercase
 * with the default locale. The last two labels share a gray, centered subtitle2 style.
 */
package com.zalteto.RicohRecipes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.util.Locale

internal object ComposableSingletonsPatronViewKt {
  internal val subscribeLabel: @Composable RowScope.() -> Unit = {
    Text("Subscribe".uppercase(Locale.getDefault()))
  }

  /**
   * Merging keeps body1's font settings and overrides only text alignment. The padding adds 4dp
   * above and below.
   */
  internal val restoreLabel: @Composable RowScope.() -> Unit = {
    Text(
        "Restore".uppercase(Locale.getDefault()),
        modifier = Modifier.padding(vertical = 4.dp),
        style = MaterialTheme.typography.body1.merge(TextStyle(textAlign = TextAlign.Center)),
    )
  }

  /**
   * Only this label adds 2dp bottom padding. Its style otherwise matches the privacy label.
   */
  internal val termsOfUseLabel: @Composable RowScope.() -> Unit = {
    Text(
        "Terms of Use",
        modifier = Modifier.padding(bottom = 2.dp),
        style = MaterialTheme.typography.subtitle2.merge(TextStyle(Color.Gray, textAlign = TextAlign.Center)),
    )
  }

  internal val privacyPolicyLabel: @Composable RowScope.() -> Unit = {
    Text("Privacy Policy", style = MaterialTheme.typography.subtitle2.merge(TextStyle(Color.Gray, textAlign = TextAlign.Center)))
  }
}

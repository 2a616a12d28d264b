package com.zalteto.RicohRecipes

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import kotlin.jvm.internal.Ref

class AppBarTitle(private val appBarTitle: Ref.ObjectRef<String>) {
    @Composable
    fun invoke() {
        // Reads the ref's element only at composition; a later change to it shows only after
        // something else triggers recomposition.
        Text(text = this.appBarTitle.element, color = Color.White, style = MaterialTheme.typography.h6)
    }
}

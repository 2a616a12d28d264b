/*
 * Callback object that collapses the sort dropdown by writing false into the shared expansion
 * state.
 */
package com.zalteto.RicohRecipes

import androidx.compose.runtime.MutableState

class CloseSortDropdown(private val sortDropdownIsExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke(){
        sortDropdownIsExpanded.value = false
    }
}

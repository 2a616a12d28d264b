/*
 * Callback object that expands the sort dropdown by writing true into the shared expansion state,
 * the counterpart of CloseSortDropdown.
 */
package com.zalteto.RicohRecipes

import androidx.compose.runtime.MutableState

class OpenSortDropdown(private val sortDropdownIsExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke(){
        sortDropdownIsExpanded.value = true
    }
}

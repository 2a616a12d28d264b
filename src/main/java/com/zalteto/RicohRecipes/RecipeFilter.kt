/*
 * Holds the list filter choices, with null or empty lists meaning no choice. displayString builds
 * the summary label from the first entry of each non-empty list.
 */
package com.zalteto.RicohRecipes

data class RecipeFilter (
    val groupByCollection: Boolean = false,
    val cameras: List<String>? = null,
    val effects: List<String>? = null,
    val colorOrBW: List<String>? = null,
) {
    val displayString: String
        get() {
            // For example, cameras ["GR III", "GR II"] with colorOrBW ["Color"] gives "GR III,
            // COLOR"; groupByCollection never changes the label.
            mutableListOf<String>().also { list ->
                cameras.orEmpty().takeIf { it.isNotEmpty() }?.let { list.add(it.first()) }
                effects.orEmpty().takeIf { it.isNotEmpty() }?.let { list.add(it.first()) }
                colorOrBW.orEmpty().takeIf { it.isNotEmpty() }?.let { list.add(it.first()) }
                // With nothing chosen, the label is "All", which is not uppercased.
                if (list.isEmpty()) return "All"
                return list.joinToString(", ").uppercase()
            }
        }
}

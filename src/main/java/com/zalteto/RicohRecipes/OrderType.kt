/*
 * Names the two camera groups that ExcelHeader.order chooses between.
 */
package com.zalteto.RicohRecipes

enum class OrderType {
    GRGRII, GRIII
}

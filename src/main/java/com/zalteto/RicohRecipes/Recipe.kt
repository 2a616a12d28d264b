/*
 * Wraps one spreadsheet row, keyed by ExcelHeader, and derives every property from that map each
 * time it is read. A missing cell counts as an empty string, and unparseable dates fall back to
 * today. Because the class holds only dict, two recipes are equal exactly when their maps are.
 */
package com.zalteto.RicohRecipes

import android.net.Uri
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

data class Recipe(val dict: Map<ExcelHeader, String>) {

    /**
     * An empty string stands in when the column is absent.
     */
    val recipeID: String get() = dict[ExcelHeader.RecipeID] ?: ""
    val recipe: String get() = dict[ExcelHeader.Recipe] ?: ""

    val featurePicture: String get() = dict[ExcelHeader.FeaturePicture] ?: ""

    private val photographs: String get() = dict[ExcelHeader.Photographs] ?: ""

    /**
     * "a.jpg, b.jpg" gives ["a.jpg", "b.jpg"], and an empty cell gives one empty string rather
     * than an empty list.
     */
    val photographURLS: List<String> get() = photographs.split(",").map { it.trim() }

    val orderType: OrderType
        get() = when {
            // Needs an exact "GR III" entry after trimming: "GR II, GR III" gives GRIII, while "GR
            // II" or an empty cell gives GRGRII.
            cameras.contains("GR III") -> OrderType.GRIII
            else -> OrderType.GRGRII
        }

    private val camera: String get() = this.dict[ExcelHeader.Camera] ?: ""
    val effects: List<String> get() = (this.dict[ExcelHeader.Effect] ?: "")
        .split(",")
        .map { it.trim() }

    val cameras: List<String> get() = this.camera
        .split(",")
        .map { it.trim() }
    /**
     * Camera names are sorted alphabetically, one per line.
     */
    val cameraLines: String get() = this.cameras
        .sorted()
        .joinToString("\n")

    /**
     * Case and spacing are ignored, so " YES " counts, but any other text, including a missing
     * cell, means false.
     */
    val isSubscription: Boolean get() = (this.dict[ExcelHeader.Subscription] ?: "")
        .trim()
        .lowercase(Locale.getDefault()) == "yes"

    val date: LocalDate
        get() {
            return try {
                val dateString = this.dict[ExcelHeader.Date] ?: ""
                // MM and dd need two digits, so "03/05/2021" parses while "3/5/2021" or an empty
                // cell falls back to today's date.
                val formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy")
                LocalDate.parse(dateString, formatter)
            } catch (e: DateTimeParseException) {
                LocalDate.now()
            }
        }

    val website: Uri
        get() {
            // A blank or missing website falls back to a fixed default address.
            val website = (this.dict[ExcelHeader.RecipeWebsite] ?: "").trim()
            return when {
                website.isNotBlank() -> Uri.parse(website)
                else -> Uri.parse("https://www.film-settings.example")
            }
        }
}

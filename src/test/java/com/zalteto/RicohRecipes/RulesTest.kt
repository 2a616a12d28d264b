/*
 * Checks the data rules the screens rest on by calling RecipeDataObserver, RecipeFilter and Recipe
 * directly, plus one render of FiltersViewPreview inside MainActivity. The sample sheet is parsed
 * once per test instance. Tests that query getRecipesAll first set the observer's shared recipes
 * and favorites, since it takes no list and reads those.
 */
package com.zalteto.RicohRecipes

import android.content.Context
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isSelected
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.time.LocalDate

/** The preview, then the rules that the features rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The !! turns a rejected sample into a failure of every test here, since each instance builds
     * this field.
     */
    private val sheet = RecipeDataObserver.onStringData(File("stubs/sheethost/Ricoh+Recipes.json").readText())!!

    private fun recipe(vararg cells: Pair<ExcelHeader, String>) = Recipe(mapOf(*cells))

    private fun names(sort: RecipeDataObserver.RecipeSort = RecipeDataObserver.RecipeSort.aToZ, filter: RecipeFilter) =
        RecipeDataObserver.getRecipesAll(sort, filter).map { it.recipe }

    @Test
    fun previewRendersFiltersViewWithAllSelected() {
        // setContent swaps MainActivity's screen for the preview alone, which the empty compose
        // rule then inspects.
        ActivityScenario.launch(MainActivity::class.java).onActivity { it.setContent { FiltersViewPreview() } }
        rule.onAllNodesWithText("All").assertCountEquals(3)
        rule.onAllNodes(isSelected()).assertCountEquals(3)
    }

    @Test
    fun filtersCountOnlyTheFirstValueAndEffectsMatchImageSetting() {
        RecipeDataObserver.recipes.value = RecipeDataObserver.onSheetData(sheet)
        RecipeDataObserver.favorites.value = emptySet()
        // Only each list's first value counts, so these filters match as GR, Vivid and B&W alone.
        assertEquals(listOf("Vivid Summer"), names(filter = RecipeFilter(cameras = listOf("GR", "GR III"))))
        assertEquals(listOf("Vivid Summer"), names(filter = RecipeFilter(effects = listOf("Vivid", "Retro"))))
        assertEquals(listOf("Tri-X"), names(filter = RecipeFilter(colorOrBW = listOf("B&W", "Color"))))
        // Effects come back sorted by name, and each camera has its own set.
        assertEquals(listOf("Hard Monotone", "Retro", "Standard", "Vivid"), RecipeDataObserver.getEffects("GR II"))
        assertEquals(listOf("Hard Monotone", "Positive Film"), RecipeDataObserver.getEffects("GR III"))
    }

    @Test
    fun displayStringShowsFirstValuesUppercased() {
        assertEquals("All", RecipeFilter(groupByCollection = true, cameras = emptyList()).displayString)
        // First values only, uppercased and joined by a comma: gr iii becomes GR III, and GR is
        // dropped.
        assertEquals("GR III, B&W", RecipeFilter(cameras = listOf("gr iii", "GR"), colorOrBW = listOf("B&W")).displayString)
    }

    @Test
    fun recipeFallsBackForOrderDateAndWebsite() {
        // GR IIIx is not read as GR III, while a list naming GR III gives GRIII.
        assertEquals(OrderType.GRIII, recipe(ExcelHeader.Camera to "GR II, GR III").orderType)
        assertEquals(OrderType.GRGRII, recipe(ExcelHeader.Camera to "GR IIIx").orderType)
        assertEquals(LocalDate.of(2021, 3, 15), recipe(ExcelHeader.Date to "03/15/2021").date)
        // A date that is not month/day/year falls back to today.
        assertEquals(LocalDate.now(), recipe(ExcelHeader.Date to "2021-03-15").date)
        assertEquals(Uri.parse("https://www.film-settings.example"), recipe(ExcelHeader.RecipeWebsite to " ").website)
    }

    @Test
    fun cachedFilterRoundTripsAndEmptyReadsAsNone() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // An empty effects list is stored but reads back as null, the same as no choice.
        RecipeDataObserver.cacheFilter(RecipeFilter(cameras = listOf("GR"), effects = emptyList()), context)
        val cached = RecipeDataObserver.getCachedFilter(context)
        assertEquals(listOf("GR"), cached.cameras)
        assertNull(cached.effects)
        assertNull(cached.colorOrBW)
    }

    @Test
    fun onStringDataRejectsOtherShapes() {
        // Rejected: not JSON, an empty array, an object without data, and data that is not inside
        // an array.
        for (text in listOf("<html>", "[]", "[{\"rows\": []}]", "{\"data\": []}")) {
            assertNull(text, RecipeDataObserver.onStringData(text))
        }
    }

    @Test
    fun onSheetDataReadsColumnsByHeaderAndOrdersNewestFirst() {
        // The first row names the columns, so their order does not matter; row c, with a blank
        // name and a missing cell, is dropped, and null or missing cells read as empty strings.
        val recipes = RecipeDataObserver.onSheetData(JSONArray("""[
            ["Date", "Recipe ID", "Recipe", "Hue"],
            ["01/01/2020", "a", "Old", null],
            ["01/01/2022", "b", "New", "+1"],
            ["01/01/2021", "c", " "]]"""))
        assertEquals(listOf("New", "Old"), recipes.map { it.recipe })
        assertEquals(listOf("+1", ""), recipes.map { it.dict[ExcelHeader.Hue] })
        assertEquals("", recipes[0].dict[ExcelHeader.Camera])
    }
}

/*
 * Drives the whole app by taps under Robolectric, starting MainActivity after reset has pointed
 * the sheet host at the sample folder and cleared the billing store and the observers' values. The
 * observers hold state outside any activity, so reset must run before each test, and launch must
 * wait for recipes before the screen is read. Checks read the semantics tree as lists of texts,
 * alongside the cache file, Robolectric's toasts and its started intents.
 */
package com.zalteto.RicohRecipes

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.revenuecat.purchases.Purchases
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import sheethost.SheetHost
import java.io.File

/** Each feature, started from MainActivity against the stand-ins and reached by tapping. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class AppTest {
    /**
     * Attaches to whatever activity ActivityScenario starts instead of hosting content itself, so
     * the tests reach the real MainActivity.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Where the app keeps the last good sheet; tests compare it byte for byte with the sample to
     * see whether a load overwrote it.
     */
    private val cache get() = File(context.filesDir, "Ricoh+Recipes.json")
    private val sample = File("stubs/sheethost/Ricoh+Recipes.json")

    @Before
    fun reset() {
        // install returns at once when the port property is already set, so only the first test in
        // the JVM starts the server and the URL handler.
        SheetHost.install()
        // Undoes any temp folder an earlier test's serve left, because the folder lives in a
        // system property that outlasts the test.
        SheetHost.folder = sample.parentFile!!
        // Clears the offering, the active entitlements and the sync count, which the store keeps
        // in its companion between tests.
        Purchases.sellForTest(null)
        // Emptying the recipes makes launch's wait depend on this run's load rather than on a
        // previous test's list.
        RecipeDataObserver.recipes.value = emptyList()
        SubscriptionObserver.priceString.value = ""
    }

    private var scenario: ActivityScenario<MainActivity>? = null

    /** Starts the app anew, as its users do, and waits for the recipes. */
    private fun launch() {
        // Closing the previous activity first makes a second launch behave like a fresh start of
        // the app, which the tests use to check what persists.
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        await { !RecipeDataObserver.recipes.value.isNullOrEmpty() }
    }

    /** Lets the main looper run the sheet host's answers until [done]. */
    private fun await(done: () -> Boolean) {
        // 200 rounds of a 50 ms sleep plus idle waits give a load about ten seconds before the
        // test fails; the sleep lets the local server's thread answer in the meantime.
        repeat(200) {
            rule.waitForIdle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** The texts on screen, top to bottom, the top bar's last. */
    private fun texts() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    private fun rows() = texts().filter { it in setOf("Kodachrome", "Night Street", "Tri-X", "Vivid Summer") }

    /** The settings or back button (left) or the sort button (right) in the top bar. */
    private fun topBarButton(left: Boolean): SemanticsNodeInteraction {
        // The top-bar icon buttons are the clickable nodes with an empty content description.
        val buttons = rule.onAllNodes(hasClickAction() and hasContentDescription(""))
        val nodes = buttons.fetchSemanticsNodes()
        // Keeps the nodes whose top lies above 56 root pixels, then picks the leftmost or, by
        // negating left, the rightmost: with lefts 0 and 304, left = true gives 0, and false
        // compares -0 with -304 and gives 304.
        return buttons[nodes.indices.filter { nodes[it].boundsInRoot.top < 56f }
            .minBy { nodes[it].boundsInRoot.left * if (left) 1 else -1 }]
    }

    /** Points the sheet host at a folder serving [body] as the sheet, or nothing. */
    private fun serve(body: String?) {
        // A fresh empty folder on each call, so no file from an earlier serve is left; with null
        // nothing is written and the host answers 404.
        SheetHost.folder = kotlin.io.path.createTempDirectory().toFile()
        body?.let { File(SheetHost.folder, "Ricoh+Recipes.json").writeText(it) }
    }

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Takes the next activity start that Robolectric recorded and requires it to be a VIEW intent,
     * as a link or a guide would open.
     */
    private fun viewed(): Intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        .nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }

    /** From the Recipes screen through Settings to the patron screen, and Become a Patron there. */
    private fun buyPatron(price: String) {
        topBarButton(left = true).performClick()
        tap("Become a Ricoh Recipes Patron")
        rule.onNodeWithText("$price/year").assertExists()
        tap("Become a Patron")
    }

    @Test
    fun startShowsRecipesScreen() {
        launch()
        val t = texts()
        assertEquals("Recipes", t.last())
        assertEquals(listOf("FILTER", "All"), t.take(2))
        assertEquals(listOf("Kodachrome", "Night Street", "Tri-X", "Vivid Summer"), rows())
        topBarButton(left = false).performClick()
        rule.onNodeWithText("Z-A").assertExists()
    }

    @Test
    fun loadsFromSheetHostCachesAndKeepsCacheOnBadResponses() {
        launch()
        // The stored list keeps the order onSheetData gives, unlike the alphabetical rows on
        // screen.
        assertEquals(listOf("Night Street", "Kodachrome", "Tri-X", "Vivid Summer"),
            RecipeDataObserver.recipes.value!!.map { it.recipe })
        assertEquals(sample.readText(), cache.readText())

        // The next start shows the cache while the host fails, then answers badly.
        for (body in listOf(null, "[{\"rows\": []}]", "[{\"data\": []}]", "[{\"data\": [1]}]")) {
            serve(body)
            RecipeDataObserver.recipes.value = emptyList()
            launch()
            // launch already returned on the cached list; the pause gives the failed or bad fetch
            // time to finish, so an overwrite would show in the checks below.
            Thread.sleep(500)
            assertEquals(4, rows().size)
            assertEquals(sample.readText(), cache.readText())
        }
    }

    @Test
    fun browseGroupsByCollection() {
        launch()
        tap("FILTER")
        tap("Sort by Collection")
        topBarButton(left = true).performClick()
        assertEquals(listOf("Film", "Kodachrome", "Tri-X", "Street", "Night Street", "Vivid Summer"),
            texts().filter { it != "FILTER" && it != "All" && it != "Recipes" })
        // The default merged tree joins a row's text with its icon's empty description, so this
        // tells which rows show the icon.
        rule.onNode(hasText("Vivid Summer") and hasContentDescription("")).assertExists()
        rule.onNode(hasText("Kodachrome") and hasContentDescription("")).assertDoesNotExist()
    }

    @Test
    fun sortsAToZAndZToAWithFavoritesFirst() {
        // Favorites through the observer directly, without the Patron check that the Favorite
        // button makes; Night Street then leads in both orders.
        RecipeDataObserver.toggleFavorites("4", context)
        launch()
        assertEquals(listOf("Night Street", "Kodachrome", "Tri-X", "Vivid Summer"), rows())
        topBarButton(left = false).performClick()
        tap("Z-A")
        assertEquals(listOf("Night Street", "Vivid Summer", "Tri-X", "Kodachrome"), rows())
        topBarButton(left = false).performClick()
        tap("A-Z")
        assertEquals(listOf("Night Street", "Kodachrome", "Tri-X", "Vivid Summer"), rows())
    }

    @Test
    fun filtersByCameraEffectAndColorAndRestoresTheChoice() {
        launch()
        tap("FILTER")
        tap("GR II")
        // Choosing GR II limits the effect choices to that camera's effects, so Positive Film, a
        // GR III effect, is absent.
        assertTrue(texts().containsAll(listOf("Standard", "Vivid", "Hard Monotone", "Retro")))
        assertFalse(texts().contains("Positive Film"))
        tap("Retro")
        topBarButton(left = true).performClick()
        assertEquals(listOf("Night Street"), rows())
        rule.onNodeWithText("GR II, RETRO").assertExists()
        tap("FILTER")
        tap("B&W")
        topBarButton(left = true).performClick()
        assertEquals(listOf("Tri-X"), rows())
        launch()
        rule.onNodeWithText("GR II, B&W").assertExists()
        assertEquals(listOf("Tri-X"), rows())
    }

    @Test
    fun recipeDetailShowsRecipeInOrderAndOpensGuide() {
        launch()
        tap("Kodachrome")
        val t = texts()
        assertEquals("Kodachrome", t.last())
        assertEquals(listOf("SAMPLES", "RECIPE", "Effect", "Positive Film", "Saturation", "+2", "Hue", "-1",
            "High/Low Key", "0", "Contrast", "+1", "Clarity", "+1", "ISO", "Auto", "CAMERAS", "GR III", "VIEW GUIDE"),
            t.take(19))
        tap("VIEW GUIDE")
        assertEquals("https://data.example/guides/kodachrome", viewed().dataString)
        topBarButton(left = true).performClick()
        tap("Vivid Summer")
        rule.onNodeWithText("This is a bonus recipe").assertExists()
        rule.onNodeWithText("RECIPE").assertDoesNotExist()
    }

    @Test
    fun notesAreKeptPerRecipe() {
        launch()
        tap("Kodachrome")
        rule.onNode(hasSetTextAction()).performTextInput("soft light")
        topBarButton(left = true).performClick()
        tap("Tri-X")
        rule.onNode(hasSetTextAction()).assert(hasText(""))
        topBarButton(left = true).performClick()
        tap("Kodachrome")
        rule.onNode(hasSetTextAction()).assert(hasText("soft light"))
    }

    @Test
    fun favoritesArePatronOnlyFirstInListAndKept() {
        launch()
        tap("Tri-X")
        rule.onNodeWithContentDescription("Favorite").performClick()
        assertEquals("Become a Patron to unlock favoriting and other advanced features.", ShadowToast.getTextOfLatestToast())
        topBarButton(left = true).performClick()
        Purchases.sellForTest("$4.99")
        // Selling after launch leaves the Patron screen's price empty, which buyPatron("") checks.
        buyPatron("")
        rule.onNodeWithText("You are a Ricoh Recipes Patron").assertExists()
        topBarButton(left = true).performClick()
        tap("Tri-X")
        rule.onNodeWithContentDescription("Favorite").performClick()
        rule.waitForIdle()
        assertEquals(setOf("2"), RecipeDataObserver.favorites.value)
        topBarButton(left = true).performClick()
        assertEquals(listOf("Tri-X", "Kodachrome", "Night Street", "Vivid Summer"), rows())
        rule.onNode(hasText("Tri-X") and hasContentDescription("")).assertExists()
        launch()
        assertEquals(listOf("Tri-X", "Kodachrome", "Night Street", "Vivid Summer"), rows())
    }

    @Test
    fun settingsRefreshesAndOpensLinks() {
        launch()
        topBarButton(left = true).performClick()
        serve(sample.readText().replace("Tri-X", "Tri-X Push"))
        tap("Refresh Recipes")
        // The toast comes at once, but the new sheet arrives later, so the test waits for the
        // renamed recipe.
        assertEquals("Refreshed recipes", ShadowToast.getTextOfLatestToast())
        await { RecipeDataObserver.recipes.value!!.any { it.recipe == "Tri-X Push" } }
        tap("Instagram")
        assertEquals("https://www.instagram.com/example/", viewed().dataString)
    }

    @Test
    fun backArrowReturnsAndRecipesHasNone() {
        launch()
        // On Recipes the left button opens Settings, and on Settings it goes back, so three
        // presses alternate between the screens.
        topBarButton(left = true).performClick()
        assertEquals("Settings", texts().last())
        topBarButton(left = true).performClick()
        assertEquals("Recipes", texts().last())
        topBarButton(left = true).performClick()
        assertEquals("Settings", texts().last())
    }

    @Test
    fun patronScreenStaysUnpaidUntilATestSellsAndRestoreSyncsOnce() {
        launch()
        assertEquals(1, Purchases.syncs)
        // With no offering, buying completes nothing: the app stays on the Patron screen and
        // isPatron is false.
        buyPatron("")
        assertFalse(SubscriptionObserver.isPatron.value!!)
        assertEquals("Patron", texts().last())
        tap("Restore Purchase")
        assertEquals("Settings", texts().last())

        Purchases.sellForTest("$4.99")
        launch()
        assertEquals(0, Purchases.syncs)
        buyPatron("$4.99")
        assertEquals("Settings", texts().last())
        assertTrue(SubscriptionObserver.isPatron.value!!)
    }
}

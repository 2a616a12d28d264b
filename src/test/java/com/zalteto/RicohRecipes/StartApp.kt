/*
 * Runs the app once against the local sheet host to look at, not to check: it asserts nothing and
 * fails only if no recipes arrive within 20 seconds or the capture fails.
 */
package com.zalteto.RicohRecipes

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import sheethost.SheetHost
import java.io.File

/**
 * The app's start (`mvn test -Dtest=StartApp`): launches MainActivity while the sheet host stand-in
 * serves its sample sheet, waits for the recipes, prints the screen's texts and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        SheetHost.install()
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(20_000) { !RecipeDataObserver.recipes.value.isNullOrEmpty() }
        val text = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        // Unmerged, so every label prints on its own line.
        rule.onAllNodes(text, true).fetchSemanticsNodes()
            .forEach { node -> node.config[SemanticsProperties.Text].forEach { println(it.text) } }
        // Under target, relative to the working directory; mkdirs makes the folder on the first
        // run.
        val out = File("target/screenshots/recipes.png").apply { parentFile.mkdirs() }
        // captureToImage draws real pixels only under the NATIVE graphics mode set on the class;
        // PNG ignores the quality of 100.
        rule.onRoot().captureToImage().asAndroidBitmap().let { bmp ->
            out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("screenshot -> $out")
    }
}

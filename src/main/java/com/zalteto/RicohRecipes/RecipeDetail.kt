/*
 * Compose screen for one recipe, built as a single LazyColumn: a strip of sample photos, the
 * recipe's settings, the camera list, a button that opens the recipe's web page, and a personal
 * note. The settings are replaced by a patron block when the recipe is for subscribers and the
 * user is not a patron. RecipeDataRow and SmallHeader give every row and header the same monospace
 * style, and footer adds space at the bottom. The note is read from shared preferences when the
 * screen is first composed and written back on every edit.
 */
package com.zalteto.RicohRecipes

import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun RecipeDetail(recipe: Recipe, activity: MainActivity) {
    val  listState: LazyListState = rememberLazyListState()
    val ctx = LocalContext.current
    val preferences = ctx.getSharedPreferences("Default", MODE_PRIVATE)
    // Each recipe gets its own preferences entry, so a recipeID of 12 stores its note under
    // "RecipeNote12".
    val key = "RecipeNote" + recipe.recipeID
    // remember keeps the loaded note across recompositions, so preferences are read only the first
    // time. A missing entry becomes an empty string.
    var note = remember { mutableStateOf(preferences.getString(key, "") ?: "") }
    // isPatron counts as false until the LiveData emits, so a subscription recipe shows the patron
    // block until then.
    val isPatron by SubscriptionObserver.isPatron.observeAsState(false)

    LazyColumn(state = listState) {
        item {
            RecipeImagesRow(recipe = recipe)
        }
        item {
            // The settings are visible to patrons, and to anyone when the recipe is not a
            // subscription one.
            if (isPatron || !recipe.isSubscription) {
                Box(modifier = Modifier
                    .padding(vertical = 18.dp)
                    .padding(start = 16.dp)) {
                    Row(verticalAlignment = Alignment.Top) {
                        SmallHeader(text = "RECIPE")
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
                Column {
                    // The recipe's orderType picks the order of the headers. Headers with a
                    // missing or empty value are skipped, so only filled-in settings get a row.
                    for (header in ExcelHeader.Recipe.order(recipe.orderType)) {
                        if ((recipe.dict[header] ?: "").length > 0) {
                            RecipeDataRow(
                                name = header.key,
                                value = recipe.dict[header] ?: ""
                            )
                        }
                    }
                }
                // RecipeDataRow only draws a divider above itself, so this one closes off the last
                // settings row.
                Divider(modifier = Modifier.padding(horizontal = 16.dp))
            } else {
                PatronBlocks(true)
            }
        }
        item {
            Column(modifier = Modifier.padding(top = 48.dp)) {
                // Top alignment keeps the CAMERAS label level with the first line when the camera
                // list runs over several lines.
                RecipeDataRow(name = "CAMERAS",
                    value = recipe.cameraLines,
                    verticalAlignment = Alignment.Top)
                Divider(modifier = Modifier.padding(horizontal = 16.dp))
            }
        }
        item {
            OutlinedButton(
                onClick = {
                    // open the recipe's web page
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = recipe.website
                    ContextCompat.startActivity(activity, intent, Bundle())
                },
                modifier = Modifier
                    .padding(vertical = 36.dp)
                    .padding(start = 16.dp)
            ) {
                Text(text = "VIEW GUIDE")
            }
        }

        item { notesHeader() }

        item {
            // Every keystroke updates the state and saves the whole text. apply writes
            // asynchronously, so typing is not blocked by disk writes.
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it
                    val editor = preferences.edit()
                    editor.putString(key, it)
                    editor.apply()
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            )
        }
        item {
            footer()
        }
    }
}

@Composable
fun RecipeImagesRow(recipe: Recipe) {
    Column(modifier = Modifier.padding(vertical = 18.dp)) {
        //title
        Row(modifier = Modifier.padding(start = 16.dp).padding(bottom = 8.dp)) {
            SmallHeader(text = "SAMPLES")
            Spacer(modifier = Modifier.weight(1.0f))
        }
        val urls = recipe.photographURLS
        LazyRow{
            items(urls.size) { i ->
                val url = urls[i]
                // isFirst and isLast compare URLs by value, so a URL that appears more than once
                // gets the outer padding wherever it appears.
                val isFirst = recipe.photographURLS.firstOrNull() == url
                val isLast = recipe.photographURLS.lastOrNull() == url
                // The first image gets 16dp on its left and the others 8dp, which leaves 8dp
                // between images. Only the last image gets 16dp on its right.
                Box(modifier = Modifier
                    .padding(start = if (isFirst) 16.dp else 8.dp)
                    .padding(end = if (isLast) 16.dp else 0.dp)) {
                    GlideImage(
                        imageModel = url,
                        modifier = Modifier.size(300.dp, 200.dp),
                        contentScale = ContentScale.FillWidth
                    )
                }
            }
        }
    }
}

@Composable
fun RecipeDataRow(name: String, value: String, verticalAlignment: Alignment.Vertical = Alignment.CenterVertically) {
    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        // Each row draws its divider above itself, so stacked rows end up separated by single
        // lines.
        Divider()
        Row(modifier = Modifier.padding(vertical = 10.dp),
            verticalAlignment = verticalAlignment
        ) {
            SmallHeader(text = name)
            // The weighted spacer pushes the value to the right edge, and TextAlign.End keeps a
            // wrapped value right-aligned.
            Spacer(modifier = Modifier.weight(1f))
            Text(value, style = MaterialTheme.typography.body1.merge(
                TextStyle(
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.End
                )
            ))
        }
    }
}

@Composable
fun SmallHeader(text: String) {
    // merge keeps the theme's caption size and replaces only the colour and font family.
    Text(text = text, style = MaterialTheme.typography.caption.merge(
        TextStyle(
            color = Color.Gray,
            fontFamily = FontFamily.Monospace,
        )
    ))
}

@Composable
fun notesHeader() {
    Box(modifier = Modifier
        .padding(vertical = 18.dp)
        .padding(start = 16.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            SmallHeader(text = "NOTES")
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

@Composable
fun footer() {
    // Blank space so the notes field does not sit against the bottom of the list.
    Spacer(modifier = Modifier.size(48.dp))
}

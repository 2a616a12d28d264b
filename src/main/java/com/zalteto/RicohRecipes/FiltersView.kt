/*
 * Renders a scrollable filter panel that reads from and writes to a shared
 * MutableState<RecipeFilter>. FiltersView puts every section inside one LazyColumn item, and each
 * tap builds a changed copy of the current filter and passes it to onUpdatedFilter, which replaces
 * the state and hands the copy to RecipeDataObserver.cacheFilter. The state write causes
 * recomposition, which redraws the switch and radio states. The camera and effect options come
 * from RecipeDataObserver, and the effect list depends on the selected camera. FilterRadioRow and
 * FilterSubtitleRow give the options and headings the same padding and layout.
 */
package com.zalteto.RicohRecipes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
fun FiltersView(filter: MutableState<RecipeFilter>) {

    val context = LocalContext.current

    // Every control goes through this one function, so the state and the cached filter are always
    // updated together with the same object.
    val onUpdatedFilter = fun(newFilter: RecipeFilter) {
        filter.value = newFilter
        RecipeDataObserver.cacheFilter(newFilter, context)
    }

    // Only the first selected camera decides the effect list. A null or empty camera list makes
    // firstOrNull return null, which lists all unique effects. For example, cameras = ["X"] lists
    // getEffects("X").
    val effects = when(val camera = filter.value.cameras?.firstOrNull()) {
        null -> RecipeDataObserver.getUniqueEffects()
        else -> RecipeDataObserver.getEffects(camera)
    }

    LazyColumn() {

        item {
            Column(modifier = Modifier.padding(vertical = 20.dp)) {

                FilterSubtitleRow("Display")

                // The row's click handler and the Switch's onCheckedChange both invert
                // groupByCollection, so tapping the label and tapping the switch have the same
                // effect.
                Box(
                    modifier = Modifier.clickable(
                        onClick = {
                            onUpdatedFilter(filter.value.copy(
                                groupByCollection = !filter.value.groupByCollection
                            ))
                        }
                    )
                    ) {
                    Row(
                        modifier = Modifier
                            .padding(vertical = 8.dp)
                            .padding(horizontal = 20.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Switch(checked = filter.value.groupByCollection, onCheckedChange = {
                            onUpdatedFilter(filter.value.copy(
                                groupByCollection = !filter.value.groupByCollection
                            ))
                        })
                        Text("Sort by Collection", modifier = Modifier.padding(start = 10.dp))
                        // The weighted spacer takes up the leftover width, which keeps the switch
                        // and label at the start of the row.
                        Spacer(Modifier.weight(1f))
                    }
                }

                Divider(modifier = Modifier.padding(vertical = 8.dp).alpha(0f)) // hidden divider to create space

                FilterSubtitleRow("By Camera")

                // "All" shows as selected for both null and empty camera lists, and tapping it
                // stores null.
                FilterRadioRow("All", filter.value.cameras.isNullOrEmpty(), onClick = {
                    onUpdatedFilter(filter.value.copy(
                        cameras = null
                    ))
                })

                // Picking a camera replaces the list with that single camera and resets effects to
                // null, because the effect rows below are rebuilt from the chosen camera.
                for(camera in RecipeDataObserver.getUniqueCameras()) {
                    FilterRadioRow(
                        camera,
                        (filter.value.cameras ?: emptyList<String>()).contains(camera),
                        onClick = {
                            onUpdatedFilter(filter.value.copy(
                                cameras = mutableListOf(camera),
                                effects = null
                            ))
                        })
                }

                Divider(modifier = Modifier.padding(vertical = 8.dp).alpha(0f)) // hidden divider to create space

                FilterSubtitleRow("By Effect")

                FilterRadioRow("All", filter.value.effects.isNullOrEmpty(), onClick = {
                    onUpdatedFilter(filter.value.copy(
                        effects = null
                    ))
                })
                
                // Picking an effect clears colorOrBW, and picking Color or B&W clears effects. So
                // after either tap, at most one of the two filters holds a value.
                for(effect in effects) {
                    FilterRadioRow(
                        effect,
                        (filter.value.effects ?: emptyList<String>()).contains(effect),
                        onClick = {
                            onUpdatedFilter(filter.value.copy(
                                effects = mutableListOf(effect),
                                colorOrBW = null
                            ))
                        })
                }

                Divider(modifier = Modifier.padding(vertical = 8.dp).alpha(0f)) // hidden divider to create space

                FilterSubtitleRow("By Color or B&W")

                FilterRadioRow("All", filter.value.colorOrBW.isNullOrEmpty(), onClick = {
                    onUpdatedFilter(filter.value.copy(
                        colorOrBW = null
                    ))
                })

                // The two options are fixed strings, and the selected state comes from exact
                // string matching against the stored list.
                for(colorOrBW in arrayOf("Color", "B&W")) {
                    FilterRadioRow(
                        colorOrBW,
                        (filter.value.colorOrBW ?: emptyList()).contains(colorOrBW),
                        onClick = {
                            onUpdatedFilter(filter.value.copy(
                                effects = null,
                                colorOrBW = mutableListOf(colorOrBW)
                            ))
                        })
                }
            }
        }
    }
}

@Composable
fun FilterRadioRow(text: String, selected: Boolean, onClick: () -> Unit) {
    // The Box click and the RadioButton both call the same onClick, so the whole row acts as one
    // option.
    Box(modifier = Modifier.clickable(onClick = { onClick() })) {
        Row(
            modifier = Modifier
                .padding(vertical = 8.dp)
                .padding(horizontal = 20.dp),
            verticalAlignment = Alignment.Top
        ) {
            RadioButton(selected = selected, onClick = onClick)
            Text(text, modifier = Modifier.padding(start = 10.dp))
            Spacer(Modifier.weight(1f))
        }
    }
}

@Composable
fun FilterSubtitleRow(text: String) {
    Row(
        modifier = Modifier
            .padding(vertical = 8.dp)
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The heading uses body2 with its weight overridden to Medium, and every other body2
        // setting is kept.
        Text(text,
            style = MaterialTheme.typography.body2.merge(
                TextStyle(fontWeight = FontWeight.Medium)
            )
        )
        Spacer(Modifier.weight(1f))
    }
}

@Preview
@Composable
fun FiltersViewPreview() {

    // remember keeps a single state across preview recompositions, so toggles in an interactive
    // preview start from a default RecipeFilter and then persist.
    val recipeFilter = remember { mutableStateOf(RecipeFilter()) }

    Box(modifier = Modifier.background(Color.White)) {
        // The white background makes the panel visible in the preview, which otherwise has no
        // surface behind it.
        FiltersView(filter = recipeFilter)
    }

}

/*
 * Builds the app's settings screen as one scrolling list. A top row depends on the patron state
 * observed from SubscriptionObserver: patrons see a static thank-you row, and everyone else gets a
 * row that navigates to the patron route. Below it come a recipe refresh action, rows that open
 * web pages, and a plain credit line. Every tappable row is drawn by BasicButtonRow and takes its
 * tap action as a lambda. Link rows pass the composition's Context to openURL, which starts an
 * external view intent.
 */
package com.zalteto.RicohRecipes

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Camera
import androidx.compose.material.icons.outlined.Cached
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Launch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavController

@Composable
fun Settings(navController: NavController, activity: MainActivity) {
    // The LiveData is collected as Compose state, so the screen recomposes whenever the patron
    // flag changes. The initial false means the non-patron row shows until the LiveData holds a
    // value.
    val isPatron by SubscriptionObserver.isPatron.observeAsState(false)

    // The Context is read here, during composition, because the click lambdas below run outside
    // composition, where composition locals such as LocalContext cannot be read.
    val context = LocalContext.current

    // Two items: the first holds only the patron-dependent row, and the second holds everything
    // else in one Column.
    LazyColumn {
        item {
            // Patrons see the thank-you row; others get a row that opens the patron screen.
            if (isPatron) {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Filled.Camera,
                        contentDescription = "",
                        modifier = Modifier.padding(end = 8.dp)
                    )
                    Column(
                        modifier =
                        Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text("You are a Ricoh Recipes Patron")
                        Text(
                            "Thank you for supporting Ricoh Recipes!",
                            style = MaterialTheme.typography.subtitle2.merge(
                                TextStyle(
                                    color = Color.Gray,
                                    textAlign = TextAlign.Center
                                )
                            )
                        )
                    }
                    // The weighted spacer takes all the leftover width, so the icon and texts stay
                    // packed at the start edge instead of being spread by SpaceBetween.
                    Spacer(Modifier.weight(1f))
                }
            } else {
                // The route string must match a destination in the NavController's graph, because
                // navigate throws IllegalArgumentException for an unknown route.
                BasicButtonRow(
                    "Become a Ricoh Recipes Patron",
                    Icons.Filled.Camera,
                    { navController.navigate("patron") }
                )
            }
        }
        item {
            Column(
                modifier =
                Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Divider(modifier = Modifier.padding(horizontal = 16.dp))
                BasicButtonRow(
                    "Refresh Recipes",
                    Icons.Outlined.Cached,
                    {
                        // The toast appears as soon as the row is tapped, before the fetch call is
                        // made. It does not wait for or reflect the fetch's result.
                        Toast.makeText(context, "Refreshed recipes", Toast.LENGTH_SHORT).show()
                        // The activity passed into Settings is handed on to the observer. The
                        // fetch therefore runs against that activity rather than against the
                        // LocalContext value used for the toast.
                        RecipeDataObserver.fetchRecipes(activity)
                    }
                )
                Divider(modifier = Modifier.padding(horizontal = 16.dp))
                BasicButtonRow(
                    "recipes.example",
                    Icons.Outlined.Launch,
                    { openURL("https://www.recipes.example", context) }
                )
                BasicButtonRow(
                    "Instagram",
                    Icons.Outlined.Launch,
                    { openURL("https://www.instagram.com/example/", context) }
                )
                Divider(modifier = Modifier.padding(horizontal = 16.dp))
                BasicButtonRow(
                    "How to Add Recipes to Your Camera",
                    Icons.Outlined.HelpOutline,
                    {
                        openURL(
                            "https://recipes.example/2021/08/30/how-to-add-recipes-to-your-ricoh-gr-camera/",
                            context
                        )
                    }
                )
                Divider(modifier = Modifier.padding(horizontal = 16.dp))
                BasicButtonRow(
                    "Terms of Use",
                    Icons.Outlined.Launch,
                    { openURL("https://recipes.example/ricoh-recipes-app/", context) }
                )
                BasicButtonRow(
                    "Privacy Policy",
                    Icons.Outlined.Launch,
                    { openURL("https://recipes.example/ricoh-recipes-app/", context) }
                )
                Divider(modifier = Modifier.padding(horizontal = 16.dp))
                // Unlike BasicButtonRow, this Box has no clickable modifier, so the credit line
                // draws with the same padding but does not respond to taps.
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopStart
                ) {
                    Row(
                        modifier =
                        Modifier
                            .padding(horizontal = 16.dp)
                            .padding(vertical = 16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            "Created by Alex Example",
                            style = TextStyle(color = Color.Gray)
                        )
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/**
 * The URL string is parsed into the intent's data with ACTION_VIEW, and the system picks an app
 * that can view it. An empty Bundle is passed as the start options. If no installed app can handle
 * the intent, startActivity throws ActivityNotFoundException, and nothing here catches it.
 */
fun openURL(string: String, activity: Context) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(string)
    ContextCompat.startActivity(activity, intent, Bundle())
}

/**
 * Draws the shared settings row: an icon, then a text label, both left-aligned. The action lambda
 * runs when the row is tapped.
 */
@Composable
fun BasicButtonRow(text: String, icon: ImageVector, action: () -> Unit) {
    // The clickable modifier sits on the outer Box, outside the Row's padding, so taps on the
    // padded margin also trigger the action and the ripple covers the full row.
    Box(
        modifier = Modifier.clickable(onClick = action),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier =
            Modifier
                .padding(horizontal = 16.dp)
                .padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                icon,
                contentDescription = "",
                modifier = Modifier.padding(end = 8.dp)
            )
            Text(text)
            // The same weighted-spacer layout as the patron row keeps the icon and label at the
            // start edge whatever the label's length.
            Spacer(Modifier.weight(1f))
        }
    }
}

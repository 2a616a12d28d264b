/*
 * Draws the patron subscription pitch as Compose UI. PatronView wraps PatronBlocks in a single
 * LazyColumn item so the content can scroll. PatronBlocks lays out an optional bonus-recipe notice
 * above a card with the yearly price, feature blurbs and buttons. The price comes from
 * SubscriptionObserver.priceString, observed as Compose state so the card recomposes when it
 * changes. Purchase and restore go to SubscriptionObserver with a callback that pops the given
 * NavController's back stack; with no controller that callback does nothing, so the same UI can
 * also be shown without navigation.
 */
package com.zalteto.RicohRecipes

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Camera
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/**
 * Puts PatronBlocks in a one-item LazyColumn so the tall card can scroll on short screens.
 * showBonusRecipeRow keeps its default of false here, so this entry point never shows the bonus
 * notice.
 */
@Composable
fun PatronView(navControllerForPop: NavController? = null) {

    LazyColumn() {
        item {
            PatronBlocks(navControllerForPop = navControllerForPop)
        }
    }
}

/**
 * showBonusRecipeRow adds the bonus-recipe notice above the card. navControllerForPop, when
 * non-null, is popped by the callbacks handed to the purchase and restore calls.
 */
@Composable
fun PatronBlocks(
    showBonusRecipeRow: Boolean = false,
    navControllerForPop: NavController? = null
) {
    // Read here during composition because the click lambdas below run outside it and cannot read
    // LocalContext.current themselves.
    val context = LocalContext.current

    // Until the LiveData emits, the State holds the initial value given here. The price Text reads
    // .value, so each new emission recomposes it.
    val price = SubscriptionObserver.priceString.observeAsState(initial = "")

    Column(
        Modifier
            .padding(vertical = 16.dp)
            .wrapContentSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Drawn only when the caller flags the content as bonus; the main card below is drawn in
        // every case.
        if (showBonusRecipeRow) {
            // Dark theme uses alpha 0.1 and light theme 0.5, so the gray tint stays faint on dark
            // backgrounds. clip comes before background so the fill takes the rounded shape.
            Box(
                modifier = Modifier
                    .padding(16.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(
                        Color.LightGray
                            .copy(alpha = if (isSystemInDarkTheme()) 0.1f else 0.5f)
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "This is a bonus recipe",
                        style = MaterialTheme.typography.h6.merge(
                            TextStyle(
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                        )
                    )
                    Text(
                        text = "Ricoh Recipes is a free app that offers advanced functionality and access to bonus recipes for Patrons.",
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .padding(horizontal = 30.dp),
                        style = MaterialTheme.typography.body2.merge(
                            TextStyle(
                                color = Color.Gray,
                                textAlign = TextAlign.Center
                            )
                        )
                    )
                }
            }
        }
        // Uses the same tinted rounded style as the notice, but it is stretched to the full width.
        Box(
            modifier = Modifier
                .padding(16.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(
                    Color.LightGray
                        .copy(alpha = if (isSystemInDarkTheme()) 0.1f else 0.5f)
                )
                .fillMaxWidth()
                .wrapContentSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                Modifier.padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = Icons.Filled.Camera,
                    contentDescription = "",
                    modifier = Modifier.padding(4.dp),
                )
                Text(
                    text = "Ricoh Recipes Patrons",
                    style = MaterialTheme.typography.h5.merge(
                        TextStyle(
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    )
                )
                Text(
                    text = "Unlock advanced features and\nsupport Ricoh Recipes",
                    modifier = Modifier.padding(horizontal = 30.dp),
                    style = MaterialTheme.typography.subtitle2.merge(
                        TextStyle(
                            color = Color.Gray,
                            textAlign = TextAlign.Center
                        )
                    )
                )
                // Appends the period to whatever string the observer supplied, so a price string
                // of "9.99" shows as "9.99/year".
                Text(
                    text = price.value + "/year",
                    modifier = Modifier.padding(20.dp),
                    style = MaterialTheme.typography.h6.merge(
                        TextStyle(
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.Center
                        )
                    )
                )
                // purchasePatron gets the context captured above and a callback. Inside the
                // callback, the ?. call pops the back stack only when a NavController was passed
                // in.
                Button(
                    onClick = {
                        SubscriptionObserver.purchasePatron(context) {
                            navControllerForPop?.popBackStack()
                        }
                    },
                    modifier = Modifier.padding(bottom = 24.dp)
                ) {
                    Text("Become a Patron")
                }

                // The three icons stand for the perks named in the text below, in the same order:
                // filtering, favoriting and bonus recipes.
                Row() {
                    Icon(
                        imageVector = Icons.Filled.FilterList,
                        contentDescription = "",
                        modifier = Modifier.padding(4.dp),
                        tint = Color.DarkGray
                    )
                    Icon(
                        imageVector = Icons.Outlined.StarOutline,
                        contentDescription = "",
                        modifier = Modifier.padding(4.dp),
                        tint = Color.DarkGray
                    )
                    Icon(
                        imageVector = Icons.Outlined.PhotoCamera,
                        contentDescription = "",
                        modifier = Modifier.padding(4.dp),
                        tint = Color.DarkGray
                    )
                }
                Text(
                    text = "Patrons unlock filtering, favoriting, and access to bonus recipes.",
                    modifier = Modifier
                        .padding(horizontal = 30.dp)
                        .padding(vertical = 10.dp),
                    style = MaterialTheme.typography.subtitle2.merge(
                        TextStyle(
                            color = Color.Gray,
                            textAlign = TextAlign.Center
                        )
                    )
                )
                // Unlike purchase, restorePatron takes no context, only the same pop-back
                // callback.
                TextButton(
                    onClick = {
                        SubscriptionObserver.restorePatron() {
                            navControllerForPop?.popBackStack()
                        }
                    }
                ) {
                    Text("Restore Purchase")
                }
                // Both link buttons pass the same fixed address, together with the captured
                // context, to openURL.
                TextButton({ openURL("https://photo-guide.example/app/", context) }) {
                    Text("Terms and Conditions")
                }
                TextButton({ openURL("https://photo-guide.example/app/", context) }) {
                    Text("Privacy Policy")
                }
            }
        }
    }
}

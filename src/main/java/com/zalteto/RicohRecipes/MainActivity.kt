/*
 * Hosts the whole Compose interface of the app. The activity sets the content first and then
 * starts the recipe, favorites and subscription loads, so the screen first draws with empty
 * defaults and recomposes when the LiveData values arrive. RicohRecipes keeps the shared state:
 * sort menu visibility, current sort and filter. It observes recipes, favorites and patron status,
 * and works out the top bar title, back button and actions from the current route. The same state
 * objects go into the navigation graph, whose list screen reads the filter and sort inside
 * composition, so changing either one rebuilds the list.
 */
package com.zalteto.RicohRecipes

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.primarySurface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Camera
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.skydoves.landscapist.glide.GlideImage
import com.zalteto.RicohRecipes.ui.theme.RicohRecipesTheme

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window resizes when the soft keyboard opens instead of being covered by it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Composition starts before any data is fetched; the observed states show emptyList,
        // emptySet and false until the observers post values.
        setContent {
            RicohRecipesTheme {
                RicohRecipes(this)
            }
        }

        // These loads start after setContent, so the composition is already observing when results
        // are posted.
        RecipeDataObserver.fetchRecipes(this)
        RecipeDataObserver.fetchFavorites(this)
        SubscriptionObserver.initializeSDK(this)
        SubscriptionObserver.refreshSubscription(this)
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so favorites are fetched twice at startup and
        // again whenever the activity comes back to the foreground.
        RecipeDataObserver.fetchFavorites(this)
    }
}

/**
 * Primary entry to the app
 */
@Composable
fun RicohRecipes(activity: MainActivity) {
    // Navigation controller for stack and data passing
    val navController = rememberNavController()

    // Current observed destinations route
    val backStackEntry = navController.currentBackStackEntryAsState()
    // Null until the NavHost has pushed its start destination; backButton is then false and the
    // title falls back to "Recipes".
    val route = backStackEntry.value?.destination?.route

    // Shared data object dependencies
    val showSortDropdown = remember { mutableStateOf(false) }
    // observeAsState subscribes this composable, so new recipe lists or favorite sets recompose
    // the top bar and the list.
    val recipes = RecipeDataObserver.recipes.observeAsState(emptyList())
    // remember keeps the sort across recompositions only, so it resets to aToZ when the activity
    // is recreated.
    val currentSort = remember { mutableStateOf(RecipeDataObserver.RecipeSort.aToZ) }
    val favorites = RecipeDataObserver.favorites.observeAsState(emptySet())
    // Matches only on the detail route, where the back stack entry carries recipeID; on other
    // routes the argument is null and no recipe ID is null. If the recipes are not loaded yet,
    // recipe stays null.
    val recipe = recipes.value.find { item ->
        item.recipeID == backStackEntry.value?.arguments?.get("recipeID")
    }
    // The cached filter is read once, at first composition; later edits happen in this state
    // object through FiltersView.
    val recipeFilter = remember { mutableStateOf(RecipeDataObserver.getCachedFilter(activity)) }

    // Subscription status
    val isPatron = SubscriptionObserver.isPatron.observeAsState(false)

    // If the back button is needed (top destination is not recipe list)
    val backButton = (route != null) && (route != "recipes")

    // Determine what top bar title to use
    val title = if (recipe != null) {
        // On "recipes/abc" with abc loaded, the title is that recipe's name; if abc is not found,
        // the route matches none of the named screens and the title falls back to "Recipes".
        recipe.recipe
    } else if (route == "settings") {
        "Settings"
    } else if (route == "filter") {
        "Filter"
    } else if (route == "patron") {
        "Patron"
    } else {
        "Recipes"
    }

    // The NavGraph builder gets State objects rather than their values, so the composable routes
    // read the current values when they compose.
    Scaffold(
        topBar = {
            // Custom top bar components
            TopAppBar(
                title = { RicohRecipesTitle(title = title) },
                navigationIcon = { RicohRecipesNavigationIcon(backButton = backButton, navController = navController) },
                actions = {
                    RicohRecipesActions(
                        route = route,
                        recipe = recipe,
                        showSortDropdown = showSortDropdown,
                        currentSort = currentSort,
                        isPatron = isPatron,
                        activity = activity,
                        favorites = favorites
                    )
                }
            )
        },
        content = { innerPadding ->
            NavHost(navController = navController, startDestination = "recipes", builder = RicohRecipesNavGraph(recipeFilter, isPatron, currentSort, navController, recipes, activity))
        }
    )
}

/**
 * Filter list item
 */
@Composable
fun FilterRow(
    filter: RecipeFilter,
    onClick: () -> Unit
)
{
    // The button opens the filter editor through the caller's onClick, and the caption beside it
    // shows the active filter summary.
    Column {
        Row(Modifier
            .padding(horizontal = 16.dp)
            .padding(top = 14.dp)
            .padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            OutlinedButton(onClick = onClick) {
                FilterRowButtonContent()
            }
            // Shows RecipeFilter.displayString, for example "All" when no camera, effect or colour
            // choice is set.
            Text(filter.displayString, modifier = Modifier.padding(start = 12.dp), style = MaterialTheme.typography.caption.merge(TextStyle(color = Color.Gray, fontFamily = FontFamily.Monospace)))
            Spacer(Modifier.weight(1f))
        }
    }
}

/**
 * Recipe list item
 */
@Composable
fun RecipeRow(
    recipe: Recipe,
    navController: NavController? = null)
{
    Column {
        Box(
            modifier = Modifier.clickable {
                // Builds "recipes/<id>", which the "recipes/{recipeID}" route matches; with no
                // navController the safe call makes the tap do nothing.
                navController?.navigate("recipes/${recipe.recipeID}")
            }
        ) {
            Row(
                Modifier
                    .padding(horizontal = 16.dp)
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(recipe.recipe, style = MaterialTheme.typography.body1)
                Spacer(Modifier.weight(1f))

                // Show patron icon if appropriate
                if (recipe.isSubscription) {
                    // Marks recipes whose Subscription cell says yes.
                    Icon(
                        imageVector = Icons.Default.Camera,
                        contentDescription = "",
                        modifier = Modifier.padding(end = 8.dp)
                    )
                }

                // Show star if favorite
                if (RecipeDataObserver.favorites.value?.contains(recipe.recipeID) == true) {
                    // Reads the LiveData value directly rather than an observed state; a null set
                    // fails the == true check, so no star is drawn.
                    Icon(
                        imageVector = Icons.Default.Star,
                        contentDescription = "",
                        modifier = Modifier.padding(end = 8.dp),
                        tint = Color(0xFFFFCA28)
                    )
                }

                // User visible picture
                GlideImage(
                    recipe.featurePicture,
                    Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
            }
        }
        // The 16dp start inset lines the divider up with the row's horizontal padding.
        Divider(modifier = Modifier.padding(start = 16.dp))
    }
}

/**
 * List section header row
 */
@Composable
fun RecipeDividerRow(text: String)
{
    // A 20% gray band marks each collection header in the grouped list.
    Box(
        modifier = Modifier.background(Color.Gray.copy(alpha = .2f))
    ) {
        Row(Modifier
            .padding(horizontal = 16.dp)
            .padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(text, style = MaterialTheme.typography.body2.merge(TextStyle(fontWeight = FontWeight.Medium)))
            Spacer(Modifier.weight(1f))
        }
    }
}

@Composable
fun RicohRecipesTitle(title: String) {
    // AppBarTitle returns composable content, which is invoked at once inside this composition.
    AppBarTitle(title).invoke()
}

@Composable
fun RicohRecipesNavigationIcon(backButton: Boolean, navController: NavHostController) {
    // Runs the composable content built by NavigationIcon for the given back button flag and
    // controller.
    NavigationIcon(backButton, navController).invoke()
}

/**
 * Top bar actions: the favorite star on a recipe, the sort menu on the recipe list
 */
@Composable
fun RicohRecipesActions(
    route: String?,
    recipe: Recipe?,
    showSortDropdown: MutableState<Boolean>,
    currentSort: MutableState<RecipeDataObserver.RecipeSort>,
    isPatron: State<Boolean>,
    activity: MainActivity,
    favorites: State<Set<String>>
) {
    // recipe is only non-null on a loaded detail route, so the favorite button appears only there.
    if (recipe != null) {
        // The click handler is built from the patron state, the recipe and the activity; the icon
        // reads the observed favorites, so it redraws when they change.
        IconButton(onClick = FavoriteClick(isPatron, recipe, activity)) {
            FavoriteIcon(favorites, recipe).invoke()
        }
    }
    // The sort button and menu show only on the list screen; showSortDropdown stays shared, so
    // OpenSortDropdown and CloseSortDropdown flip the same flag that the menu reads.
    if (route == "recipes") {
        IconButton(onClick = OpenSortDropdown(showSortDropdown), content = ComposableSingletonsMainActivityKt.sortIcon)
        // The menu takes the top bar's colour, on which the white sort labels stay readable.
        DropdownMenu(
            expanded = showSortDropdown.value,
            onDismissRequest = CloseSortDropdown(showSortDropdown),
            modifier = Modifier.background(MaterialTheme.colors.primarySurface)
        ) {
            // The menu's ColumnScope is passed to the items, which receive both the current sort
            // and the open flag.
            SortDropdownItems(currentSort, showSortDropdown).invoke(this)
        }
    }
}

@Composable
fun RowScope.FilterRowButtonContent() {
    // Draws the shared filter label content in this button's RowScope.
    ComposableSingletonsMainActivityKt.filterLabel(this)
}

/**
 * Every route the app opens
 */
fun RicohRecipesNavGraph(
    recipeFilter: MutableState<RecipeFilter>,
    isPatron: State<Boolean>,
    currentSort: MutableState<RecipeDataObserver.RecipeSort>,
    navController: NavHostController,
    recipes: State<List<Recipe>>,
    activity: MainActivity
): NavGraphBuilder.() -> Unit = {
    composable("recipes") {
        LazyColumn {
            // Reading recipes.value here makes the list follow new data.
            recipes.value
            // Read once per composition of the list, so each group below uses the same filter.
            val filter = recipeFilter.value
            // The filter summary always sits as the first list item, above any recipes.
            item { FilterRow(filter) { navController.navigate("filter") } }
            // In grouped mode each collection gets a header, even when no recipe in it passes the
            // filter, followed by its sorted, filtered recipes.
            if (filter.groupByCollection) {
                for (collection in RecipeDataObserver.getCollections()) {
                    item { RecipeDividerRow(collection) }
                    // currentSort.value is read here, inside composition, so picking a new sort
                    // rebuilds every group.
                    items(RecipeDataObserver.getRecipesForCollection(collection, currentSort.value, filter)) { RecipeRow(it, navController) }
                }
            } else {
                // Ungrouped mode shows a single flat list, sorted and filtered the same way.
                items(RecipeDataObserver.getRecipesAll(currentSort.value, filter)) { RecipeRow(it, navController) }
            }
        }
    }
    composable("recipes/{recipeID}") { entry ->
        recipes.value.find { it.recipeID == entry.arguments?.getString("recipeID") }?.let { RecipeDetail(it, activity) }
    }
    composable("settings") { Settings(navController, activity) }
    composable("filter") { FiltersView(recipeFilter) }
    composable("patron") { PatronView(navController) }
}

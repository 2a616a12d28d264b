/*
 * Loads the recipe sheet, holds it and the favorite IDs in LiveData, and answers list queries from
 * those held values. fetchRecipes first applies the on-disk copy, then requests the remote JSON
 * through one shared Volley queue. Each text that parses runs through onStringData and then
 * onSheetData, is posted to recipes, has its photos preloaded by Glide, and is written back to the
 * cache file. The query methods read recipes.value and favorites.value when they are called, so
 * they see only what has already been delivered. Favorites and the last filter are kept in the
 * "Default" SharedPreferences under the constants at the end.
 */
package com.zalteto.RicohRecipes

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.MutableLiveData
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

object RecipeDataObserver {

    /**
     * Set with postValue, so it may be filled from any thread, but value changes only once the
     * main thread runs the post; after onSheetData it is ordered newest date first.
     */
    val recipes: MutableLiveData<List<Recipe>> by lazy {
        MutableLiveData()
    }

    /**
     * Recipe IDs marked as favorite, mirroring the string set stored under
     * FAVORITES_PREFERENCES_KEY.
     */
    val favorites: MutableLiveData<Set<String>> by lazy {
        MutableLiveData()
    }


    fun fetchRecipes(activity: MainActivity) {
        println("Starting to fetch recipes")
        // The cached text is applied first so a list can show before the network answers; a later
        // successful response posts again and replaces both the list and the cache.
        readFromCache(activity)?.let {
            println("Fetching from cache")
            tryToUseDataFromString(activity, it)
        }

        // One queue serves every fetch, so its threads are started once and not again on each call.
        val volleyQueue = queue ?: Volley.newRequestQueue(activity.applicationContext).also { queue = it }
        val stringRequest = StringRequest(
            Request.Method.GET,
            "https://data.example/Ricoh+Recipes.json",
            { stringData ->
                tryToUseDataFromString(activity, stringData)
            },
            {
                // A failed request is only logged, so whatever the cache supplied stays in
                // recipes.
                println("That didn't work!")
            })

        volleyQueue.add(stringRequest)
    }


    /**
     * Created at the first fetch from the application context, so it does not hold on to the
     * activity.
     */
    private var queue: RequestQueue? = null


    /**
     * Text that onStringData rejects is neither posted nor cached, so a bad response cannot
     * overwrite a good cache file.
     */
    fun tryToUseDataFromString(activity: MainActivity, string: String) {
        onStringData(string)?.let { data ->
            val sheetData = onSheetData(data)
            recipes.postValue(sheetData)
            preloadImages(sheetData, activity)
            // The raw response text is cached, not the parsed list, so the next start goes through
            // the same parsing.
            writeToCache(string, activity)
        }
    }


    /**
     * The text must be a JSON array whose first element is an object holding a "data" array that
     * starts with its header row. Any other shape, or a parse error, gives null.
     */
    fun onStringData(string: String): JSONArray? {
        println("got string")
        try {
            val jsonData = JSONArray(string)
            if (jsonData.length() > 0) {
                println(jsonData.length())
                // A first element that is not an object becomes null here instead of throwing.
                val jsonObject = jsonData[0] as? JSONObject
                val arr = jsonObject?.optJSONArray("data")
                // An empty "data" array fails this check too, because opt(0) then gives null.
                if (arr?.opt(0) is JSONArray) {
                    return arr
                }
            }
        } catch (e: Exception) {
            println("error trying to get JSON")
            println(e.localizedMessage)
        }
        return null
    }


    // The first row holds the column names, every following row is one recipe.
    fun onSheetData(array: JSONArray): List<Recipe> {
        // A header cell with no value becomes "INVALID_COLUMN".
        val headers: List<String> = (array[0] as JSONArray).let {
            (0 until it.length()).map { index ->
                it.optString(index, "INVALID_COLUMN").trim()
            }
        }

        // Rows that are not arrays are skipped.
        val data = (1 until array.length()).mapNotNull { row ->
            array[row] as? JSONArray
        }.map { rowData ->
            val dict = ExcelHeader.values().associateWith {
                getStringForKey(it.key, rowData, headers)
            }
            Recipe(dict)
        }

        // Rows with a blank recipe name are dropped; sorting by date and then reversing gives
        // newest first, and it also reverses the sheet order of rows with equal dates.
        return data
            .filter { it.recipe.trim().isNotEmpty() }
            .sortedBy { it.date }
            .reversed()
    }


    private fun getStringForKey(
        key: String,
        rowArray: JSONArray,
        columnNamesList: List<String>
    ): String {
        // With duplicate header names, the first matching column wins.
        val index = columnNamesList.indexOf(key)
        if (index == -1) {
            return ""
        }
        val result = rowArray.optString(index, "").trim()
        // A JSON null cell comes back from optString as the text "null", so it is mapped to "" as
        // well.
        if (result == "null") {
            return ""
        }
        return result
    }


    fun getCollections(): List<String> {
        return recipes.value?.mapNotNull {
            it.dict[ExcelHeader.Collection]
        }?.toSet()?.toList()?.sorted() ?: emptyList()
    }


    fun getRecipesForCollection(
        collection: String,
        sort: RecipeSort,
        filter: RecipeFilter
    ): List<Recipe> {
        val recipesFromThisCollection = (recipes.value ?: emptyList()).filter {
            (it.dict[ExcelHeader.Collection] ?: "") == collection
        }
        // sortedBy is stable, so non-subscription recipes move ahead while each group keeps its
        // favorite and name order.
        return makeSortedFiltered(recipesFromThisCollection, sort, filter).sortedBy {
            it.isSubscription
        }
    }


    fun getRecipesAll(sort: RecipeSort, filter: RecipeFilter): List<Recipe> {
        return makeSortedFiltered(recipes.value ?: emptyList(), sort, filter)
    }


    enum class RecipeSort {
        aToZ,
        zToA
    }


    private fun makeSortedFiltered(
        recipes: List<Recipe>,
        sort: RecipeSort,
        filter: RecipeFilter
    ): List<Recipe> {
        val cameras = filter.cameras
        val effects = filter.effects
        val bwAndColor = filter.colorOrBW
        val filteredRecipes =
            recipes
                .filter {
                    // Only the first selected value of each filter list is checked; a null or
                    // empty list lets every recipe through.
                    cameras.isNullOrEmpty() || it.cameras.contains(cameras.first())
                }
                .filter {
                    // An effect matches either the recipe's effects list or its ImageSetting
                    // column.
                    effects.isNullOrEmpty()
                            || it.effects.contains(effects.first())
                            || (it.dict[ExcelHeader.ImageSetting] ?: "") == effects.first()
                }
                .filter {
                    bwAndColor.isNullOrEmpty()
                            || (it.dict[ExcelHeader.ColorOrBW] ?: "") == bwAndColor.first()
                }

        val favorites = favorites.value ?: setOf()
        if (sort == RecipeSort.aToZ) {
            // Two stable sorts: names first, then favorites moved to the front. For example, names
            // A, B, C with favorite B give B, A, C.
            return filteredRecipes
                .sortedBy {
                    it.recipe
                }
                .sortedByDescending {
                    favorites.contains(it.recipeID)
                }
        } else {
            return filteredRecipes
                .sortedByDescending {
                    it.recipe
                }
                .sortedByDescending {
                    favorites.contains(it.recipeID)
                }
        }
    }


    fun getUniqueCameras(): List<String> {
        return (recipes.value?.flatMap {
            it.cameras
        }?.toSet() ?: emptyList()).toList().sorted()
    }


    fun getUniqueEffects(): List<String> {
        return (recipes.value?.flatMap {
            it.effects
        }?.toSet() ?: emptyList()).toList().sorted()
    }


    fun getEffects(camera: String): List<String> {
        val set = mutableSetOf<String>()
        // GR and GR II always offer Standard and Vivid even if no recipe lists them; the set
        // removes duplicates with recipe effects.
        if (camera == "GR" || camera == "GR II") {
            set.add("Standard")
            set.add("Vivid")
        }
        set.addAll(recipes.value?.filter {
            it.cameras.contains(camera)
        }?.flatMap {
            it.effects
        } ?: emptyList())

        return set.toList().sorted()
    }


    private fun readFromCache(context: Context): String? {

        // Same file name as writeToCache, in the app's private files directory.
        val file = File(context.filesDir, "Ricoh+Recipes.json")
        if (file.exists()) {
            try {
                return file.readText()
            } catch (e: Exception) {
                // An unreadable cache is treated as missing.
            }
        }
        return null
    }


    private fun writeToCache(text: String, context: Context) {
        val file = File(context.filesDir, "Ricoh+Recipes.json")
        if (!file.exists()) {
            file.createNewFile()
        }
        // Replaces the whole file content with the newest text.
        file.writeText(text)
    }


    fun fetchFavorites(context: Context) {
        val preferences = context.getSharedPreferences("Default", Context.MODE_PRIVATE)
        // orEmpty covers the nullable return of getStringSet.
        val favoritesSet = preferences.getStringSet(FAVORITES_PREFERENCES_KEY, mutableSetOf())
            .orEmpty()
        favorites.postValue(favoritesSet.toSet())
        println(favoritesSet.toSet())
    }

    fun toggleFavorites(recipeId: String, context: Context) {
        val preferences = context.getSharedPreferences("Default", Context.MODE_PRIVATE)
        // The set returned by getStringSet must not be modified in place, so a mutable copy is
        // toggled and then stored.
        val favoritesSet = preferences.getStringSet(FAVORITES_PREFERENCES_KEY, mutableSetOf<String>())
            .orEmpty().toMutableSet()
        if (favoritesSet.contains(recipeId)) {
            favoritesSet.remove(recipeId)
        } else {
            favoritesSet.add(recipeId)
        }
        val editor = preferences.edit()
        editor.putStringSet(FAVORITES_PREFERENCES_KEY, favoritesSet.toSet())
        // apply writes in the background, while the new set is posted straight away so observers
        // do not wait for the disk.
        editor.apply()
        favorites.postValue(favoritesSet.toSet())
        println(favoritesSet.toSet())
    }

    fun cacheFilter(filter: RecipeFilter, context: Context) {

        val editor = context.getSharedPreferences("Default", Context.MODE_PRIVATE).edit()

        cacheFilterValues(
            FILTER_CAMERAS_PREFERENCES_KEY,
            filter.cameras,
            editor
        )

        cacheFilterValues(FILTER_EFFECTS_PREFERENCES_KEY, filter.effects, editor)

        cacheFilterValues(FILTER_COLORORBW_PREFERENCES_KEY, filter.colorOrBW, editor)

        editor.apply()
    }


    private fun cacheFilterValues(
        key: String,
        filterValues: List<String>?,
        editor: SharedPreferences.Editor
    ) {
        // Removing first means a null list clears the stored value instead of leaving an older
        // one; a following put in the same editor replaces the removal.
        editor.remove(key)
        filterValues?.let {
            // Storing as a set drops duplicates and order.
            editor.putStringSet(key, it.toSet())
        }
    }


    fun getCachedFilter(context: Context): RecipeFilter {
        val preferences = context.getSharedPreferences("Default", Context.MODE_PRIVATE)

        val cameras = getCachedFilterValue(FILTER_CAMERAS_PREFERENCES_KEY, preferences)

        val effects = getCachedFilterValue(FILTER_EFFECTS_PREFERENCES_KEY, preferences)

        val colorOrBW = getCachedFilterValue(FILTER_COLORORBW_PREFERENCES_KEY, preferences)

        return RecipeFilter(
            cameras = cameras,
            effects = effects,
            colorOrBW = colorOrBW
        )
    }


    private fun getCachedFilterValue(
        key: String,
        preferences: SharedPreferences
    ): SnapshotStateList<String>? {
        val valueSet = preferences.getStringSet(key, mutableSetOf()).orEmpty()
        // An empty stored set reads back as null, which makeSortedFiltered treats the same as no
        // filter.
        return if (valueSet.isEmpty()) {
            null
        } else {
            valueSet.toMutableStateList()
        }
    }

    private fun preloadImages(recipes: List<Recipe>, activity: MainActivity) {
        // Every photo URL of every recipe is preloaded at low priority with full disk caching, so
        // later loads can come from the cache.
        val urls = recipes.flatMap { it.photographURLS }
        for (url in urls) {
            Glide.with(activity)
                .load(url)
                .priority(Priority.LOW)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .preload()
        }

    }


    private const val FAVORITES_PREFERENCES_KEY = "favorites"
    private const val FILTER_COLORORBW_PREFERENCES_KEY = "filterColorOrBW"
    private const val FILTER_EFFECTS_PREFERENCES_KEY = "filterEffects"
    private const val FILTER_CAMERAS_PREFERENCES_KEY = "filterCameras"
}

/*
 * Loads hot searches from remote config, manages search history in the local database and fetches
 * query suggestions over the network, each in a coroutine on viewModelScope. Every result is
 * passed to fireEvent under a string key: "refresh_hot_searches", "refresh_history" or
 * "suggestion_query". The only shared state is requestSuggestionJob. A new suggestion query or an
 * added history entry cancels the pending request, so late suggestions do not arrive after a
 * search is submitted.
 */
package com.galrifen.player.search.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.player.room.entity.SearchHistoryInfo
import com.galrifen.player.room.manager.DatabaseManager
import com.galrifen.player.search.data.HotSearchInfo
import com.galrifen.player.search.data.SearchService
import com.galrifen.nw.publish.RetrofitClient
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray

class SearchViewModel(context: Context) : AndroidViewModel(context) {

    /**
     * Holds the latest suggestion coroutine and stays null until the first non-empty query.
     */
    var requestSuggestionJob: Job? = null

    fun getAllHotSearches() {
        viewModelScope.launch {
            val remoteConfig = RemoteConfig.instance
            // Throws if RemoteConfig is not initialized, which ends this coroutine before any
            // event fires.
            Preconditions.check(RemoteConfig.initialized, "please call init method first")
            val functionConfig = remoteConfig.getFunctionConfig("app_ui", "search")
            // The empty ArrayList is passed as the default value, and the TypeToken supplies the
            // generic list type for parsing.
            val value = functionConfig.getObjectOfType("hot_search", HotSearchListType().type, ArrayList<HotSearchInfo>())
            fireEvent("refresh_hot_searches", value)
        }
    }

    fun getAllSearchHistory() {
        viewModelScope.launch {
            val value = DatabaseManager.getInstance().searchHistoryDao.getAll()
            fireEvent("refresh_history", value)
        }
    }

    fun addSearchHistory(searchKey: String) {
        // Cancels an in-flight suggestion request so its results do not show once a search has
        // been submitted.
        requestSuggestionJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        viewModelScope.launch {
            DatabaseManager.getInstance().searchHistoryDao.insert(SearchHistoryInfo(searchKey))
            // Re-reads the whole table after the insert, so the event carries the list as stored
            // rather than just the new key.
            val value = DatabaseManager.getInstance().searchHistoryDao.getAll()
            fireEvent("refresh_history", value)
        }
    }

    fun deleteAllSearchHistory() {
        viewModelScope.launch {
            val searchHistoryDao = DatabaseManager.getInstance().searchHistoryDao
            searchHistoryDao.deleteAll()
            // Sends an empty list directly instead of querying again, because the table was just
            // cleared.
            fireEvent("refresh_history", ArrayList<SearchHistoryInfo>())
        }
    }

    fun deleteSearchHistoryBySearchKey(searchKey: String) {
        viewModelScope.launch {
            DatabaseManager.getInstance().searchHistoryDao.deleteBySearchKey(searchKey)
            val value = DatabaseManager.getInstance().searchHistoryDao.getAll()
            fireEvent("refresh_history", value)
        }
    }

    fun requestSuggestionQuery(query: String) {
        requestSuggestionJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        // An empty query only cancels, and requestSuggestionJob keeps referring to the old,
        // cancelled job.
        if (TextUtils.isEmpty(query)) return
        requestSuggestionJob = viewModelScope.launch {
            val responseBody = try {
                RetrofitClient("http://suggestqueries.google.com").create(SearchService::class.java).getSuggestion(query)
            } catch (e: Exception) {
                // A failed request ends the coroutine quietly, without firing any event.
                return@launch
            }
            try {
                val body = responseBody.string()
                val suggestionArray = JSONArray(body)
                val suggestions = ArrayList<String>()
                // Index 1 of the response array must hold the suggestion strings, so ["ab",
                // ["abc", "abd"]] fires ["abc", "abd"]. An array with one element or none fires
                // nothing.
                if (suggestionArray.length() > 1) {
                    val suggestionItemArray = suggestionArray.getJSONArray(1)
                    repeat(suggestionItemArray.length()) {
                        suggestions.add(suggestionItemArray.getString(it))
                    }
                    fireEvent("suggestion_query", suggestions)
                }
            } catch (e: Exception) {
                // a malformed response yields no suggestions
            }
        }
    }

    companion object {

    }
}

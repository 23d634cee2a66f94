/*
 * Keeps the user's chosen translation language. The chosen code and a first-translate flag live in
 * a private SharedPreferences file, and saved language entries come from a DAO. Callers register
 * listeners, which are held only through weak references, and then call the load or insert
 * methods. Each method runs in viewModelScope and reports through whichever listener is still
 * reachable; if none is, the result is dropped. insetLanguageModel stores an entry and also
 * records its code as the selection, which getLocalSelectedLanguageModel later reads back through
 * the DAO.
 */
package com.galrifen.pl.ui.subtitle.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veltetor.videoplaymd.R
import com.galrifen.pl.ui.history.LanguageModelDao
import com.galrifen.pl.ui.model.LanguageModel
import com.galrifen.pl.ui.room.manager.RoomDatabaseManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The preference writes use commit(), which writes synchronously and returns a success flag; this
 * annotation silences the lint warning about that choice.
 */
@SuppressLint("ApplySharedPref")
class LanguageModelViewModel : ViewModel() {

    /**
     * The DAO is fetched from the singleton manager on first use, not when the view model is
     * constructed.
     */
    val languageModelDao: LanguageModelDao by lazy {
        RoomDatabaseManager.getInstance().languageModelDao
    }
    /**
     * Weak references keep the view model from holding a caller alive; once a listener is
     * collected, results meant for it are silently lost. Each setter replaces the previous
     * listener, so there is one listener of each kind at a time.
     */
    var languageModelWeakRef: WeakReference<LanguageModelListener>? = null
    var languageModelListWeakRef: WeakReference<LanguageModelListListener>? = null
    var insetLanguageModelWeakRef: WeakReference<InsetLanguageModelListener>? = null

    companion object {
        private const val TRANSLATE_LANGUAGE_MODEL = "TRANSLATE_LANGUAGE_MODEL"
        private const val LANGUAGE_CODE = "LANGUAGE_CODE"
        private const val FIRST_TRANSLATE_TAG = "FIRST_TRANSLATE_TAG"

        @JvmStatic
        fun getSelectedLanguageCode(context: Context): String {
            val sharedPreferences = context.getSharedPreferences(TRANSLATE_LANGUAGE_MODEL, Context.MODE_PRIVATE)
            return sharedPreferences.getString(LANGUAGE_CODE, "") ?: ""
        }

        @JvmStatic
        fun handleFirstTranslate(context: Context) {
            val sharedPreferences = context.getSharedPreferences(TRANSLATE_LANGUAGE_MODEL, Context.MODE_PRIVATE)
            // After this runs once, isFirstTranslate reports false; until then it falls back to
            // true.
            sharedPreferences.edit().putBoolean(FIRST_TRANSLATE_TAG, false).commit()
        }

        @JvmStatic
        private fun saveSelectedLanguageCode(context: Context, languageCode: String) {
            val sharedPreferences = context.getSharedPreferences(TRANSLATE_LANGUAGE_MODEL, Context.MODE_PRIVATE)
            sharedPreferences.edit().putString(LANGUAGE_CODE, languageCode).commit()
        }

        @JvmStatic
        fun clearSelectedLanguageCode(context: Context) {
            // The key is overwritten rather than removed, so getSelectedLanguageCode returns a
            // blank code and getLocalSelectedLanguageModel exits without a lookup.
            saveSelectedLanguageCode(context, "")
        }

        @JvmStatic
        fun isFirstTranslate(context: Context): Boolean {
            val sharedPreferences = context.getSharedPreferences(TRANSLATE_LANGUAGE_MODEL, Context.MODE_PRIVATE)
            return sharedPreferences.getBoolean(FIRST_TRANSLATE_TAG, true)
        }

        @JvmStatic
        fun isSubtitleTranslateNew(context: Context, sessionTag: String): Boolean {
            // The answer comes from the first-translate flag alone.
            return isFirstTranslate(context)
        }

        @JvmStatic
        fun createLanguageModelList(context: Context): ArrayList<LanguageModel> {
            val languageModels = ArrayList<LanguageModel>()
            val languageNames = context.resources.getStringArray(R.array.translate_language_name)
            val languageCodes = context.resources.getStringArray(R.array.translate_language_code)
            val languageMapName = context.resources.getStringArray(R.array.translate_local_lang_map_array)
            // The three resource arrays are paired by index, so the code and local-name arrays
            // must be at least as long as the names array or indexing throws. Each entry is
            // stamped with the current time.
            for (index in languageNames.indices) {
                val languageCode = languageCodes[index]
                val languageName = languageNames[index]
                val languageLocalName = languageMapName[index]
                val languageModel = LanguageModel(languageCode, languageName, languageLocalName, System.currentTimeMillis())
                languageModels.add(languageModel)
            }
            return languageModels
        }
    }

    fun setOnLanguageModelListener(listener: LanguageModelListener) {
        this.languageModelWeakRef = WeakReference(listener)
    }

    fun setOnLanguageModelListListener(listener: LanguageModelListListener) {
        this.languageModelListWeakRef = WeakReference(listener)
    }

    fun setOnInsetLanguageModelListener(listener: InsetLanguageModelListener) {
        this.insetLanguageModelWeakRef = WeakReference(listener)
    }

    fun getLanguageModelList(oldCommonlyUsedList: ArrayList<LanguageModel>, otherList: ArrayList<LanguageModel>) {
        viewModelScope.launch {
            // The query result is copied into a mutable ArrayList because
            // filterCommonlyUsedLanguageModelList appends to it.
            val allLanguageModels = languageModelDao.getAllLanguageModels()
            val languageModelList = ArrayList(allLanguageModels)

            // The order matters: the other list is filtered against the merged common list. For
            // example, stored [en], old common [fr, en] and other [de, fr] give common [en, fr]
            // and other [de]. The caller's otherList instance is modified in place.
            val commonlyUsedLanguageModelList = filterCommonlyUsedLanguageModelList(
                oldCommonlyUsedList,
                languageModelList
            )
            val otherLanguageModelList = filterOtherLanguageModelList(
                commonlyUsedLanguageModelList,
                otherList
            )
            languageModelListWeakRef?.get()?.onLanguageModelListLoaded(
                commonlyUsedLanguageModelList,
                otherLanguageModelList
            )
        }
    }

    fun getLocalSelectedLanguageModel(context: Context) {
        viewModelScope.launch {
            val savedLanguageCode = getSelectedLanguageCode(context)
            // A blank saved code means there is no selection, and nothing is reported.
            if (savedLanguageCode.isBlank()) return@launch
            val languageModel = languageModelDao.getLanguageModel(savedLanguageCode)
            // If the DAO has no entry for the saved code, the listener is not called.
            if (languageModel != null) {
                languageModelWeakRef?.get()?.onLanguageModelLoaded(languageModel)
            }
        }
    }

    fun insetLanguageModel(context: Context, languageModel: LanguageModel) {
        viewModelScope.launch {
            // This mutates the caller's object. The insert happens before the code is saved as the
            // selection, and the listener receives the id returned by the insert.
            languageModel.timestamp = System.currentTimeMillis()
            val insertedId = languageModelDao.insertLanguageModel(languageModel)
            saveSelectedLanguageCode(context, languageModel.languageCode)
            insetLanguageModelWeakRef?.get()?.onLanguageModelInserted(insertedId)
        }
    }

    // Appends to languageModelList the old entries whose language code it does not contain yet.
    suspend fun filterCommonlyUsedLanguageModelList(
        oldCommonlyUsedLanguageModelList: ArrayList<LanguageModel>,
        languageModelList: ArrayList<LanguageModel>
    ): ArrayList<LanguageModel> {
        return withContext(Dispatchers.Default) {
            val temLanguageModelList = ArrayList<LanguageModel>()
            for (item in oldCommonlyUsedLanguageModelList) {
                var hasSameLanguage = false
                // The scan never breaks early, so the cost grows with the product of the two
                // sizes. Duplicate old entries that are absent from the stored list are all
                // appended; for example, old [fr, fr] with stored [en] gives [en, fr, fr].
                for (languageModel in languageModelList) {
                    if (item.languageCode == languageModel.languageCode) {
                        hasSameLanguage = true
                    }
                }
                if (!hasSameLanguage) {
                    temLanguageModelList.add(item)
                }
            }
            // The passed list itself is extended and returned, not a copy.
            languageModelList.addAll(temLanguageModelList)
            languageModelList
        }
    }

    // Removes from oldOtherLanguageModelList the entries that share a language code with the commonly used list.
    suspend fun filterOtherLanguageModelList(
        commonlyUsedLanguageModelList: ArrayList<LanguageModel>,
        oldOtherLanguageModelList: ArrayList<LanguageModel>
    ): ArrayList<LanguageModel> {
        return withContext(Dispatchers.Default) {
            val temLanguageModelList = ArrayList<LanguageModel>()
            for (item in commonlyUsedLanguageModelList) {
                var hasLanguageModel: LanguageModel? = null
                // When several other entries share a code, only the last match is collected for
                // that code.
                for (languageModel in oldOtherLanguageModelList) {
                    if (item.languageCode == languageModel.languageCode) {
                        hasLanguageModel = languageModel
                    }
                }
                hasLanguageModel?.let { temLanguageModelList.add(it) }
            }
            // Removal follows LanguageModel equality, and the caller's list is changed and
            // returned as the same instance.
            oldOtherLanguageModelList.removeAll(temLanguageModelList)
            oldOtherLanguageModelList
        }
    }

    interface LanguageModelListener {
        fun onLanguageModelLoaded(languageModel: LanguageModel)
    }

    interface LanguageModelListListener {
        /**
         * The first argument is the merged stored-plus-old list; the second is the caller's other
         * list after filtering.
         */
        fun onLanguageModelListLoaded(commonlyUsedLanguageModelList: ArrayList<LanguageModel>,
                                      otherLanguageModelList: ArrayList<LanguageModel>)
    }

    interface InsetLanguageModelListener {
        /**
         * The id is whatever insertLanguageModel returned for the stored entry.
         */
        fun onLanguageModelInserted(insertedId: Long)
    }
}

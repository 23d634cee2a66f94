/*
 * Translates a parsed subtitle into a chosen language one style at a time, caches the translated
 * text in a Room table, and rebuilds a ParsedSubtitle from it. handleMultiTranslate gathers each
 * style's cue texts with getTranslateLangMap and sends each list through a MultiTranslateChain
 * whose translators come from remote config. createSubtitleEntity then copies cue timings and
 * fills in the translated lines. The result goes to a weakly held listener, is saved under
 * "path_language", and the table is trimmed to 30 rows. loadLocalSubtitleEntity rebuilds from that
 * saved map without translating again, and starting a new translation cancels the running one
 * through transJob.
 */
package com.galrifen.pl.ui.subtitle.viewmodel

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.galrifen.bpl.subtitle.Cue
import com.galrifen.bpl.subtitle.ParsedSubtitle
import com.galrifen.bs.AppGlobals
import com.galrifen.base.sp.SharedPreferencesUtils
import com.galrifen.pl.ui.history.TranslateContentDao
import com.galrifen.pl.ui.isTranslateEnabled
import com.galrifen.pl.ui.model.LanguageModel
import com.galrifen.pl.ui.model.TranslateContentModel
import com.galrifen.pl.ui.room.manager.RoomDatabaseManager
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import com.galrifen.tl.translator.TranslatorSetting
import com.galrifen.tl.translator.handler.MultiResultHandler
import com.galrifen.tl.translator.iterface.multi.IMultiTranslator
import com.galrifen.tl.translator.multi.BingMultiTranslator
import com.galrifen.tl.translator.multi.GoogleMultiTranslator
import com.galrifen.tl.translator.multi.MultiTransData
import com.galrifen.tl.translator.multi.MultiTransResult
import com.galrifen.tl.translator.multi.MultiTranslateChain
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class TranslateViewModel : ViewModel() {

    /**
     * This one list is reused: every call to createMultiTranslatorChains clears and refills it and
     * returns this same instance to the chain.
     */
    private val multiTranslatorList = ArrayList<IMultiTranslator>()

    private val translateContentModelDao: TranslateContentDao by lazy {
        RoomDatabaseManager.getInstance().translateContentModelDao
    }

    private val languageModelViewModel by lazy {
        LanguageModelViewModel()
    }


    /**
     * This preference file only stores the first-use timestamp, which decides whether the new-user
     * chain order applies.
     */
    private val transSp: SharedPreferences by lazy {
        SharedPreferencesUtils.getPreferences(AppGlobals.getContext(), "subtitle_trans")
    }

    /**
     * The listeners are held weakly so this ViewModel does not keep them alive; once one is
     * collected, its callback is silently skipped.
     */
    private var onMultiTranslateWeakRef: WeakReference<OnMultiTranslateListener>? = null

    private var onSubtitleEntityWeakRef: WeakReference<OnSubtitleEntityListener>? = null

    /**
     * This holds the running translation and is reset to null when that job finishes.
     */
    var transJob: Job? = null

    /**
     * If the job is cancelled while inside the try block, the catch may absorb it. The later
     * withContext in createSubtitleEntity still sees the cancelled job and stops, so no callback
     * or save follows.
     */
    fun cancelTranslate() {
        transJob?.cancel()
    }

    /**
     * 删除缓存列表记录，但不删除语言和本地字幕文件
     */
    suspend fun checkTranslateContentModelCount() {
        // Trims the history to 30 rows. For example, a count of 35 passes "5" to deleteOldest.
        val maxSize = 30
        val count = translateContentModelDao.countAll()
        if (count > maxSize){
            val targetNum: String = (count - maxSize).toString()
            translateContentModelDao.deleteOldest(targetNum)
        }
    }

    private fun createMultiTranslatorChains(): List<IMultiTranslator> {
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        val config = RemoteConfig.instance.getConfig(
            "player_ui",
            "translate_config"
        )

        val cutOverDay = config.getLong("translate_new_user_day", 3)
        // On the first call the current time is stored, so a fresh install counts as a new user
        // for the next cutOverDay days.
        var installTime = transSp.getLong("tran_first_user_time", 0)
        if (installTime == 0L) {
            installTime = System.currentTimeMillis()
            transSp.edit().putLong("tran_first_user_time", installTime).apply()
        }
        // With the default of 3 days, the limit is 3*24*3600*1000 = 259,200,000 ms. Older installs
        // read "translate_chain" (default google, bing), and newer ones read
        // "translate_chain_new_user" (default bing, google).
        val supportChainList = if (System.currentTimeMillis() - installTime > cutOverDay * 24 * 3600 * 1000L) {
            config.getObjectOfType("translate_chain", object : TypeToken<List<String>>() {}.type, listOf("google","bing"))
        } else {
            config.getObjectOfType("translate_chain_new_user", object : TypeToken<List<String>>() {}.type, listOf("bing","google"))
        }

        // This cap is passed to each translator's constructor.
        val testMaxCount = config.getInt("translate_count", 9000)

        multiTranslatorList.clear()
        // Names other than "google" and "bing" add nothing. A null or empty config list falls back
        // to Bing first, then Google.
        supportChainList?.takeIf { it.isNotEmpty() }?.forEach {
            when (it) {
                "google" -> {
                    Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
                    // Google token and matcher settings are pushed into the global
                    // TranslatorSetting before the translator is created. Where a key is missing,
                    // the default is the current value, so earlier settings are kept.
                    val googleConfig = RemoteConfig.instance.getConfig(
                        "player_ui",
                        "google_translate_config"
                    )

                    var tokenKeyList: List<String>? = null
                    val tokenKeyTypeToken = object : TypeToken<List<String>>() {}.type
                    tokenKeyList = googleConfig.getObjectOfType(
                        "translate_token_key_list",
                        tokenKeyTypeToken,
                        TranslatorSetting.curTokenKeyList()
                    )

                    // The token key list is only replaced when the config gives a non-empty list.
                    if (tokenKeyList?.isNotEmpty() == true) {
                        TranslatorSetting.updateGoogleTokenKey(tokenKeyList)
                    }

                    val tkkIndexStr = googleConfig.getString("translate_tkk_index_str", "")
                    val ttkMatcherStr = googleConfig.getString("translate_ttk_matcher", "")
                    val ttkSubStart = googleConfig.getInt("translate_ttk_sub_start", -1)
                    val ttkSubEndOffset = googleConfig.getInt("translate_ttk_sub_end_offset", -1)
                    TranslatorSetting.fetchGoogleTokenKeySetting(
                        tkkIndexStr, ttkMatcherStr, ttkSubStart, ttkSubEndOffset
                    )
                    val code = googleConfig.getInt(
                        "translate_retry_code",
                        TranslatorSetting.curRetryCode()
                    )
                    TranslatorSetting.retryCode(code)

                    multiTranslatorList.add(GoogleMultiTranslator(testMaxCount))
                }
                "bing" -> {
                    multiTranslatorList.add(BingMultiTranslator(testMaxCount))
                }
            }
        } ?: run {
            multiTranslatorList.add(BingMultiTranslator(testMaxCount))
            multiTranslatorList.add(GoogleMultiTranslator(testMaxCount))
        }
        // The caller gets the shared field itself, not a copy.
        return multiTranslatorList
    }

    /**
     * Builds a new subtitle with the same title, styles and cue timings. Each cue's text is taken
     * from translateLangMap by style and position. A null originEntity yields a ParsedSubtitle
     * left at its defaults. An empty map yields empty cuesByStyle.
     */
    private suspend fun createSubtitleEntity(
        translateLangMap: HashMap<String, List<String>>,
        originEntity: ParsedSubtitle?
    ): ParsedSubtitle {
        val parsedSubtitle = ParsedSubtitle()
        withContext(Dispatchers.IO) {
            originEntity?.run {
                parsedSubtitle.title = title
                parsedSubtitle.styles = styles
                val srcMap = cuesByStyle
                val tarMap = HashMap<String, List<Cue>>()
                // Copy cues when at least one style has a translation list
                if (srcMap != null && translateLangMap.isNotEmpty()) {
                    srcMap.forEach {
                        val key: String = it.key
                        val list: List<Cue> = it.value
                        val newList: MutableList<Cue> = mutableListOf<Cue>()
                        list.forEachIndexed { index, cue ->
                            val copyCue = Cue()
                            copyCue.startTime = cue.startTime
                            copyCue.endTime = cue.endTime

                            val transStr: String? = translateLangMap[key]?.let { langList ->
                                val index = index
                                // Keeps the positions aligned. If a style has 3 cues but only 2
                                // translated lines, the third cue gets "". A style missing from
                                // the map gets "" for every cue.
                                val exists = index >= 0 && index <= langList.lastIndex
                                if (exists) langList[index] else ""
                            } ?: ""
                            copyCue.text = transStr ?: ""
                            newList.add(copyCue)
                        }
                        tarMap[key] = newList
                    }
                }
                parsedSubtitle.cuesByStyle = tarMap
            }
        }
        return parsedSubtitle
    }

    fun deleteTranslateContentModel(toLang: String, subtitlePath: String) {
        viewModelScope.launch {
            // The key format "path_lang" matches the one used by saveTranslateLangMap and
            // loadLocalSubtitleEntity. For example, "/a.srt" and "fr" give "/a.srt_fr".
            val id = "${subtitlePath}_$toLang"
            translateContentModelDao.deleteById(id)
        }
    }

    /**
     * Maps each style to its cue texts in cue order. createSubtitleEntity relies on this order to
     * put each translated line back on its cue. A null cuesByStyle gives an empty map, so nothing
     * is translated.
     */
    private suspend fun getTranslateLangMap(originEntity: ParsedSubtitle): HashMap<String, List<String>> {
        val translateLangMap: HashMap<String, List<String>> = hashMapOf()
        withContext(Dispatchers.IO) {
            originEntity.cuesByStyle?.let { map ->
                map.forEach {
                    val list: List<Cue> = it.value
                    val transList = mutableListOf<String>()
                    list.forEach { cue ->
                        transList.add(cue.text)
                    }
                    translateLangMap[it.key] = transList
                }
            }
        }
        return translateLangMap
    }

    fun handleMultiTranslate(
        subtitleEntity: ParsedSubtitle,
        languageModel: LanguageModel,
        subtitlePath: String
    ) {
        // Only one translation runs at a time, so the previous job is cancelled before the new one
        // is launched.
        transJob?.cancel()
        transJob = viewModelScope.launch {
            val targetLang: String = languageModel.languageCode
            val translateLangMap: HashMap<String, List<String>> =
                getTranslateLangMap(subtitleEntity)
            val resultMap: HashMap<String, List<String>> = HashMap()
            var result: MultiTransResult? = null
            val startTime = SystemClock.elapsedRealtime()
            try {
                // All styles are translated one after another within a single 60-second limit, not
                // 60 seconds per style.
                withTimeout(60 * 1000) {
                    translateLangMap.forEach {
                        val key = it.key
                        val value: List<String> = it.value
                        // Each request carries the target language and one style's text list; the
                        // first and last arguments are passed as empty strings.
                        val multiTransData: MultiTransData = MultiTransData(
                            "",
                            targetLang,
                            value,
                            ""
                        )
                        // result keeps only the most recent style's outcome, so the listener sees
                        // the last style's status. Styles whose translation failed are left out of
                        // resultMap, and their cues get "".
                        result = multiTranslate(multiTransData)
                        if (result!!.isTranslateSuc()) {
                            resultMap[key] = result!!.result
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception, including the timeout, replaces result with status -100 and the
                // exception's message. Styles finished before the failure stay in resultMap.
                result = MultiTransResult(0, "", targetLang).apply {
                    errorMsg = e.message
                    statusCode = -100
                }
            }
            // The elapsed time covers the whole loop, not just the last request.
            result?.costTime = SystemClock.elapsedRealtime() - startTime

            val translateEntity: ParsedSubtitle =
                createSubtitleEntity(resultMap, subtitleEntity)

            // The listener is called even after a failure, in which case the subtitle may have
            // empty or blank cues.
            onMultiTranslateWeakRef?.get()
                ?.onTranslateResult(translateEntity, languageModel, result)

            // resultMap is saved even when it is empty or partial.
            saveTranslateLangMap(resultMap, targetLang, subtitlePath)

            checkTranslateContentModelCount()

            transJob = null
        }
    }

    fun handleTranslateSuccessDb(context: Context, languageModel: LanguageModel) {
        languageModelViewModel.insetLanguageModel(context, languageModel)
    }

    /**
     * Returns with no callback when nothing is cached, translation is disabled, or the cached map
     * is empty.
     */
    fun loadLocalSubtitleEntity(
        subtitleEntity: ParsedSubtitle,
        toLang: String,
        subtitlePath: String
    ) {
        viewModelScope.launch {
            val id = "${subtitlePath}_${toLang}"
            val transContentModel = translateContentModelDao.getById(id)

            if (transContentModel == null || !isTranslateEnabled) {
                return@launch
            }

            val translateLangMap = transContentModel.translateLangMap

            if (translateLangMap.isNullOrEmpty()) {
                return@launch
            }

            val translateEntity = createSubtitleEntity(translateLangMap, subtitleEntity)
            onSubtitleEntityWeakRef?.get()?.onSubtitleEntityReady(translateEntity)
        }
    }

    /**
     * 批量翻译
     */
    private suspend fun multiTranslate(data: MultiTransData): MultiTransResult {
        // A new chain is built for every request, starting at index 0, with translators read fresh
        // from config. It runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val startTime = SystemClock.elapsedRealtime()
            val multiTranslateChain = MultiTranslateChain(
                createMultiTranslatorChains(),
                0,
                MultiResultHandler()
            )
            multiTranslateChain.process(data)
        }
    }

    /**
     * Clearing the weak references stops any coroutine that is still finishing from calling back
     * into a dead screen.
     */
    override fun onCleared() {
        super.onCleared()
        onMultiTranslateWeakRef?.clear()
        onSubtitleEntityWeakRef?.clear()
    }

    private suspend fun saveTranslateLangMap(
        resultMap: HashMap<String, List<String>>,
        targetLang: String,
        path: String
    ): Long {
        val transContentModel = TranslateContentModel()
        // The id uses the same "path_language" key that loadLocalSubtitleEntity reads.
        transContentModel.id = "${path}_${targetLang}"
        transContentModel.translateLangMap = resultMap
        transContentModel.timestamp = System.currentTimeMillis()
        return translateContentModelDao.insert(transContentModel)
    }

    /**
     * Setting a listener replaces the previous one, so only the most recent listener receives
     * callbacks.
     */
    fun setOnTranslateDataListener(listener: OnMultiTranslateListener) {
        this.onMultiTranslateWeakRef = WeakReference(listener)
    }

    fun setOnLanguageSubtitleEntityListener(listener: OnSubtitleEntityListener) {
        this.onSubtitleEntityWeakRef = WeakReference(listener)
    }

    interface OnMultiTranslateListener {
        fun onTranslateResult(
            translateEntity: ParsedSubtitle,
            model: LanguageModel,
            result: MultiTransResult?
        )
    }

    interface OnSubtitleEntityListener {
        fun onSubtitleEntityReady(transEntity: ParsedSubtitle)
    }

    companion object


}

package com.galrifen.recg

import android.os.Handler
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.utils.concurrent.ConcurrentExecutors
import com.galrifen.bs.utils.concurrent.ConcurrentUtils
import com.galrifen.recg.ipc.ContentChangeNotifier
import com.galrifen.recg.ipc.RemoteConfigClient
import com.galrifen.recg.publish.ConfigFunction
import com.galrifen.recg.publish.PublishCallback
import com.galrifen.recg.publish.PublishEventListener
import com.galrifen.recg.publish.RemoteConfigSetting
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

val mainHandler: Handler get() = FileUtils.mainHandler

fun ensureValid(input: Any?, message: String) = FileUtils.ensureValid(input, message)

fun readFileText(file: File): String = FileUtils.readText(file)

object ConfigRefresher {
    fun refresh() = RemoteConfig.fetch()
}

/**
 * The remote config of this process: sections of functions of key/values, fetched from the
 * config server, kept on disk and shared with the other processes through RemoteConfigClient.
 */
object RemoteConfig {
    @JvmField val gson = Gson()
    @JvmField val listeners = CopyOnWriteArrayList<PublishCallback>()
    private val updateListeners = HashMap<String, MutableList<PublishEventListener>>()
    private val client by lazy { OkHttpClient() }
    private val functions = HashMap<String, ConfigFunction>()

    @JvmStatic var apiService: RemoteConfigSetting? = null
    var configJson = ""
    var configFile: File? = null
    var jsonCacheFile: File? = null
    var remoteConfigCache = JsonObject()

    // The names the callers check before any lookup: all of them are the setting given to init.
    @JvmStatic val context get() = apiService
    @JvmStatic val initialized get() = apiService
    @JvmStatic val initConfig get() = apiService
    @JvmStatic val initData get() = apiService
    @JvmStatic val initState get() = apiService
    @JvmStatic val initContext get() = apiService
    @JvmStatic val appContext get() = apiService
    @JvmStatic val application get() = apiService
    @JvmStatic val initParams get() = apiService
    @JvmStatic val initInfo get() = apiService
    @JvmStatic val isInited get() = apiService
    @JvmStatic val instance get() = this
    @JvmStatic val configInstance get() = this
    @JvmStatic val shared get() = this

    object logger {
        fun log(msg: String) = c.logInfo("config", msg)
    }

    class ApiServiceInitializer(val value: String)

    /** Tells the listeners that a fetch failed. */
    object UpdateListener : Runnable {
        override fun run() = listeners.forEach { it.onResult(false) }
    }

    @JvmStatic
    fun setConfig(setting: RemoteConfigSetting) {
        apiService = setting
        val dir = File(setting.appContext.filesDir, "config").apply { mkdirs() }
        configFile = File(dir, "conf_remote_config")
        jsonCacheFile = File(dir, "conf_remote_cache")
        reset()
        RemoteConfigClient.ensureRemoteProvider()
    }

    @JvmStatic
    fun getConfig(sectionKey: String, functionKey: String): ConfigFunction = synchronized(functions) {
        functions.getOrPut(sectionKey + functionKey) {
            val section = remoteConfigCache.get(sectionKey)
            RemoteConfigFunction(sectionKey, functionKey, if (section != null && section.isJsonObject) section.asJsonObject.get(functionKey) else null)
        }
    }

    @JvmStatic fun getFunction(sectionKey: String, functionKey: String) = getConfig(sectionKey, functionKey)
    @JvmStatic fun getSection(sectionKey: String, functionKey: String) = getConfig(sectionKey, functionKey)
    @JvmStatic fun getPrefs(sectionKey: String, functionKey: String) = getConfig(sectionKey, functionKey)
    @JvmStatic fun getFunctionConfig(sectionKey: String, functionKey: String) = getConfig(sectionKey, functionKey)

    /** The listeners told when a fetched config arrives, keyed by section + function. */
    @JvmStatic fun getUpdateListeners() = updateListeners
    @JvmStatic fun getFunctionUpdateListeners() = updateListeners
    @JvmStatic fun getListenerMap() = updateListeners

    @JvmStatic
    fun addUpdateListener(sectionKey: String, functionKey: String, listener: PublishEventListener) = synchronized(updateListeners) {
        updateListeners.getOrPut(sectionKey + functionKey) { ArrayList() }.apply { if (!contains(listener)) add(listener) }
    }

    @JvmStatic
    fun removeUpdateListener(sectionKey: String, functionKey: String, listener: PublishEventListener) = synchronized(updateListeners) {
        updateListeners[sectionKey + functionKey]?.remove(listener)
    }

    /** Reloads the config last saved to disk. */
    @JvmStatic
    fun reset() {
        val text = configFile?.takeIf { it.exists() }?.let { FileUtils.readText(it) }
        apply(if (text.isNullOrEmpty()) "{}" else text)
    }

    /** Applies a config fetched by another process. */
    @JvmStatic
    fun update(content: String) {
        if (!isJsonObject(content)) {
            mainHandler.post(UpdateListener)
            return
        }
        apply(content)
        configJson = content
        mainHandler.post {
            listeners.forEach { it.onResult(true) }
            for ((section, functions) in remoteConfigCache.entrySet()) {
                if (!functions.isJsonObject) continue
                for (function in functions.asJsonObject.keySet()) {
                    synchronized(updateListeners) { updateListeners[section + function]?.toList() }?.forEach { it.onEvent(section, function, getConfig(section, function)) }
                }
            }
        }
    }

    private fun apply(content: String) {
        val json = try {
            JsonParser().parse(content).asJsonObject
        } catch (e: Exception) {
            c.logError("config", "parse config error", e)
            return
        }
        synchronized(functions) {
            remoteConfigCache = json
            functions.clear()
        }
    }

    private fun isJsonObject(content: String): Boolean = try {
        JsonParser().parse(content).isJsonObject
    } catch (e: Exception) {
        false
    }

    /**
     * Fetches the config from serverHost + serverPath on a worker thread. The answer carries the
     * config JSON as a string in its "data" field.
     */
    @JvmStatic
    fun fetch() {
        val setting = apiService ?: return
        ConcurrentExecutors.executor.execute {
            val data = try {
                client.newCall(Request.Builder().url(setting.serverHost + setting.serverPath).build()).execute().use {
                    if (!it.isSuccessful) throw IllegalStateException("http " + it.code())
                    JsonParser().parse(it.body()!!.string()).asJsonObject["data"].asString.also { d -> check(isJsonObject(d)) { "bad config" } }
                }
            } catch (e: Exception) {
                c.logError("config", "fetch config error", e)
                ConcurrentUtils.handler.post(ContentChangeNotifier(setting.appContext))
                mainHandler.post(UpdateListener)
                return@execute
            }
            update(data)
            CacheWriteTask(ApiServiceInitializer(data), data).run()
        }
    }
}

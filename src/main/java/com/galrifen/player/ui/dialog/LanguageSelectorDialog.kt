/*
 * Lists app languages in a RecyclerView, with a follow-system entry first, and applies the one the
 * user taps. initView builds the rows from the saved language preference and attaches mListener to
 * the adapter. A tap logs a setting event, calls changeLanguage and detaches the listener until
 * the load callback attaches it again. changeLanguage asks the language plugin loader for the
 * locale, then through the callback's onSuccess marks the chosen row and calls restartAppIfNeed.
 * restartAppIfNeed saves the choice, and it relaunches the app when the language differs from the
 * saved one.
 */
package com.galrifen.player.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Process
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.veltetor.videoplaymd.dynamicloader.SplitInstallException
import com.veltetor.videoplaymd.dynamicloader.ModuleLoader
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.LanguagePrefs
import com.galrifen.pl.base.utils.LocaleUtils
import com.galrifen.pl.base.widget.VideoCatchLinearLayout
import com.galrifen.player.plugin.PluginPresenter
import com.galrifen.player.base.BaseItem
import com.galrifen.player.LanguageConstants
import com.galrifen.player.ui.activities.LauncherActivity
import com.galrifen.player.ui.adapter.LanguageChangeListener
import com.galrifen.player.ui.adapter.SelectorLanguageAdapter

class LanguageSelectorDialog(activity: Activity) : BaseDialog(activity) {

    /**
     * Nullable copy of the constructor argument; changeLanguage and restartAppIfNeed return early
     * when it is null.
     */
    private var activity: Activity? = activity

    /**
     * initLanList fills this list and hands the same object to the adapter, so onSuccess can flip
     * selected flags in place before notifying.
     */
    val languageList = ArrayList<BaseItem>()

    var mAdapter: SelectorLanguageAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.dl
    }

    override fun initView(savedInstanceState: Bundle?) {
        initLayout()
    }

    /**
     * Builds one row: url holds the code, position is the row index, and selected is true when the
     * code equals the saved one. For example, saved "fr" with lang "fr" at 6 gives a selected row
     * 6.
     */
    private fun generateLanguage(
        def: String,
        lang: String,
        position: Int
    ): BaseItem {
        val langItem = BaseItem()
        langItem.selected = lang == def
        langItem.url = lang
        langItem.name = LanguageConstants.LanguageMapHolder.languageNames[lang]
        langItem.position = position
        return langItem
    }

    /**
     * Appends 13 rows, and each row's position equals its index. onSuccess matches the tapped row
     * by that position.
     */
    private fun initLanList(context: Context): ArrayList<BaseItem> {
        val def = LanguagePrefs.getLanguage(context)

        val langItem = BaseItem()
        val name = context.getString(R.string.k3)
        // The follow-system row has no url and is selected when the saved value is "follow_sys" or
        // empty.
        langItem.selected = ("follow_sys" == def) || "" == def
        langItem.name = name
        langItem.position = 0

        languageList.add(langItem)
        languageList.add(generateLanguage(def, "en", 1))
        languageList.add(generateLanguage(def, "ar", 2))
        languageList.add(generateLanguage(def, "hi", 3))
        languageList.add(generateLanguage(def, "in", 4))
        languageList.add(generateLanguage(def, "es", 5))
        languageList.add(generateLanguage(def, "fr", 6))
        languageList.add(generateLanguage(def, "pt", 7))
        languageList.add(generateLanguage(def, "te", 8))
        languageList.add(generateLanguage(def, "ta", 9))
        languageList.add(generateLanguage(def, "gu", 10))
        languageList.add(generateLanguage(def, "bn", 11))
        languageList.add(generateLanguage(def, "as", 12))
        return languageList
    }

    private fun initLayout() {
        // The context comes from the RecyclerView, so the layout must already be inflated when
        // initView runs.
        val context = findViewById<RecyclerView>(R.id.a2h).context
        val languageList: List<BaseItem> = initLanList(context)
        mAdapter = SelectorLanguageAdapter(languageList)
        findViewById<RecyclerView>(R.id.a2h).layoutManager = VideoCatchLinearLayout(context)
        findViewById<RecyclerView>(R.id.a2h).adapter = mAdapter
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        mAdapter?.setOnVideoFileListener(mListener)
        findViewById<TextView>(R.id.a8g).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Detaching the adapter listener after a tap blocks further taps until changeLanguage's
     * callback attaches it again.
     */
    var mListener: LanguageChangeListener = object : LanguageChangeListener {
        override fun onLanguageChanged(bean: BaseItem) {
            val hostBuilder = PublishHostLocator.getHostBuilder("setting_action")
                .put("object", "language")
            // The event state is the row position, for example "3" for hi.
            hostBuilder.put("state", bean.position.toString()).build()
            changeLanguage(bean)
            mAdapter?.notifyDataSetChanged()
            mAdapter?.setOnVideoFileListener(null)
        }
    }

    override fun getWidth(): Int =
        com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 280f)

    override fun getHeight(): Int {
        return (com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenHeight(context) * 0.8).toInt()
    }

    fun changeLanguage(language: BaseItem) {
        activity ?: return
        val presenter = PluginPresenter.getOrCreate(activity!!, "language")
        // The follow-system row has a null url, which gives an empty locale and skips the plugin
        // load below.
        val locale = language.url ?: ""
        val listener = object : ModuleLoader.Callback<String> {
            override fun onFailure(exception: SplitInstallException) {
                findViewById<RecyclerView>(R.id.a2h).adapter?.notifyDataSetChanged()
                mAdapter?.setOnVideoFileListener(mListener)
            }

            override fun onProgress(progress: Float) {
            }

            override fun onSuccess(result: String) {
                mAdapter?.setOnVideoFileListener(mListener)
                languageList.forEach {
                    // Only the row whose position matches the tapped row stays selected.
                    it.selected = it.position == language.position
                }
                findViewById<RecyclerView>(R.id.a2h).adapter?.notifyDataSetChanged()
                restartAppIfNeed(language.url ?: "")
            }

            override fun onStart() {
            }
        }
        // Returns with no callback when the presenter's context reference has been cleared.
        val context = presenter.contextRef.get() ?: return
        if (com.didiglobal.booster.instrument.sharedpreferences.io.b.getFragmentActivity(context) != null) {
            if (locale.isNotEmpty()) {
                presenter.pluginLoader.load(locale, null, 2)
            }
            listener.onSuccess("")
        }
    }

    /**
     * Compares only the language part of the two locales, so locales that share a language code
     * cause no restart, though the new string is still saved.
     */
    fun restartAppIfNeed(language: String) {
        activity ?: return
        val newLocale = LocaleUtils.parseLocale(language)
        val context = activity as Context
        val savedLocale = LocaleUtils.getSavedLocale(context)
        val languageChanged: Boolean = newLocale.language != savedLocale.language
        if (languageChanged) {
            com.didiglobal.booster.instrument.c.logInfo("LocaleUtils", "current: $savedLocale, locale: $newLocale")
        }
        // Creates the preferences on demand when LanguagePrefs holds none yet.
        if (LanguagePrefs.sharedPreferences == null) {
            LanguagePrefs.sharedPreferences = com.didiglobal.booster.instrument.c.getSharedPreferences(context, "player_base", 0)
        }
        val prefs: SharedPreferences = LanguagePrefs.sharedPreferences!!
        val editor = prefs.edit()
        editor.putString("language", language)
        // commit writes synchronously, so the value is stored before the process is killed below.
        editor.commit()
        if (languageChanged) {
            val intent = Intent(context, LauncherActivity::class.java)
            // Starts the launcher and then kills this process, so the next launch runs in a fresh
            // process.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
            Process.killProcess(Process.myPid())
        }

    }
}

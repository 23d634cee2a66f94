/*
 * Reads the locale in effect for a context or for the system, parses a saved "language_COUNTRY"
 * string from LanguagePrefs, and builds contexts whose configuration carries an overriding locale.
 * The two update functions keep only the language part of the saved value. Each returns either the
 * context it was given or a new one from createLocaleContext.
 */
package com.galrifen.pl.base.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import com.didiglobal.booster.instrument.c
import java.util.Locale

fun Context.getContextLocale(): Locale = resources.configuration.run {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // From API 24 the first entry of the locale list is the primary locale; older versions
        // have only the single locale field.
        locales[0]
    } else locale
}

fun String.parseLocale(): Locale {
    if (this.isEmpty()) {
        return getSystemLocale()
    }
    // Limit 2 splits at the first underscore only: "pt_BR" gives pt and BR, "en" gives
    // Locale("en"), and "zh_Hans_CN" gives language zh with country "Hans_CN".
    val split = this.split("_", limit = 2)
    val locale = if (split.size == 1) {
        Locale(this)
    } else Locale(split[0], split[1])
    return locale
}

fun Context.getSavedLocale(): Locale {
    val language = LanguagePrefs.getLanguage(this)
    return language.parseLocale()
}

fun getSystemLocale(): Locale = Resources.getSystem().configuration.run {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) locales[0] else locale
}

fun Context.createLocaleContext(locale: Locale): Context {
    val configuration = resources.configuration.apply {
        // Setting the layout direction from the locale makes layouts follow right-to-left
        // languages.
        setLayoutDirection(locale)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) setLocale(locale) else this.locale = locale
    }
    return createConfigurationContext(configuration)
}

fun updateLocaleForActivity(context: Context): Context {
    val systemLocale = getSystemLocale()
    val sysLanguage = systemLocale.language
    val contextLocale = context.getContextLocale()
    val appLanguage = contextLocale.language
    // Only the language part is kept, so "pt_BR" becomes "pt" and the country is dropped.
    val spLanguage = LanguagePrefs.getLanguage(context).split("_", limit = 2).first()
    var lContext = context
    c.logInfo("LocaleUtils", "sysLanguage: $sysLanguage")
    c.logInfo("LocaleUtils", "appLanguage: $appLanguage")
    c.logInfo("LocaleUtils", "spLanguage: $spLanguage")

    // The override applies whenever a language is saved, even one matching the system, and an
    // empty value returns the context unchanged. The system and context languages are only logged.
    if (spLanguage.isNotEmpty()) {
        c.logInfo("LocaleUtils","updateContextForActivityIfNeed context:$context spLanguage:$spLanguage")
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Locale.forLanguageTag(spLanguage)
        } else Locale(spLanguage)
        lContext = context.createLocaleContext(locale)
    }
    return lContext
}

fun updateLocale(context: Context): Context {
    val spLanguage = LanguagePrefs.getLanguage(context)
    val systemLocale = getSystemLocale()
    val language = systemLocale.language
    val contextLocale = context.getContextLocale()
    var lContext = context

    c.logInfo("LocaleUtils", "sysLanguage: $language")
    c.logInfo("LocaleUtils", "appLanguage: ${contextLocale.language}")
    c.logInfo("LocaleUtils", "spLanguage: $spLanguage")

    if (spLanguage.isNotEmpty()) {
        c.logInfo("LocaleUtils","updateContextIfNeed context:$context spLanguage:$spLanguage")
        val spl = spLanguage.split("_", limit = 2).first()
        // This overrides only when the saved language differs from the system's. With "en_US"
        // saved on an English system, the given context comes back as is, even if it uses another
        // language.
        if (spl != getSystemLocale().language) lContext =
            context.createLocaleContext(Locale(spl))
    }
    return lContext
}

/** The locale helpers as callers name them (LocaleUtils.x(...)). */
object LocaleUtils {
    @JvmStatic fun getContextLocale(context: Context): Locale = context.getContextLocale()
    @JvmStatic fun parseLocale(language: String): Locale = language.parseLocale()
    @JvmStatic fun getSavedLocale(context: Context): Locale = context.getSavedLocale()
    @JvmStatic fun getOverrideLocale(context: Context): Locale = context.getSavedLocale()
    /**
     * The full name sends the call to the top-level function rather than to this member of the
     * same name.
     */
    @JvmStatic fun updateLocaleForActivity(context: Context): Context = com.galrifen.pl.base.utils.updateLocaleForActivity(context)
    @JvmStatic fun updateContext(context: Context): Context = updateLocale(context)
}

/*
 * Maps the app's language codes (keys) to the codes stored as values. Most codes map to
 * themselves, but some differ; for example "tl" gives "fil" and "zh_CN" gives "zh-Hans".
 * createBingMap builds the table, bingMap holds it lazily so it is built once on first use, and
 * getBingMap and bingSupportMap both return that same instance.
 */
package com.galrifen.tl.translator

import java.util.HashMap

private val bingMap by lazy {
    createBingMap()
}

@JvmName("bingMapValue") fun getBingMap() = bingMap

/**
 * The returned HashMap is mutable and shared, so any change a caller makes is seen by every later
 * reader.
 */
val bingSupportMap: HashMap<String, String>
    get() = getBingMap()

/**
 * Each direct call builds a new map, and only the copy reached through bingMap is cached. Lookups
 * go by key; for example "iw" gives "he" and "no" gives "nb".
 */
fun createBingMap(): HashMap<String, String> {
    val map = hashMapOf<String, String>()
    map.put("af", "af")
    map.put("ar", "ar")
    map.put("bg", "bg")
    map.put("bn", "bn-BD")
    map.put("bs", "bs-Latn")
    map.put("ca", "ca")
    map.put("cs", "cs")
    map.put("cy", "cy")
    map.put("da", "da")
    map.put("de", "de")
    map.put("el", "el")
    map.put("en", "en")
    map.put("es", "es")
    map.put("et", "et")
    map.put("fa", "fa")
    map.put("fi", "fi")
    map.put("tl", "fil")
    map.put("fr", "fr")
    map.put("iw", "he")
    map.put("hi", "hi")
    map.put("hr", "hr")
    map.put("ht", "ht")
    map.put("hu", "hu")
    map.put("id", "id")
    map.put("is", "is")
    map.put("it", "it")
    map.put("ja", "ja")
    map.put("ko", "ko")
    map.put("lt", "lt")
    map.put("lv", "lv")
    map.put("mg", "mg")
    map.put("ms", "ms")
    map.put("mt", "mt")
    map.put("hmn", "mww")
    map.put("no", "nb")
    map.put("nl", "nl")
    map.put("pl", "pl")
    map.put("pt", "pt")
    map.put("ro", "ro")
    map.put("ru", "ru")
    map.put("sk", "sk")
    map.put("sl", "sl")
    map.put("sm", "sm")
    map.put("sr", "sr-Cyrl")
    map.put("sv", "sv")
    map.put("sw", "sw")
    map.put("ta", "ta")
    map.put("te", "te")
    map.put("th", "th")
    map.put("tr", "tr")
    map.put("uk", "uk")
    map.put("ur", "ur")
    map.put("vi", "vi")
    map.put("zh_CN", "zh-Hans")
    map.put("zh_TW", "zh-hant")

    return map
}

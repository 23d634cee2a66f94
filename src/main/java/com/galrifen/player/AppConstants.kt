package com.galrifen.player

import com.galrifen.bs.AppGlobals
import com.galrifen.bwsr.pojo.BrowserTab

/** Home pages by their index in MainFragment's pager: 0 video, 1 music, 2 sites, 3 me. */
object HomeTab {
    val musicIndex = 1
    var sitesIndex = 2
    var meIndex = 3
    val MUSIC get() = musicIndex
    val ME get() = meIndex
}

/** The pages that PageSwitchClickListener's index 0..3 opens, and the app's default links. */
object AppSettings {
    const val typeVideo = 0
    const val typeTV = 1
    const val typeAudio = 2
    const val typeDocument = 3
    const val searchUrl = "https://www.google.com/search?q="
    const val youtubeChannelLink = "https://www.youtube.com/"
    const val telegramGroupLink = "https://t.me/"
    const val telegramChatLink = "https://t.me/"
}

/** Each app language code the language picker offers, named in its own language. */
object LanguageConstants {
    object LanguageMapHolder {
        val languageNames = mapOf(
            "en" to "English", "ar" to "العربية", "hi" to "हिन्दी", "in" to "Bahasa Indonesia",
            "es" to "Español", "fr" to "Français", "pt" to "Português", "te" to "తెలుగు",
            "ta" to "தமிழ்", "gu" to "ગુજરાતી", "bn" to "বাংলা", "as" to "অসমীয়া"
        )
    }
    val LANGUAGE_MAP get() = LanguageMapHolder.languageNames
}

/** The text shared beside a file, and the page that "go to download" opens. */
object ShareLinkProvider {
    val instance get() = this
    val typeAudio get() = AppSettings.typeAudio
    fun getShareUrl() = AppConstants.getShareText()
    fun getShareLink() = AppConstants.getShareText()
}

object ShareProvider {
    /** The manifest's file provider, which shares local files. */
    fun getAuthority() = AppGlobals.getContext().packageName + ".fileProvider"
}

object AppConstants {
    val HomeTab = com.galrifen.player.HomeTab
    val AppSettings = com.galrifen.player.AppSettings
    val LanguageConstants = com.galrifen.player.LanguageConstants
    val ShareLinkProvider = com.galrifen.player.ShareLinkProvider

    /** The music page, where TaskImpl's listening tasks open and whose toolbar reports as its source. */
    val homePageIndex get() = HomeTab.musicIndex
    val defaultType get() = HomeTab.MUSIC

    object StartupFlag {
        var value = 0
    }

    /** File pickers for torrents: first four bytes (hex) of a bencoded torrent, and its suffix. */
    object FileFilterConstants {
        object FileFilters {
            val signatureTokens = listOf("64383A61", "6431333A", "64343A69")
            val torrentExtensions = listOf(".torrent")
        }
    }

    /** The web pages' base; the host setting (system property api.host) points it at another server. */
    fun getBaseUrl() = System.getProperty("api.host")?.let { "$it/" } ?: "https://app.example/"
    fun feedbackUrl() = getBaseUrl() + "#fb"
    fun getDefaultUrl() = BrowserTab.DEFAULT_URL
    fun getShareText() = "https://play.google.com/store/apps/details?id=" + AppGlobals.getContext().packageName

    /** The player's settings for a list play: no fixed title unless one is set, so each video shows its own name. */
    object playerConfig {
        var title: String? = null
    }
}

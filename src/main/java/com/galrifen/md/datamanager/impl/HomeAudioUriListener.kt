/*
 * On any URI change, this triggers a tagged AudioDataManager refresh only when storage permission
 * is held; the URI itself is ignored.
 */
package com.galrifen.md.datamanager.impl

import android.net.Uri

internal object HomeAudioUriListener : (Uri) -> Unit {

    override fun invoke(uri: Uri) {
        if (AudioDataManager.hasStoragePermission()) {
            AudioDataManager.refreshByTag("home_audio_observer")
        }
    }
}

/*
 * Decides whether the about screen may toggle debug mode and reports the answer through the
 * "toggle_debug_mode" event. Dev mode answers true at once; otherwise a remote call is made, and
 * the "debug" field of its JSON reply decides.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.didiglobal.booster.instrument.c
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.nw.publish.RetrofitClient
import com.galrifen.player.common.DevModeUtils
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.URLEncoder

class AboutViewModel(context: Context) : AndroidViewModel(context) {
    fun requestToggleDebugMode() {
        viewModelScope.launch {
            if (DevModeUtils.isDevMode()) {
                fireEvent("toggle_debug_mode", true)
                return@launch
            }

            // Ask the server whether debug mode is enabled
            try {
                RetrofitClient("https://config.example:6006").create(DebugService::class.java)
                    .getDebugInfo(URLEncoder.encode("playit"))
            } catch (e: Exception) {
                // A failed request ends quietly with no event.
                return@launch
            }
                .let { response ->
                    try {
                        val responseBody = response.string()
                        c.logInfo("AboutViewModel", responseBody)
                        // Example: {"debug":1} sends true and {"debug":0} sends false; an
                        // unparsable body or a missing key is swallowed, so no event fires.
                        fireEvent(
                            "toggle_debug_mode",
                            JSONObject(responseBody).getInt("debug") == 1
                        )
                    } catch (e: Exception) { }
                }
        }
    }

    companion object
}

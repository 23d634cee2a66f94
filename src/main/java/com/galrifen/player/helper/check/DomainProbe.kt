package com.galrifen.player.helper.check

import android.os.SystemClock
import java.net.InetAddress
import org.json.JSONArray
import org.json.JSONObject

/**
 * Times the DNS lookup of one domain and lists the addresses it gives. An error becomes an "error" field.
 */
class DomainProbe(val domain: String) : Checker {
    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("domain", domain)
        val start = SystemClock.uptimeMillis()
        try {
            json.put("addresses", JSONArray(InetAddress.getAllByName(domain).map { it.hostAddress }))
        } catch (e: Exception) {
            json.put("error", e.toString())
        }
        json.put("time", SystemClock.uptimeMillis() - start)
        return json
    }

    /** A lookup can't be stopped midway; nothing to cancel. */
    override fun destroy() {
    }
}

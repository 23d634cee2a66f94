/*
 * Runs a full network check on a worker thread and collects every result, in order, into one JSON
 * array. It records the device network snapshot first, then each resource probe, then each domain
 * probe, then the local proxy state. The array's string is passed to the checker's onSuccess. If
 * the thread is interrupted before a probe starts, an InterruptedException is thrown and no
 * success is reported.
 */
package com.galrifen.player.helper.check

import com.galrifen.dl.httpserver.LocalHttpProxy
import org.json.JSONArray
import org.json.JSONObject

class CheckRunnable(
    private val checker: NetworkChecker
) : Runnable {

    override fun run() {
        println("start")
        val jsonArray = JSONArray()

        val info = NetworkInfoProbe().toJson()
        jsonArray.put(info)
        println(info.toString())

        with (checker) {
            resources.forEach { rd ->
                if (Thread.currentThread().isInterrupted) {
                    throw InterruptedException()
                }
                // Storing the probe in the checker's shared field keeps the probe in progress
                // reachable from outside this runnable while it runs.
                probe = ResourceProbe(rd)
                probe!!.toJson().also {
                    jsonArray.put(it)
                    println(it.toString())
                }
            }

            domains.forEach { dn ->
                if (Thread.currentThread().isInterrupted) {
                    throw InterruptedException()
                }
                probe = DomainProbe(dn)
                probe!!.toJson().also {
                    jsonArray.put(it)
                    println(it.toString())
                }
            }

            // 内嵌 web 服务器,本机
            JSONObject().apply {
                put("127.0.0.1", LocalHttpProxy.localServer.toString())
            }.let {
                LocalHttpProxy.serverCache?.let { (k, v) ->
                    it.put(k, v.toString())
                }
                jsonArray.put(it)
            }

            jsonArray.toString().also {
                println(it)
                callback.onSuccess(it)
            }
        }
        println("end")
    }
}

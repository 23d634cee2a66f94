/*
 * Runs a small local HTTP server on its own thread. The constructor binds a listening socket on
 * the given host with a system-chosen port. startServer launches the accept loop, and each
 * accepted connection goes to a ClientHandler on a new thread. That handler wraps the socket
 * streams in request and response objects, lets RequestHandler produce the reply, and then closes
 * the socket. Creation and accept failures are logged and reported rather than thrown, so callers
 * check isRunning, port or error.
 */
package com.galrifen.dl.http

import com.didiglobal.booster.instrument.c
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.http.servlet.HttpServerRequest
import com.galrifen.dl.http.servlet.HttpServerResponse
import com.galrifen.dl.model.ExceptionReporter
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket

class HttpServer(val ipHost: String) : Thread() {
    var running = false

    var error: Exception? = null

    var serverSocket: ServerSocket? = null
        private set
    val port: Int

    val isRunning: Boolean
        get() = serverSocket != null && running

    init {
        this.serverSocket = null
        try {
            // Port 0 lets the system pick a free port, and 8 is the backlog of pending
            // connections; if binding fails, the error is kept and port stays 0.
            this.serverSocket = ServerSocket(0, 8, InetAddress.getByName(ipHost))
        } catch (e: Exception) {
            this.error = e
            CommonUtils.logDownloadError("HttpServer ServerSocket create error , $e", e)
            ExceptionReporter.reportHttpError(e, 100)
        }

        this.port = if (serverSocket == null) 0 else serverSocket!!.localPort
    }

    fun startServer(): Boolean {
        // running is set before start() so the accept loop sees true on its first check; it goes
        // back to false and no thread starts when the socket is missing or unbound.
        this.running = true
        val socket = serverSocket
        if (socket != null && socket.isBound) {
            start()
            return true
        }
        this.running = false
        return false
    }

    override fun run() {
        if (this.serverSocket == null) {
            return
        }
        c.logDebug("download_sdk", "HttpServer run : listening")
        try {
            while (this.running) {
                val socket = this.serverSocket!!.accept()
                c.logDebug("download_sdk", "HttpServer run : accept request")
                Thread(ClientHandler(socket)).start()
            }
        } catch (e: Throwable) {
            CommonUtils.logDownloadError("HttpServer socket running error , $e", e)
            ExceptionReporter.reportHttpError(IOException("listen socket accept error: " + e.message), 50)
            this.running = false
        }
    }

    override fun toString(): String {
        return "host=$ipHost,port=$port,running=$isRunning,error=$error"
    }

    /**
     * Serves one accepted client connection and closes it afterwards.
     */
    inner class ClientHandler(val socket: Socket) : Runnable {

        override fun run() {
            try {
                val httpRequest = HttpServerRequest(socket.getInputStream())
                val httpResponse = HttpServerResponse(socket.getOutputStream())
                val resourceProvider = RequestHandler(httpRequest, httpResponse)
                resourceProvider.loadStream()
            } catch (e: Throwable) {
                CommonUtils.logDownloadErrorDefault("HttpServer RequestThread process socket error, $e", null, 2)
                val sourceError = e
                var ignoreError = false
                // Broken pipe and connection reset are raised when the peer closes the connection,
                // so these are reported with 1 instead of 50.
                if ((sourceError.message?.contains("Broken pipe", ignoreCase = true) == true) ||
                    sourceError.message?.contains("Connection reset", ignoreCase = true) == true) {
                    ignoreError = true
                }
                ExceptionReporter.reportHttpError(RuntimeException("handle http request error: " + e.message, e), if (ignoreError) 1 else 50)
            } finally {
                socket.close()
            }
        }
    }
}

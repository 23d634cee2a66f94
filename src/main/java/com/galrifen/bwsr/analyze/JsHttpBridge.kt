/*
 * Exposes HTTP operations to page JavaScript and reports results by handing JavaScript source to
 * the subclass's evaluateJs. The older calls share state: httpBegin sets currentUrl, httpSetHeader
 * fills headers, and a get or post sends the request. When it completes, the bare callback name is
 * evaluated, and getHttpRes then returns responseBody. request instead passes status, headers JSON
 * and body straight into the callback, while httpAddUrl and httpGetAll batch several GETs through
 * pendingRequests. All sending goes through the lazily built client and completes asynchronously
 * on OkHttp threads.
 */
package com.galrifen.bwsr.analyze

import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.io.IOException
import java.net.SocketTimeoutException
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionSpec
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.TlsVersion

import okhttp3.internal.http.HttpMethod
/**
 * 用于解析的 Js 里的 http
 */
abstract class JsHttpBridge : JsBridgeBase() {

    /**
     * Extra headers that httpSetHeader fills and that httpGet, httpGetNew, httpPost and
     * httpPostNew attach. No method here removes entries, so a header set once stays for later
     * calls.
     */
    val headers: HashMap<String, String> = HashMap()
    /**
     * Target of the next httpGet or httpPost style call; while it is null those calls return
     * without sending or calling back.
     */
    var currentUrl: String? = null
    /**
     * Body of the last matching response for the shared-state calls. It is null before a response,
     * after a failure, or after httpReq resets it.
     */
    var responseBody: String? = null
    /**
     * Most recent callback name. Callbacks compare against it by reference (===), so results of an
     * earlier request are dropped once a newer call has stored a different String object.
     */
    var callbackName: String? = null
    /**
     * Passed to request callbacks in place of an HTTP status: -100 for a socket timeout, and
     * errorCode (-200) for any other IOException.
     */
    val timeoutErrorCode = -100
    val errorCode = -200
    /**
     * Batch for httpGetAll. An entry whose body is null is still outstanding, and the batch is
     * done once every body is non-null.
     */
    var pendingRequests: MutableList<PendingRequest> = ArrayList()

    class PendingRequest(val url: String, var body: String?)

    /**
     * 信任所有证书
     */
    class TrustAllManager : X509TrustManager {
        override fun checkClientTrusted(
            x509Certificates: Array<X509Certificate>,
            s: String
        ) {
        }

        override fun checkServerTrusted(
            x509Certificates: Array<X509Certificate>,
            s: String
        ) {
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return arrayOf()
        }
    }

    /**
     * Receives JavaScript source built here: either a full call expression from invokeJsCallback
     * or just a callback name. It is called from OkHttp callback threads.
     */
    abstract fun evaluateJs(string: String)

    /**
     * 调用js回调
     */
    fun invokeJsCallback(callback: String?, code: Int, headersJson: String, body: String) {
        // Escapes text so it can sit inside a single-quoted JavaScript literal; for example, it's
        // becomes it\'s and a newline becomes the two characters \n.
        fun escape(s: String): String {
            val b = StringBuilder()
            for (c in s.toCharArray()) {
                when (c) {
                    '\\' -> b.append("\\\\")
                    '\'' -> b.append("\\\'")
                    '\b' -> b.append("\\b")
                    '\u000C' -> b.append("\\f")
                    '\n' -> b.append("\\n")
                    '\r' -> b.append("\\r")
                    '\t' -> b.append("\\t")
                    else -> b.append(c)
                }
            }
            return b.toString()
        }
        // With callback cb, code 200, headers {"a":"b"} and body ok, this yields cb(200,
        // '{"a":"b"}', 'ok').
        val js = String.format(Locale.US, "%s(%d, '%s', '%s')", callback, code, escape(headersJson), escape(body))
        evaluateJs(js)
    }

    @JavascriptInterface
    fun getHttpRes(): String? {
        c.logInfo("JSHttp", "getHttpRes:" + (responseBody?.length ?: 0))
        // Later requests replace this value, so reading it before the callback fires returns the
        // previous value or null.
        return responseBody
    }

    @JavascriptInterface
    fun httpAddUrl(url: String) {
        // Only queues the URL; nothing is sent until httpGetAll, and only httpBeginGetAll empties
        // the list.
        pendingRequests.add(PendingRequest(url, null))
    }

    @JavascriptInterface
    @SuppressLint("NewApi")
    fun httpBegin(url: String) {
        c.logInfo("JSHttp", "JSHttp.httpBegin=$url")
        currentUrl = url
    }

    @JavascriptInterface
    fun httpBeginGetAll() {
        // Starts a new batch; without it, bodies from an earlier batch stay in the list and count
        // as finished.
        pendingRequests.clear()
    }

    @JavascriptInterface
    fun httpGet(callback: String) {
        c.logInfo("JSHttp", "JSHttp.httpGet=$callback url=$currentUrl")
        // Without a prior httpBegin the call is ignored and the callback never runs.
        val url = currentUrl ?: return
        callbackName = callback
        val request = Request.Builder()
            .url(url)
        for ((key, value) in headers) {
            request.addHeader(key, value)
        }
        request.get()
        val call = client.newCall(request.build())
        // The result arrives later on an OkHttp thread through ResponseCallback, which stores
        // responseBody and then evaluates the callback name.
        call.enqueue(ResponseCallback(callback))

    }

    @JavascriptInterface
    fun httpGetAll(callback: String) {
        callbackName = callback
        // Sends every queued URL in parallel without the headers map. Completion order is
        // arbitrary, so each handler rechecks the whole list.
        for (pendingRequest in pendingRequests) {
            val request = Request.Builder()
                .url(pendingRequest.url)
            request.get()
            val call = client.newCall(request.build())
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // A failed request gets an empty body rather than null, so it counts as
                    // finished and does not stall the batch.
                    pendingRequest.body = ""
                    if (callbackName === callback && pendingRequests.all { it.body != null }) {
                        evaluateJs(callback)
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    pendingRequest.body = response.body()?.string()
                    // Only the handler that sees no null body left fires the callback; with three
                    // URLs, the first two responses return early and the third evaluates it.
                    if (callbackName === callback) {
                        for (item in pendingRequests) {
                            if (item.body == null)
                                return
                        }
                        evaluateJs(callback)
                    }
                }
            })
        }
    }

    @JavascriptInterface
    fun httpGetCookie(url: String?): String? {
        // Reads from the WebView cookie store, not from anything the OkHttp client received.
        return if (url.isNullOrEmpty()) null else CookieManager.getInstance().getCookie(url)
    }

    @JavascriptInterface
    fun httpGetNew(callback: String) {
        val url = currentUrl ?: return
        callbackName = callback
        val request = Request.Builder()
            .url(url)
        for ((key, value) in headers) {
            request.addHeader(key, value)
        }
        request.get()
        val call = client.newCall(request.build())
        call.enqueue(ResponseCallback(callback))
    }

    @JavascriptInterface
    fun httpGetResAtIndex(index: Int): String? {
        try {
            // An index outside 0 until httpGetResCount throws, which is caught and turned into
            // null; an entry still in flight also yields null.
            return pendingRequests[index].body
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    @JavascriptInterface
    fun httpGetResCount(): Int {
        return pendingRequests.size
    }

    @JavascriptInterface
    fun httpPost(data: String, callback: String) {
        c.logInfo("JSHttp", "JSHttp.httpPost=$data")
        val url = currentUrl ?: return
        callbackName = callback
        val request = Request.Builder()
            .url(url)
        for ((key, value) in headers) {
            request.addHeader(key, value)
        }
        // The body has no media type, so any Content-Type the server needs must come from the
        // headers map.
        request.method("POST", RequestBody.create(null, data))
        val call = client.newCall(request.build())
        call.enqueue(ResponseCallback(callback))
    }

    @JavascriptInterface
    fun httpPostNew(data: String, callback: String) {
        val url = currentUrl ?: return
        callbackName = callback
        val request = Request.Builder()
            .url(url)
        for ((key, value) in headers) {
            request.addHeader(key, value)
        }
        request.method("POST", RequestBody.create(null, data))
        val call = client.newCall(request.build())
        call.enqueue(ResponseCallback(callback))
    }

    @JavascriptInterface
    fun httpReq(url: String, callback: String) {
        c.logInfo("JSHttp", "httpReq:$callback->$url")
        callbackName = callback
        // Clears the previous body before sending. Unlike httpGet, it takes the URL directly and
        // ignores both headers and currentUrl.
        responseBody = null
        val request = Request.Builder()
            .url(url)
        request.get()
        val call = client.newCall(request.build())
        call.enqueue(ResponseCallback(callback))
    }

    @JavascriptInterface
    fun httpReqNew(url: String, callback: String) {
        callbackName = callback
        responseBody = null
        val request = Request.Builder()
            .url(url)
        request.get()
        val call = client.newCall(request.build())
        call.enqueue(ResponseCallback(callback))
    }

    @JavascriptInterface
    fun httpSetHeader(name: String, value: String) {
        c.logInfo("JSHttp", "JSHttp.httpSetHeader=$name:$value")
        headers[name] = value
    }

    @JavascriptInterface
    fun request(
        url: String,
        method: String,
        headersJson: String?,
        body: String?,
        callback: String,
        timeout: Int,
        followRedirects: Boolean
    ): Int {
        val request = Request.Builder()
            .url(url).apply {
                // The method is uppercased before the HttpMethod check, and a body is attached
                // only where the method permits one, so POST carries it while GET drops it.
                val upperMethod = method.uppercase(Locale.getDefault())
                this.method(
                    upperMethod,
                    if (HttpMethod.permitsRequestBody(upperMethod)) RequestBody.create(null, body) else null
                )
                if (!TextUtils.isEmpty(headersJson)) {
                    // Expects a JSON object of string values such as {"Accept":"text/html"}.
                    val map: Map<String, String> =
                        GsonBuilder().create().fromJson(
                            headersJson,
                            HeaderMapType().type
                        )

                    val builder = Headers.Builder()
                    for ((n, v) in map) {
                        require(!(n == null || v == null)) { "Headers cannot be null" }
                        // Trims spaces and control characters from both ends of each name and
                        // value.
                        val name = n.trim { it <= ' ' }
                        val value = v.trim { it <= ' ' }
                        builder.add(name, value)
                    }
                    // Replaces every header on the builder with the parsed set.
                    this.headers(builder.build())
                }
            }.build()
        // A per-call client is derived only when a timeout or redirect following is requested;
        // newBuilder keeps the base client's TLS setup. With timeout 0 and followRedirects false,
        // the base client is used and redirects come back as 3xx responses.
        val actualClient = if (timeout > 0 || followRedirects) client.newBuilder().apply {
            // The timeout is in milliseconds and bounds the whole call.
            if (timeout > 0) callTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
            followSslRedirects(followRedirects)
            followRedirects(followRedirects)
        }.build() else client

        actualClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                invokeJsCallback(
                    callback, if (e is SocketTimeoutException) timeoutErrorCode else errorCode, "", ""
                )
            }

            override fun onResponse(call: Call, response: Response) {
                // Headers become a flat JSON object; for a repeated name such as Set-Cookie, the
                // later value replaces the earlier one.
                val headers = JsonObject().apply {
                    response.headers().let {
                        for (i in 0 until it.size())
                            addProperty(it.name(i), it.value(i))
                    }
                }
                // A failure while reading the body still reports the status code, with an empty
                // body.
                val body = try {
                    response.body()?.string() ?: ""
                } catch (e: Exception) {
                    c.logInfo("JSHttp", "exp: ${e.message}")
                    ""
                }
                invokeJsCallback(callback, response.code(), "$headers", body)
            }
        })
        // Returned to JavaScript as the hash of the built Request object.
        return request.hashCode()
    }

    /**
     * Built on first use and shared by every request, with redirects disabled.
     */
    val client by lazy {
        val builder = OkHttpClient.Builder()
            .followSslRedirects(false)
            .followRedirects(false)

        val trustManager = defaultTrustManager()
        builder.sslSocketFactory(
            try {
                // Uses a TLS context backed by the platform default trust manager; if creating it
                // fails, the default SSLContext factory is used with the same trust manager.
                SSLContext.getInstance("TLS")
                    .apply { init(null, arrayOf<TrustManager>(trustManager), SecureRandom()) }
                    .socketFactory
            } catch (e: Exception) {
                SSLContext.getDefault().socketFactory
            }, trustManager
        )

        // On API 19 and lower, the factory becomes a TLSv1.2 context wrapped in
        // Tls12SocketFactory. Connection specs are then tried in order: modern TLS limited to 1.2,
        // compatible TLS, then cleartext for http URLs.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                val sc = SSLContext.getInstance("TLSv1.2")
                sc.init(null, arrayOf<TrustManager>(trustManager), null)
                val factory = sc.socketFactory
                builder.sslSocketFactory(Tls12SocketFactory(factory), trustManager)

                val cs = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build()

                val specs: MutableList<ConnectionSpec> = ArrayList()
                specs.add(cs)
                specs.add(ConnectionSpec.COMPATIBLE_TLS)
                specs.add(ConnectionSpec.CLEARTEXT)

                builder.connectionSpecs(specs)
            } catch (exc: Exception) {
                // If this step fails, the factory set above stays in place.
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc)
            }
        }

        builder.build()
    }

    private fun defaultTrustManager(): X509TrustManager {
        // Initializing with a null KeyStore loads the system's default trusted certificates.
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        // Throws NoSuchElementException if the factory offers no X509TrustManager.
        return factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
    }

    /**
     * Callback for the shared-state calls. res is the callback name to evaluate, and the callback
     * acts only while res is still the current callbackName.
     */
    inner class ResponseCallback(val res: String) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            c.logInfo("JSHttp", "fail " + e.message)
            if (callbackName === res) {
                // Set to null before the callback runs, so getHttpRes reports the failure as null.
                responseBody = null
                evaluateJs(res)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            if (callbackName === res) {
                // The body is read here on the OkHttp thread before the callback is evaluated, so
                // getHttpRes already sees it.
                responseBody = response.body()?.string()
                c.logInfo("JSHttp", "response = $response")
                evaluateJs(res)
            }
        }
    }
}

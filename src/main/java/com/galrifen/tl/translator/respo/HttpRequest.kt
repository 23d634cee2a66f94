/*
 * Holds one shared OkHttp client and blocking request helpers for translation endpoints. Each
 * helper builds a request that carries a no-cache directive, runs it synchronously with execute()
 * and returns the raw Response, which the caller must read and close. getAzureToken is the only
 * helper that reads the body itself and returns it as a string. The helpers differ in body format
 * and headers: form fields for the Google-style calls and doPostRequest, a JSON array holding one
 * text for Azure, and a JSON string from the caller for BingMulti. execute() blocks the calling
 * thread until a response arrives or one of the 10-second timeouts expires.
 */
package com.galrifen.tl.translator.respo

import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Built lazily on first use and shared by every helper, so all calls reuse one connection pool and
 * one set of timeouts.
 */
val client: OkHttpClient by lazy { OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()
}

fun doGetRequest(url: String): Response {
    // noCache sends Cache-Control: no-cache, so caches between this client and the server must
    // revalidate instead of answering directly.
    val request = Request.Builder().cacheControl(CacheControl.Builder().noCache().build()).url(url).get().build()
    return client.newCall(request).execute()
}

fun googleOfficial(url: String, key: String, text: String, target: String): Response {
    // The API key goes in the form body next to the text, not in the URL.
    val formBody = FormBody.Builder()
            .add("format", "text")
            .add("q", text)
            .add("target", target)
            .add("key", key)
            .build()
    val request = Request.Builder().cacheControl(CacheControl.Builder().noCache().build()).url(url).method("POST", formBody).build()
    return client.newCall(request).execute()
}

fun doPostRequest(url: String, formBody: FormBody): Response {
    // The caller builds the form body; this helper adds only a fixed user-agent header.
    val request = Request.Builder()
            .cacheControl(CacheControl.Builder().noCache().build())
            .addHeader("user-agent", "okhttp/3.12.0")
            .url(url)
            .method("POST", formBody)
            .build()
    return client.newCall(request).execute()
}

fun googleMulti(url: String, formBody: FormBody): Response {
    // The form content type and JSON Accept header are set explicitly next to a fixed
    // browser-style User-Agent.
    val request = Request.Builder()
            .cacheControl(CacheControl.Builder().noCache().build())
            .addHeader("content-type", "application/x-www-form-urlencoded")
            .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.142 Safari/537.36")
            .addHeader("Accept", "application/json, text/plain, */*")
            .addHeader("X-Requested-With", "XMLHttpRequest")
            .url(url)
            .method("POST", formBody)
            .build()
    return client.newCall(request).execute()
}

fun getAzureToken(url: String, key:String): String {
    // OkHttp rejects a POST without a body, so an empty JSON body is sent just to obtain the
    // token.
    val body = RequestBody.create(MediaType.parse("application/json"), "")
    val request = Request.Builder()
            .cacheControl(CacheControl.Builder().noCache().build())
            .addHeader("Ocp-Apim-Subscription-Key", key)
            .url(url)
            .method("POST", body)
            .build()
    // A missing body yields an empty string; string() reads the whole body and closes it.
    return client.newCall(request).execute().body()?.string() ?: ""
}

fun doAzureRequest(url: String, key:String, text:String, token:String): Response {
    // JSONObject.quote escapes the text and wraps it in quotes, so "hi" becomes the body [{"Text":
    // "hi"}] without breaking the JSON.
    val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json"), "[{\n" +
            "\t\"Text\": " + JSONObject.quote(text) + "\n" +
            "}]")

    val builder = Request.Builder()
    builder.url(url) // 接口地址
    builder.method("POST", requestBody) // 接口参数

    builder.addHeader("Ocp-Apim-Subscription-Key", key) // 接口参数
    builder.addHeader("Content-type", "application/json")
    // The bearer token from getAzureToken is sent together with the subscription key.
    builder.addHeader("Authorization", "Bearer $token")

    val request = builder.build()
    return client.newCall(request).execute()
}

fun BingMulti(url: String, json: String): Response {
    // The json string is sent as given, so the caller must supply valid JSON.
    val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json"), json)

    val builder = Request.Builder()
    builder.url(url) // 接口地址
    builder.method("POST", requestBody) // 接口参数


    val request = builder.build()
    return client.newCall(request).execute()
}

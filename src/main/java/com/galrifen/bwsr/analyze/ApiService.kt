package com.galrifen.bwsr.analyze

import com.galrifen.bwsr.pojo.JsCheckData
import com.galrifen.bwsr.pojo.UserInfo
import com.galrifen.nw.publish.response.ApiResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The analysis API (BrowserTask sets [baseUrl]): which parse type a URL has, and the parse scripts that changed.
 * Every request blocks; a failed request or a response that is not a success gives null.
 */
object ApiService {
    interface Api {
        @GET("api/analyze/check")
        fun checkType(@Query("url") url: String): Call<ApiResponse<JsCheckData>>

        @GET("api/analyze/update_list")
        fun updateList(@Query("lasttime") lastTime: Long): Call<ApiResponse<List<UserInfo>>>

        @GET("api/analyze/script")
        fun script(@Query("u_id") id: String): Call<ApiResponse<String>>
    }

    @JvmStatic
    var baseUrl: String = "https://api.media-service.example"

    /** Built for [baseUrl] on first use; set to null to rebuild it for a new host. */
    @JvmStatic
    var service: Api? = null

    private fun api(): Api = service ?: Retrofit.Builder().baseUrl("${baseUrl.trimEnd('/')}/")
        .addConverterFactory(GsonConverterFactory.create()).build().create(Api::class.java).also { service = it }

    private fun <T> call(call: Api.() -> Call<ApiResponse<T>>): ApiResponse<T>? = try {
        api().call().execute().body()?.takeIf { it.isSuccess && it.data != null }
    } catch (e: Exception) {
        com.didiglobal.booster.instrument.c.logDebug("ApiService", "request failed $e")
        null
    }

    fun requestCheckType(url: String): JsCheckData? = call { checkType(url) }?.data

    fun requestUpdateList(lastUpdateTime: Long): List<UserInfo>? = call { updateList(lastUpdateTime) }?.data

    fun requestUpdateInfo(id: String): ApiResponse<String>? = call { script(id) }
}

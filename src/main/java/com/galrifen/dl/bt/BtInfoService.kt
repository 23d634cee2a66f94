/*
 * Retrofit interface with two calls. One fetches torrent metadata for a resource id as a
 * form-encoded POST returning a string map. The other streams a file from any URL.
 */
package com.galrifen.dl.bt

import com.galrifen.dl.model.DownloadConfig
import com.galrifen.nw.publish.RetrofitClient
import com.galrifen.nw.publish.response.ApiResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface BtInfoService {
    @FormUrlEncoded
    @POST("/vapi/misc/moviev3/bt_torrent")
    fun getTorrentInfo(@Field("mid") resourceId: String): Call<ApiResponse<Map<String, String>>>

    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>

    companion object {
        // Built once, on first access, with the download config's tag.
        val api by lazy {
            RetrofitClient(DownloadConfig.tag).create(BtInfoService::class.java)
        }
    }
}

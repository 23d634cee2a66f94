/*
 * Retrofit interface for a debug backend, with both calls declared in suspend form. upload posts a
 * request body to /upload, and getDebugInfo fetches debug info for a named project; both return
 * the raw response body.
 */
package com.galrifen.player.ui.viewmodel;

import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DebugService {
    @POST("/upload")
    Object upload(@Body RequestBody body, Continuation<? super ResponseBody> continuation);

    @GET("/app_debug")
    Object getDebugInfo(@Query("project") String project, Continuation<? super ResponseBody> continuation);
}

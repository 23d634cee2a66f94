/*
 * Retrofit interface with suspend-style Continuation parameters: two overloads post a form-encoded
 * keyword, one with and one without a token, to the same search endpoint, and a third fetches
 * search suggestions for a query.
 */
package com.galrifen.player.search.data;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SearchService {
    @FormUrlEncoded
    @POST("/api/prism/search/backend_mc")
    Object getYouTubeSearchResult(@Field("keyword") String keyword, @Field("token") String token, Continuation<? super YouTubeSearchInfo> continuation);

    @FormUrlEncoded
    @POST("/api/prism/search/backend_mc")
    Object getYouTubeSearchResult(@Field("keyword") String keyword, Continuation<? super YouTubeSearchInfo> continuation);

    /**
     * The suggestion response stays an unparsed ResponseBody, so callers must decode its format
     * themselves.
     */
    @GET("/complete/search?ds=yt&client=firefox")
    Object getSuggestion(@Query("q") String query, Continuation<? super ResponseBody> continuation);
}

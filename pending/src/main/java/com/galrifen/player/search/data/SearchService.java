package com.galrifen.player.search.data;

import kotlin.coroutines.d;

import okhttp3.e0;

import retrofit2.http.c;
import retrofit2.http.e;
import retrofit2.http.f;
import retrofit2.http.o;
import retrofit2.http.t;

/**
 * Both overloads post to the same path. Only the first adds a token field alongside keyword.
 */
public interface SearchService {
    @e
    @o("/api/prism/search/backend_mc")
    Object getYouTubeSearchResult(@c("keyword") String keyword, @c("token") String token, d<? super YouTubeSearchInfo> continuation);

    @e
    @o("/api/prism/search/backend_mc")
    Object getYouTubeSearchResult(@c("keyword") String keyword, d<? super YouTubeSearchInfo> continuation);

    /**
     * ds and client are fixed in the path. Only the typed text varies, as q.
     */
    @f("/complete/search?ds=yt&client=firefox")
    Object getSuggestion(@t("q") String query, d<? super e0> continuation);
}

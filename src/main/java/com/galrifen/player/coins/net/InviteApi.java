/*
 * A Retrofit suspend endpoint that posts one form field named "a" and delivers an InviteResult
 * through the Continuation.
 */
package com.galrifen.player.coins.net;

import kotlin.coroutines.Continuation;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface InviteApi {
   @FormUrlEncoded
   @POST("/api/dev/device/invite_list")
   Object fetchInviteList(@Field("a") int value, Continuation<? super InviteResult> continuation);
}

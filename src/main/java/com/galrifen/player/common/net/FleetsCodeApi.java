/*
 * Retrofit interface that verifies and uses codes through form-encoded POSTs. Each method is a
 * Kotlin suspend call that returns a RedeemVipResult wrapped with a time.
 */
package com.galrifen.player.common.net;

import com.galrifen.player.common.net.bean.RedeemVipResult;
import com.galrifen.player.common.net.bean.ResponseWithTime;

import kotlin.coroutines.Continuation;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FleetsCodeApi {

    @FormUrlEncoded
    @POST("/api/fleets_misc/code/verify")
    Object verifyCode(
            @Field("client_time") long clientTime,
            @Field("buss") String buss,
            @Field("caller") String caller,
            Continuation<? super ResponseWithTime<RedeemVipResult>> callback
    );

    @FormUrlEncoded
    @POST("/api/fleets_misc/code/use")
    Object useCode(
            @Field("code") String code,
            @Field("caller") String caller,
            Continuation<? super ResponseWithTime<RedeemVipResult>> callback
    );

}

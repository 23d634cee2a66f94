package com.galrifen.player.common.net;

import com.galrifen.player.common.net.bean.RedeemVipResult;
import com.galrifen.player.common.net.bean.ResponseWithTime;

import kotlin.coroutines.Continuation;

import retrofit2.http.c;
import retrofit2.http.e;
import retrofit2.http.o;

public interface FleetsCodeApi {

    @e
    @o("/api/fleets_misc/code/verify")
    Object verifyCode(
            @c("client_time") long clientTime,
            @c("buss") String buss,
            @c("caller") String caller,
            Continuation<? super ResponseWithTime<RedeemVipResult>> callback
    );

    @e
    @o("/api/fleets_misc/code/use")
    Object useCode(
            @c("code") String code,
            @c("caller") String caller,
            Continuation<? super ResponseWithTime<RedeemVipResult>> callback
    );

}

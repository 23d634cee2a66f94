/*
 * Declares a Retrofit call that posts form-encoded parameters to a URL supplied by the caller and
 * returns the placement config inside a response envelope.
 */
package com.galrifen.ad.mediator.impl;

import com.galrifen.ad.mediator.entity.PlacementListEntity;
import com.galrifen.bs.entity.BaseRequestEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ConfigApi {
    @retrofit2.http.FormUrlEncoded
    @POST
    Call<BaseRequestEntity<PlacementListEntity>> requestConfig(@Url String urlString, @retrofit2.http.FieldMap Map<String, String> params);
}

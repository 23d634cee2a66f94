package com.galrifen.ad.mediator.impl;

import com.galrifen.ad.mediator.entity.PlacementListEntity;
import com.galrifen.bs.entity.BaseRequestEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.o;
import retrofit2.http.y;

/**
 * ConfigRequestCallback handles the result and expects status 1 with non-null data.
 */
public interface ConfigApi {
    @retrofit2.http.e
    @o
    Call<BaseRequestEntity<PlacementListEntity>> requestConfig(@y String urlString, @retrofit2.http.d Map<String, String> params);
}

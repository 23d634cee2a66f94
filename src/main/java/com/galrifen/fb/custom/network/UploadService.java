/*
 * Describes a Retrofit call that posts a file name as a form field to a URL given per call.
 */
package com.galrifen.fb.custom.network;

import com.galrifen.bs.entity.BaseRequestEntity;
import com.galrifen.fb.custom.pojo.CheckUploadEntity;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface UploadService {

    @FormUrlEncoded
    @POST("")
    public abstract Call<BaseRequestEntity<CheckUploadEntity>> checkUpload(@Url String url, @Field("filename") String filename);

}

/*
 * Declares a Retrofit form POST that trades a client id, client secret and grant type for an
 * AccessTokenBean.
 */
package com.branoro.air.ui.tools.retrofit;

import com.branoro.air.ui.version4.beans.AccessTokenBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 获取token
 */

public interface TokenServiceApi {

    @FormUrlEncoded
    @POST("/v1/open/oauth2/token2")
    Call<AccessTokenBean> getToken(@Field("client_id") String client_id,
                                   @Field("client_secret") String client_secret,
                                   @Field("grant_type") String grant_type);

}

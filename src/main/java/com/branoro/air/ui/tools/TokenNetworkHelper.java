/*
 * Requests an access token asynchronously through Retrofit, sending a client id, secret and grant
 * type read from string resources, and hands the outcome to an OnTokenResult callback.
 */
package com.branoro.air.ui.tools;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.tools.retrofit.HttpChannel;
import com.branoro.air.ui.tools.retrofit.TokenServiceApi;
import com.branoro.air.ui.version4.beans.AccessTokenBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenNetworkHelper {

    public interface OnTokenResult {
        void getTokenResult(AccessTokenBean body);

        void getTokenError(Throwable t);
    }

    public static void getAccessToken(final OnTokenResult onTokenResult) {

        String client_id = App.getInstance().getResources().getString(R.string.uat_client_id);
        String client_secret = App.getInstance().getResources().getString(R.string.uat_client_secret);
        String grant_type = App.getInstance().getResources().getString(R.string.grant_type);
        Call<AccessTokenBean> call = HttpChannel.getInstance().getRetrofit().create(TokenServiceApi.class).getToken(client_id, client_secret, grant_type);
        call.enqueue(new Callback<AccessTokenBean>() {
            @Override
            public void onResponse(Call<AccessTokenBean> call, Response<AccessTokenBean> response) {
                // Retrofit calls onResponse for any HTTP response, so an error status also lands
                // here, with body() returning null.
                onTokenResult.getTokenResult(response.body());
            }

            @Override
            public void onFailure(Call<AccessTokenBean> call, Throwable t) {
                // Reached for transport failures such as no connection, or when the response
                // cannot be converted.
                onTokenResult.getTokenError(t);
            }
        });

    }
}

package com.branoro.air.ui.tools.retrofit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.branoro.util.NetUtils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求
 */
public class HttpChannel {
    private static  String SIT_HEADER="https://api-test.example";
   private static String UAT_HEADER="https://api.example";
    private Retrofit retrofit;
    /**
     * Lazily created on first getInstance call; every later call shares this one Retrofit and
     * OkHttp client.
     */
    private static HttpChannel httpChannel;

    private HttpChannel() {
        // Requests go to UAT_HEADER, or to the host NetUtils.host sets; SIT_HEADER is never read here.
        String BASE_URL = NetUtils.host != null ? NetUtils.host : UAT_HEADER;
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.e("retrofit", message);
            }
        });
        // BASIC level logs only request and response lines, never the bodies or form fields sent by
        // getToken.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                // Answers on the main thread, as Retrofit gives them on a phone (off Dalvik it uses OkHttp's thread).
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    public static HttpChannel getInstance() {
        // Unsynchronized check, so two threads calling at once can each build an instance.
        if (httpChannel == null) {
            httpChannel = new HttpChannel();
        }
        return httpChannel;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}

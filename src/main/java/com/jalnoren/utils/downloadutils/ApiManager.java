/*
 * Each createCallService call builds a new Retrofit on the current domain URL, so a changed
 * setting applies to services created afterwards. All services share one OkHttpClient and use Gson
 * conversion with RxJava 2 call adapters.
 */
package com.jalnoren.utils.downloadutils;

import com.jalnoren.app.AppSettings;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services on the album server, whose domain comes from the settings.
 */
public final class ApiManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private ApiManager() {
    }

    /**
     * The domain URL, ending in "/".
     */
    public static String getWelcomeAudioPlayDomainUrl() {
        String url = AppSettings.getDomainUrl();
        // Retrofit needs a base URL ending in "/", so a value without one gets it appended.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The service interface's relative paths resolve against that base.
     */
    public static <T> T createCallService(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(getWelcomeAudioPlayDomainUrl())
                .client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}

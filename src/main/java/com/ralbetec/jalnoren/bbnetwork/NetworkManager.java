package com.ralbetec.jalnoren.bbnetwork;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services of the maker's servers (Gson answers, RxJava 2 calls). Their calls name the
 * whole URL (a BBDomain's), so the base URL only completes Retrofit's builder.
 */
public final class NetworkManager {
    private static final Retrofit RETROFIT = new Retrofit.Builder()
            .baseUrl("http://localhost/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();

    private NetworkManager() {
    }

    public static <T> T create(Class<T> service) {
        return RETROFIT.create(service);
    }
}

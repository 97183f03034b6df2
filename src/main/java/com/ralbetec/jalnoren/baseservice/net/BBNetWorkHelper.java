package com.ralbetec.jalnoren.baseservice.net;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit of the account server (Gson answers, RxJava 2 calls); services name paths relative to
 * its domain.
 */
public final class BBNetWorkHelper {
    private static final BBDomain ACCOUNT_DOMAIN = new BBDomain.Builder()
            .setTitle("账号域名")
            .setDevDomain("https://account-dev.example")
            .setDebugDomain("https://account-dev.example")
            .setPreDomain("https://account-dev.example")
            .setReleaseDomain("https://account.example")
            .build();

    private BBNetWorkHelper() {
    }

    /** Built at the domain in force now, so a changed setting takes effect on the next call. */
    public static Retrofit getAccountNetWorkManager() {
        return new Retrofit.Builder()
                .baseUrl(ACCOUNT_DOMAIN.getUrl() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}

/*
 * Gives Java callers static entry points to the Kotlin GooglePlayPurchaseManager object through
 * its INSTANCE field. Each method forwards its arguments unchanged. Results come back later
 * through the rx Observer passed in, as onNext or onError, never as a return value.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.bean.OwnPurchaseBean;
import com.jalnoren.bean.SkuDetailBean;
import com.jalnoren.managers.paymethod.PayMethodData;
import com.jalnoren.plugin.googleplaypurchases.manager.GooglePlayPurchaseManager;

import java.util.List;

import rx.Observer;

/**
 * Entry to the Google Play purchases plug-in: hands each call on to GooglePlayPurchaseManager.
 */
public class GooglePlayPurchasesPao {

    public static void getSkuDetails(List<String> skuList, Observer<List<SkuDetailBean>> observer) {
        GooglePlayPurchaseManager.INSTANCE.getSkuDetails(skuList, observer);
    }

    public static void pay(PayMethodData data, Observer<String> observer) {
        GooglePlayPurchaseManager.INSTANCE.pay(data, observer);
    }

    public static void queryPurchasesAsync(Observer<List<OwnPurchaseBean>> observer) {
        GooglePlayPurchaseManager.INSTANCE.queryPurchasesAsync(observer);
    }
}

/*
 * Stand-in for Google Play Billing (the store) on this machine. It answers unpaid: no purchases are
 * held and a purchase flow ends without payment (cancelled). It gives the SKU details (prices) of
 * the products in products.json beside this class. It has no switch to paid: only code among the
 * tests sets it so (TestStore); then a purchase flow completes and the store holds what was bought.
 * Answers come on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    private static boolean paid;
    private static final List<Purchase> held = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Here build accepts a null listener and a skipped enablePendingPurchases; the library's
         * build throws IllegalArgumentException in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Here setup always succeeds and onBillingServiceDisconnected is never called; the library
        // binds to the Play Store service and can report failure.
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        BillingResult result;
        try (InputStream in = BillingClient.class.getResourceAsStream("products.json")) {
            JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                SkuDetails details = new SkuDetails(products.getJSONObject(i).toString());
                if (params.getSkusList().contains(details.getSku()) && details.getType().equals(params.getSkuType())) {
                    found.add(details);
                }
            }
            result = new BillingResult(BillingResponseCode.OK, "");
        } catch (IOException | JSONException e) {
            result = new BillingResult(BillingResponseCode.ERROR, e.toString());
        }
        BillingResult answer = result;
        main.post(() -> detailsListener.onSkuDetailsResponse(answer, found));
    }

    /** Opens the (absent) payment sheet; the outcome goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Here the activity is ignored and no purchase screen opens, unlike the library, which
        // launches one from it.
        SkuDetails details = params.getSkuDetails();
        main.post(() -> {
            Purchase purchase;
            synchronized (BillingClient.class) {
                if (!paid) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
                    return;
                }
                purchase = new Purchase("GPA." + (held.size() + 1), details.getSku(), details.getType(),
                        UUID.randomUUID().toString());
                held.add(purchase);
            }
            List<Purchase> bought = new ArrayList<>();
            bought.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), bought);
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : held) {
                if (purchase.type.equals(skuType)) {
                    found.add(purchase);
                }
            }
        }
        main.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }
}

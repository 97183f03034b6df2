/*
 * Stand-in for Google Play Billing (the store), see BillingClient.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A purchase the store holds: order id, products, token and state. */
public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final String type;
    private final String orderId;
    private final String product;
    private final String purchaseToken;

    Purchase(String orderId, String product, String type, String purchaseToken) {
        this.orderId = orderId;
        this.product = product;
        this.type = type;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(product);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}

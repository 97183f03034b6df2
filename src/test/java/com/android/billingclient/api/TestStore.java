package com.android.billingclient.api;

/** Test code's switch of the store stand-in: paid, or unpaid holding nothing. */
public final class TestStore {
    public static void setPaid(boolean paid) {
        BillingClient.setPaid(paid);
    }
}

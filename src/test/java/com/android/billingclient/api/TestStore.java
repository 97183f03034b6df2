package com.android.billingclient.api;

import java.lang.reflect.Field;
import java.util.List;

/** Test code's switch of the store stand-in: paid, or unpaid holding nothing. */
public final class TestStore {
    public static void setPaid(boolean paid) throws ReflectiveOperationException {
        Field field = BillingClient.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
        if (!paid) {
            Field held = BillingClient.class.getDeclaredField("held");
            held.setAccessible(true);
            ((List<?>) held.get(null)).clear();
        }
    }
}

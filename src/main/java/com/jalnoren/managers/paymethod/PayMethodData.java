package com.jalnoren.managers.paymethod;

import java.util.List;

/**
 * What a pay request buys: the product (name, description, id, price, store sku) and the module ids
 * it unlocks. Pay type 1 buys straight from the store; any other may go through the purchase view.
 */
public class PayMethodData {
    private String name;
    private String desc;
    private String id;
    private String price;
    private String sku;
    private String oldSku;
    private int payType;
    private List<String> moduleIDList;

    public static PayMethodData createPurchasingData(String name, String desc, String id, String price, String sku,
                                                     int payType, List<String> moduleIDList) {
        PayMethodData data = new PayMethodData();
        data.name = name;
        data.desc = desc;
        data.id = id;
        data.price = price;
        data.sku = sku;
        data.payType = payType;
        data.moduleIDList = moduleIDList;
        return data;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    /** The sku this purchase replaces (an earlier subscription), if any. */
    public String getOldSku() {
        return oldSku;
    }

    public boolean isDirectPurchase() {
        return payType == 1;
    }

    public List<String> getModuleIDList() {
        return moduleIDList;
    }
}

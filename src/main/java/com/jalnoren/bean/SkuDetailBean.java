/*
 * Holds one in-app product in two parts. The constructor fills the goods-server fields, which have
 * no setters and stay fixed. Setters later add what the store returns for the sku: the shown
 * discount price, its HTML form, the price in micros and the two tokens.
 */
package com.jalnoren.bean;

import java.util.List;

/**
 * An in-app product: the goods server's fields (id, name, desc, price, sku, module ids) and the
 * store's (price shown, price in micros, tokens).
 */
public class SkuDetailBean {
    private String id;
    private String name;
    private String desc;
    /**
     * The goods server's price as a string, kept apart from the store's discountPrice and
     * priceAmountMicros.
     */
    private String price;
    private String sku;
    private List<String> moduleIDList;
    /**
     * Set only by its setter; null until then.
     */
    private String purchaseType;
    private String discountPrice;
    /**
     * In micros a price of 1.99 is 1990000. It stays 0 until the setter fills it.
     */
    private long priceAmountMicros;
    /**
     * Both tokens stay null until the setters fill them from the store.
     */
    private String skuDetailsToken;
    private String offerToken;
    private String htmlDiscountPrice;

    /**
     * The module id list is kept by reference, not copied.
     */
    public SkuDetailBean(String id, String name, String desc, String price, String sku, List<String> moduleIDList) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.price = price;
        this.sku = sku;
        this.moduleIDList = moduleIDList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    public List<String> getModuleIDList() {
        return moduleIDList;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSkuDetailsToken() {
        return skuDetailsToken;
    }

    public void setSkuDetailsToken(String skuDetailsToken) {
        this.skuDetailsToken = skuDetailsToken;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    public String getHtmlDiscountPrice() {
        return htmlDiscountPrice;
    }

    public void setHtmlDiscountPrice(String htmlDiscountPrice) {
        this.htmlDiscountPrice = htmlDiscountPrice;
    }
}

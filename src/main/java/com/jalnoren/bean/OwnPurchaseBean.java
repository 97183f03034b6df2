package com.jalnoren.bean;

import java.util.List;

/**
 * A product the user owns and the module ids it unlocks; reward purchases also keep when they were
 * granted, their purchase type and unlock time.
 */
public class OwnPurchaseBean {
    private String sku;
    private List<String> moduleIDList;
    private Long purchaseTime;
    private String purchaseType;
    private Long unlockTime;

    public OwnPurchaseBean(String sku, List<String> moduleIDList) {
        this.sku = sku;
        this.moduleIDList = moduleIDList;
    }

    public String getSku() {
        return sku;
    }

    public List<String> getModuleIDList() {
        return moduleIDList;
    }

    public Long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(Long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public Long getUnlockTime() {
        return unlockTime;
    }

    public void setUnlockTime(Long unlockTime) {
        this.unlockTime = unlockTime;
    }
}

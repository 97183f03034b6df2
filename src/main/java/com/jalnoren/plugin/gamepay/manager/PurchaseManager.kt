/*
 * Keeps the app's record of owned products, store-confirmed ones in alreadyPaidList and
 * reward-unlocked ones in rewardPayList, plus the SKU catalogue; init restores all three from
 * SpUtil and changes are written back as JSON. pay either calls GooglePlayPurchasesPao.pay
 * directly or, when a PurchaseView module is present and the current purchase type allows it,
 * looks up the SKU detail and shows the module, whose result records a reward purchase.
 * queryPurchases syncs paid purchases from the store, and fetchSkuDetails merges store price
 * fields into catalogue entries. getAllPurchases combines both owned maps after pruning expired
 * rewards and maps each SKU to its module IDs. JalnorenPayManager.purchaseType is read at call
 * time and decides reward expiry and whether rewards are persisted.
 */
package com.jalnoren.plugin.gamepay.manager

import android.text.TextUtils
import com.jalnoren.baseservice.R
import com.jalnoren.bean.OwnPurchaseBean
import com.jalnoren.bean.SkuDetailBean
import com.jalnoren.helper.BBPayHelper
import com.jalnoren.managers.JalnorenPayManager
import com.jalnoren.managers.paymethod.PayMethodData
import com.jalnoren.plugins.ad.AdManager
import com.jalnoren.plugins.interfaces.IPurchaseView
import com.jalnoren.plugins.pao.GooglePlayPurchasesPao
import com.jalnoren.utils.SpUtil
import com.jalnoren.utils.ToastUtil
import com.jalnoren.utils.UIUtil
import com.google.gson.reflect.TypeToken
import com.ralbetec.jalnoren.base.proxy.JsonUtil
import com.ralbetec.jalnoren.base.proxy.LogUtil
import com.ralbetec.jalnoren.baseservice.AppModuleManager
import rx.Observer
import kotlin.math.abs

object PurchaseManager {

    private val TAG: String = javaClass.simpleName
    /**
     * Keyed by sku, so each product appears at most once; stored under ALREADY_PAY_LIST.
     */
    private val alreadyPaidList: HashMap<String, OwnPurchaseBean> = HashMap()
    /**
     * Keyed by sku; stored under REWARD_PAY_LIST except while purchaseType is "once".
     */
    private val rewardPayList: HashMap<String, OwnPurchaseBean> = HashMap()

    /**
     * Replaced as a whole by saveSkuDetails; getAllPurchases and findPayMethod read it.
     */
    private val skuDetailList: ArrayList<SkuDetailBean> = ArrayList()

    /**
     * True until the first QueryPurchasesCallback.onNext, so only the first store query replaces
     * alreadyPaidList and later ones merge into it.
     */
    private var isRefreshList = true

    /**
     * A missing or empty stored string leaves the matching collection empty.
     */
    init {
        val alreadySp = SpUtil.getString("ALREADY_PAY_LIST", null)
        LogUtil.e(TAG, alreadySp)
        if (!TextUtils.isEmpty(alreadySp)) {
            val paidList: HashMap<String, OwnPurchaseBean>? =
                JsonUtil.fromJson(alreadySp, object : TypeToken<HashMap<String, OwnPurchaseBean>>() {}.type) as HashMap<String, OwnPurchaseBean>?
            if (paidList != null && paidList.isNotEmpty()) {
                for (entry in paidList) {
                    // Restored paid entries have their purchaseType overwritten with "none"; the
                    // expiry check is only ever applied to rewardPayList.
                    entry.value.setPurchaseType("none")
                }
                alreadyPaidList.putAll(paidList)
            }
        }

        val rewardSp = SpUtil.getString("REWARD_PAY_LIST", null)
        LogUtil.e(TAG, rewardSp)
        if (!TextUtils.isEmpty(rewardSp)) {
            val rewardList: HashMap<String, OwnPurchaseBean>? =
                JsonUtil.fromJson(rewardSp, object : TypeToken<HashMap<String, OwnPurchaseBean>>() {}.type) as HashMap<String, OwnPurchaseBean>?
            if (rewardList != null && rewardList.isNotEmpty()) {
                // Reward entries keep their stored purchaseTime and purchaseType so
                // isPurchaseActive can judge them later.
                rewardPayList.putAll(rewardList)
            }
        }

        val skuSp = SpUtil.getString("SKU_DETAILS_LIST", null)
        if (!TextUtils.isEmpty(skuSp)) {
            val skuList: ArrayList<SkuDetailBean>? =
                JsonUtil.fromJson(skuSp, object : TypeToken<ArrayList<SkuDetailBean>>() {}.type) as ArrayList<SkuDetailBean>?
            if (skuList != null && skuList.isNotEmpty()) {
                skuDetailList.addAll(skuList)
            }
        }
    }

    /**
     * With clearList false an empty result clears the union VIP flag and the stored key but leaves
     * earlier entries in memory; with true the map is emptied first.
     */
    private fun updateAlreadyPaid(purchases: List<OwnPurchaseBean>?, clearList: Boolean) {
        if (clearList) {
            alreadyPaidList.clear()
        }
        if (purchases == null || purchases.isEmpty()) {
            BBPayHelper.setIsUnionVip(false)
            SpUtil.remove("ALREADY_PAY_LIST")
        } else {
            BBPayHelper.setIsUnionVip(true)
            for (purchase in purchases) {
                // A later purchase for the same sku replaces the earlier entry.
                alreadyPaidList[purchase.sku] = purchase
            }
            SpUtil.putString("ALREADY_PAY_LIST", JsonUtil.toJson(alreadyPaidList))
        }
    }

    /**
     * Locks on the PurchaseManager object; no other method here takes that lock.
     */
    @Synchronized
    fun saveSkuDetails(list: List<SkuDetailBean>) {
        skuDetailList.clear()
        skuDetailList.addAll(list)
        SpUtil.putString("SKU_DETAILS_LIST", JsonUtil.toJson(list))
    }

    /**
     * The first reward for a sku wins; repeats return early, so its purchaseTime is not refreshed.
     * Type and unlock time are copied from JalnorenPayManager at this moment.
     */
    fun addRewardPurchase(data: OwnPurchaseBean) {
        val productId = data.sku
        if (rewardPayList.containsKey(productId)) {
            return
        }
        data.purchaseTime = System.currentTimeMillis()
        data.purchaseType = JalnorenPayManager.purchaseType
        data.unlockTime = JalnorenPayManager.unlockTime
        rewardPayList[productId] = data
        saveRewardPurchases()
    }

    /**
     * Duplicates are ignored; new entries are stored at once whatever the purchase type.
     */
    fun addPaidPurchase(data: OwnPurchaseBean) {
        val productId = data.sku
        if (alreadyPaidList.containsKey(productId)) {
            return
        }
        alreadyPaidList[productId] = data
        SpUtil.putString("ALREADY_PAY_LIST", JsonUtil.toJson(alreadyPaidList))
    }

    private fun saveRewardPurchases() {
        // Under "once" neither additions nor expiry removals are written, so reward entries last
        // only in memory.
        if (!TextUtils.equals(JalnorenPayManager.purchaseType, "once")) {
            SpUtil.putString("REWARD_PAY_LIST", JsonUtil.toJson(rewardPayList))
        }
    }

    /**
     * Returns new beans holding only sku and module IDs. Rewards go in first and paid entries
     * second, so a paid entry wins on the same sku. If the catalogue has no entry for sku "x", the
     * result is OwnPurchaseBean("x", ["x"]).
     */
    fun getAllPurchases(): List<OwnPurchaseBean> {
        val purchases = ArrayList<OwnPurchaseBean>()
        if (rewardPayList.isEmpty() && alreadyPaidList.isEmpty()) {
            return purchases
        }
        val allPurchases = HashMap<String, OwnPurchaseBean>()
        if (rewardPayList.isNotEmpty()) {
            // Expired rewards are pruned only here, which also rewrites the stored reward list.
            removeExpiredRewards()
            allPurchases.putAll(rewardPayList)
        }
        if (alreadyPaidList.isNotEmpty()) {
            allPurchases.putAll(alreadyPaidList)
        }
        for ((_, purchase) in allPurchases) {
            var matchedSku: OwnPurchaseBean? = null
            for (skuDetail in skuDetailList) {
                if (TextUtils.equals(purchase.sku, skuDetail.sku)) {
                    matchedSku = OwnPurchaseBean(purchase.sku, skuDetail.getModuleIDList())
                    break
                }
            }
            if (matchedSku == null) {
                matchedSku = OwnPurchaseBean(purchase.sku, arrayListOf(purchase.sku))
            }
            purchases.add(matchedSku)
        }
        return purchases
    }

    /**
     * Collects expired skus first and removes them afterwards, since removing from a HashMap while
     * iterating it would throw ConcurrentModificationException.
     */
    private fun removeExpiredRewards() {
        val purchaseType = JalnorenPayManager.purchaseType
        val expiredSkuList = arrayListOf<String>()
        val nowTime = System.currentTimeMillis()
        for ((_, purchase) in rewardPayList) {
            if (!isPurchaseActive(purchase, nowTime, purchaseType)) {
                expiredSkuList.add(purchase.sku)
            }
        }
        // Nothing expired means nothing to save.
        if (expiredSkuList.size == 0) {
            return
        }
        for (sku in expiredSkuList) {
            rewardPayList.remove(sku)
        }
        saveRewardPurchases()
    }

    // A reward purchase without a purchase time counts as expired.
    private fun isPurchaseActive(
        purchase: OwnPurchaseBean,
        nowTime: Long,
        purchaseType: String,
    ): Boolean {
        val unlockTime = purchase.purchaseTime
        if (unlockTime != null) {
            val purchaseTime = unlockTime
            // Judged by the purchase's own stored type: "once" and "forever" always stay active;
            // "timeLimit" stays active only while the current global type is also "timeLimit";
            // unknown types count as expired.
            return when (purchase.purchaseType) {
                "once", "forever" -> {
                    true
                }

                "oneDay" -> {
                    // 86400000 ms is 24 hours; a purchase at t checked at t+90000000 gives
                    // 90000000 ≥ 86400000, so it has expired. abs also covers a clock earlier than
                    // purchaseTime.
                    val temp = abs(nowTime - purchaseTime)
                    temp < 86400000L
                }

                "timeLimit" -> {
                    TextUtils.equals(purchaseType, "timeLimit")
                }

                else -> {
                    false
                }
            }
        }
        return false
    }

    /**
     * Results pass through QueryPurchasesCallback, which updates alreadyPaidList before the
     * caller's completion.
     */
    fun queryPurchases(callback: Observer<List<OwnPurchaseBean>>?) {
        val queryPurchasesCallback = QueryPurchasesCallback(callback)
        GooglePlayPurchasesPao.queryPurchasesAsync(queryPurchasesCallback)
    }

    fun pay(data: PayMethodData, callback: Observer<String>?) {
        if (data.isDirectPurchase) {
            payWithGooglePlay(data, callback)
        } else {
            payWithPurchaseView(data, callback)
        }
    }

    private fun payWithGooglePlay(data: PayMethodData, callback: Observer<String>?) {
        val payCallback = PayCallback(callback, data)
        GooglePlayPurchasesPao.pay(data, payCallback)
    }

    private fun payWithPurchaseView(data: PayMethodData, callback: Observer<String>?) {
        val module = AppModuleManager.get().getModule("PurchaseView")
        val purchaseType = JalnorenPayManager.purchaseType
        val withTimeLimit = TextUtils.equals(purchaseType, "timeLimit")
        // The PurchaseView path needs a module implementing IPurchaseView and either "timeLimit"
        // or a reward type with a loaded reward video; otherwise the store is charged directly.
        // data.sku!! throws when sku is null.
        if (module is IPurchaseView && (withTimeLimit || isRewardAvailable(purchaseType))) {
            val skuDetailsCallback = SkuDetailsCallback(callback, data, purchaseType, module)
            GooglePlayPurchasesPao.getSkuDetails(arrayListOf(data.sku!!), skuDetailsCallback)
        } else {
            payWithGooglePlay(data, callback)
        }
    }

    /**
     * True only for "oneDay", "forever" or "once" together with AdManager.rewordVideo.isLoaded.
     */
    private fun isRewardAvailable(purchaseType: String?): Boolean {
        return (TextUtils.equals(purchaseType, "oneDay") ||
                TextUtils.equals(purchaseType, "forever") ||
                TextUtils.equals(purchaseType, "once")) &&
                AdManager.rewordVideo.isLoaded
    }

    /**
     * Shows a toast for each outcome; on success it sets the union VIP flag and records the paid
     * purchase before telling the caller.
     */
    class PayCallback(private val callback: Observer<String>?, private val data: PayMethodData) : Observer<String> {
        override fun onCompleted() {
            callback?.onCompleted()
        }

        override fun onError(e: Throwable?) {
            ToastUtil.showToastShort(UIUtil.getString(R.string.bb_common_purchase_fail))
            callback?.onError(e)
        }

        override fun onNext(type: String) {
            ToastUtil.showToastShort(UIUtil.getString(R.string.bb_common_purchase_success))
            BBPayHelper.setIsUnionVip(true)
            // Built from the payment data's sku and module IDs; a null sku throws here.
            val purchase = OwnPurchaseBean(data.sku!!, data.getModuleIDList())
            addPaidPurchase(purchase)
            callback?.onNext(type)
        }
    }

    class QueryPurchasesCallback(private val callback: Observer<List<OwnPurchaseBean>>?) :
        Observer<List<OwnPurchaseBean>> {
        override fun onCompleted() {
            callback?.onCompleted()
        }

        override fun onError(e: Throwable?) {
            callback?.onError(e)
        }

        /**
         * The caller sees the list before local state changes.
         */
        override fun onNext(purchases: List<OwnPurchaseBean>?) {
            callback?.onNext(purchases)
            updateAlreadyPaid(purchases, isRefreshList)
            if (isRefreshList) {
                isRefreshList = false
            }
        }
    }

    /**
     * Finds the store detail for the requested sku and then shows the PurchaseView module;
     * onCompleted is not forwarded to the caller.
     */
    class SkuDetailsCallback(
        private val callback: Observer<String>?,
        private val data: PayMethodData,
        private val purchaseType: String,
        private val module: IPurchaseView,
    ) : Observer<List<SkuDetailBean>> {

        override fun onCompleted() = Unit

        override fun onError(e: Throwable?) {
            callback?.onError(e)
        }

        override fun onNext(skuDetails: List<SkuDetailBean>) {
            var skuDetail: SkuDetailBean? = null
            for (detail in skuDetails) {
                if (TextUtils.equals(detail.sku, data.sku)) {
                    skuDetail = detail
                    break
                }
            }
            // Without a matching detail the toast is posted to the UI thread, the caller gets an
            // error and the view is not shown.
            if (skuDetail == null) {
                UIUtil.postTaskSafely {
                    ToastUtil.showToastShort("支付商品不存在")
                }
                callback?.onError(Throwable(Throwable("No product")))
                return
            }
            // Stamps the purchase type chosen in payWithPurchaseView onto the detail before the
            // module shows it.
            skuDetail.setPurchaseType(purchaseType)
            module.show(data, skuDetail, PurchaseViewCallback(callback, data))
        }

        class PurchaseViewCallback(
            private val callback: Observer<String>?,
            private val data: PayMethodData,
        ) : Observer<String> {
            override fun onCompleted() {
                callback?.onCompleted()
            }

            override fun onError(e: Throwable?) {
                callback?.onError(e)
            }

            override fun onNext(type: String) {
                // Every result type except "5" records a reward purchase; the type is forwarded
                // either way.
                if ("5" != type) {
                    val purchase = OwnPurchaseBean(data.sku!!, data.getModuleIDList())
                    addRewardPurchase(purchase)
                }
                callback?.onNext(type)
            }
        }
    }

    /**
     * Matches only catalogue entries whose module ID list is exactly [id]: ["a"] matches "a",
     * ["a","b"] does not. The first match wins.
     */
    fun findPayMethod(id: String): PayMethodData? {
        if (skuDetailList.isEmpty()) {
            return null
        }
        for (detail in skuDetailList) {
            val moduleIDList = detail.getModuleIDList()
            if (moduleIDList == null || moduleIDList.size != 1 || !moduleIDList.contains(id)) {
                continue
            }
            return PayMethodData.createPurchasingData(
                detail.name,
                detail.desc,
                detail.id,
                detail.price,
                detail.sku,
                1,
                moduleIDList,
            )
        }
        return null
    }

    fun fetchSkuDetails(skuDetails: List<SkuDetailBean>, callback: Observer<List<SkuDetailBean>>?) {
        val skus = ArrayList<String>()
        for (detail in skuDetails) {
            // Entries with a null sku are left out of the store query but stay in skuDetails and
            // are passed on unchanged.
            val sku = detail.sku ?: continue
            skus.add(sku)
        }
        val skuDetailsCallback = SkuDetailsFetchCallback(skuDetails, callback)
        GooglePlayPurchasesPao.getSkuDetails(skus.toMutableList(), skuDetailsCallback)
    }

    class SkuDetailsFetchCallback(
        private val skuDetails: List<SkuDetailBean>,
        private val callback: Observer<List<SkuDetailBean>>?,
    ) : Observer<List<SkuDetailBean>> {
        override fun onCompleted() {
            callback?.onCompleted()
        }

        override fun onError(e: Throwable?) {
            callback?.onError(e)
        }

        /**
         * Copies five store fields onto matching catalogue entries in place; unmatched entries
         * keep their old values. The whole list then replaces the saved catalogue and is delivered
         * as onNext followed by onCompleted.
         */
        override fun onNext(details: List<SkuDetailBean>) {
            for (detail in skuDetails) {
                for (storeDetail in details) {
                    if (TextUtils.equals(detail.sku, storeDetail.sku)) {
                        detail.setDiscountPrice(storeDetail.discountPrice)
                        detail.setPriceAmountMicros(storeDetail.priceAmountMicros)
                        detail.setSkuDetailsToken(storeDetail.skuDetailsToken)
                        detail.setOfferToken(storeDetail.offerToken)
                        detail.setHtmlDiscountPrice(storeDetail.htmlDiscountPrice)
                    }
                }
            }
            saveSkuDetails(skuDetails)
            callback?.onNext(skuDetails)
            callback?.onCompleted()
        }
    }
}

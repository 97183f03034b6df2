package com.jalnoren.plugin.shop

import android.content.Context
import com.jalnoren.app.App
import com.jalnoren.base.AppModule
import com.jalnoren.base.constants.AppModuleName
import com.jalnoren.plugin.shop.impl.ShopCallbackImpl
import com.jalnoren.plugin.shop.utils.ShopUtils
import com.ralbetec.jalnoren.eshop.ShopManager
import jonathanfinerty.once.Once

/**
 * The shop module: hands the shop SDK its callback; in debug runs it registers the shop debug page.
 */
class PluginShop(context: Context) : AppModule<PluginShop>(context) {
    override fun desc(): String = AppModuleName.Shop

    override fun getModuleName(): String = AppModuleName.Shop

    override fun getModuleImpl(): PluginShop = this

    override fun onApplicationCreate() {
        super.onApplicationCreate()
        Once.initialise(mContext)
        ShopManager.callback = ShopCallbackImpl
        if (App.get().debug) ShopUtils.registerDebugPage()
    }

    companion object {
        /** Has the shop reload a goods after it was bought (all goods for null). */
        fun refresh(goodsId: String?) {
            ShopManager.refresh(goodsId)
        }
    }
}

/*
 * Adds a DebugPage to DebugSystemManager. The button classes nested in DebugPage exercise shop
 * flows: two pass a protocol string to openProtocol and log that string together with the returned
 * result, and one shows the purchase-failure dialog with a retry toast. openProtocol finds the
 * platform handler by class name at run time through reflection.
 */
package com.jalnoren.plugin.shop.utils

import android.view.View
import com.jalnoren.app.App
import com.jalnoren.plugin.shop.dialog.PurchaseResultDialog
import com.jalnoren.utils.BBLogUtil
import com.ralbetec.jalnoren.ds.base.DebugSystemManager
import com.ralbetec.jalnoren.ds.base.widget.WidgetButton
import com.jalnoren.utils.ToastUtil

object ShopUtils {

    /**
     * Public entry point. Each call creates a new DebugPage and passes it to addPage.
     */
    fun registerDebugPage() {
        addDebugPage()
    }

    /**
     * 调试页面
     */
    private fun addDebugPage() {
        val debugPage = DebugPage()
        DebugSystemManager.getInstance().addPage(debugPage)
    }

    private class DebugPage {
        /**
         * 打开商城
         */
        internal class OpenShopButton : WidgetButton("打开商城") {

            override fun onClick() {
                val protocol = "jalnoren://account/openGoodsPage"
                BBLogUtil.d("$protocol ${openProtocol(protocol)}")
            }
        }

        /**
         * 打开商品详情
         */
        internal class OpenGoodsDetailButton : WidgetButton("打开商品详情") {

            override fun onClick() {
                // The text after '?' is a JSON object, not key=value pairs.
                val protocol = "jalnoren://account/openGoodsDetail?{\"moduleId\":\"26107\"}"
                BBLogUtil.d("$protocol ${openProtocol(protocol)}")
            }

        }

        /**
         * 购买失败
         */
        internal class PurchaseRetryButton : WidgetButton("购买失败") {
            override fun onClick() {
                // Built on the app's current activity, with an empty message string and the
                // failure result type.
                val purchaseResultDialog = PurchaseResultDialog(App.get().curAct, "", PurchaseResultDialog.ResultType.RESULT_FAILURE)
                // The retry listener is the companion's showRetryToast, passed as a function
                // reference that takes the clicked View.
                purchaseResultDialog.setRetryListener(::showRetryToast)
                purchaseResultDialog.show()
            }

            companion object {
                private fun showRetryToast(view: View) {
                    ToastUtil.showToastLong("失败重试")
                }
            }
        }
    }

    /**
     * 内容跳转
     *
     * @param content 跳转内容
     */
    private fun openProtocol(content: String): String {
        //反射调用
        try {
            // Looks the class up by name and invokes its two-String openProtocol with the content
            // and "3". The receiver is null because the method is static, and the result is cast
            // to String.
            val cls = "com.jalnoren.bbmodule.system.jni.PlatformSystem"
            return Class.forName(cls)
                .getMethod("openProtocol", String::class.java, String::class.java)
                .invoke(null, content, "3") as String
        } catch (e: Exception) {
            // Any failure is printed and falls through to return "", so the debug log then shows
            // an empty result. This includes a missing class or method, an invocation error, or a
            // result that cannot be cast to String.
            e.printStackTrace()
        }
        return ""
    }
}

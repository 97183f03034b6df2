/*
 * Adapts two lambdas to VerifyListener: success runs onSuccess, and any failure runs onFail,
 * whether or not the check is locked.
 */
package com.jalnoren.plugin.shop.impl

import com.jalnoren.listeners.VerifyListener

/**
 * 作用：家长验证结果
 */
internal class VerifyResultCallback(
    private val onSuccess: () -> Unit,
    private val onFail: () -> Unit
) : VerifyListener {

    override fun verifySuccessful() = onSuccess()

    override fun verifyFailure(isLock: Boolean) = onFail()
}

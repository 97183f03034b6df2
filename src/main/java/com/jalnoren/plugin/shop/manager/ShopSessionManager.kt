/*
 * Keeps one random UUID as the shop session id, readable by anyone but replaced only through
 * reset.
 */
package com.jalnoren.plugin.shop.manager

import java.util.UUID

/**
 * 作用：商店会话（从打开到关闭）；关闭商店时重置，下次打开是新会话
 */
class ShopSessionManager private constructor() {

    var sessionId: String = UUID.randomUUID().toString()
        private set

    fun reset() {
        sessionId = UUID.randomUUID().toString()
    }

    companion object {
        private val instance = ShopSessionManager()

        fun getInstance() = instance
    }
}

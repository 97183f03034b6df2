package com.jalnoren.plugin.shop.impl

import com.google.gson.reflect.TypeToken
import com.ralbetec.jalnoren.bbnetwork.BBResponse

/**
 * 作用：商店页面配置（服务端应答格式）的类型
 */
internal class PageJsonTypeToken : TypeToken<BBResponse<Any>>()

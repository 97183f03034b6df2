package com.jalnoren.helper

import com.jalnoren.utils.SpUtil

object BBPayHelper {
    /** Whether the user owns a paid product (kept across starts). */
    fun setIsUnionVip(isUnionVip: Boolean) {
        SpUtil.putBoolean("bb_pay_union_vip", isUnionVip)
    }
}

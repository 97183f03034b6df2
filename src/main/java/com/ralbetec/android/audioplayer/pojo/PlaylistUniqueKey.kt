package com.ralbetec.android.audioplayer.pojo

import java.util.TreeMap

/**
 * 播放列表唯一标识：两个 key 的所有字段都相同时才相等
 */
data class PlaylistUniqueKey(
    /** 列表类型。 */
    var type: String = "",
    /** 列表来源地址。 */
    var path: String = "",
    /** 请求参数。 */
    var params: TreeMap<String, String> = TreeMap(),
    /** 当前页。 */
    var curPage: Int = 0,
    /** 总页数。 */
    var totalPage: Int = 0,
    /** 每页条数。 */
    var pageSize: Int = 0
)

package com.ralbetec.android.audioplayer.pojo

/**
 * 自定义RemoteViews数据类
 *
 */
data class RemoteViewBean constructor(
    var title: String? = null,

    var description: String = "",

    var isPlaying: Boolean = false,

    var hasPrev: Boolean = true,

    var hasNext: Boolean = true,

    var coverImagePath: String = ""
){

}

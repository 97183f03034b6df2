package com.ralbetec.android.audioplayer.pojo

/**
 * 音频源数据
 */
data class PlayableSoundSource(
	val soundId: String = "",
	// 实际播放路径
	val playableUrl: String = "",
	// 原始地址
	val originUrl: String = "",
	val cloudId: String = "",
	val bitRate: Int = 0,
	val fileSize: String = ""
)

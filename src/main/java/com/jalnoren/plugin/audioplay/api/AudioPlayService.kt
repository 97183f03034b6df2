/*
 * Declares Retrofit calls for album audio endpoints, each a form-encoded POST to a URL given with
 * every call, with each @Field name used as a form key. The calls come in two styles. The
 * Observable calls wrap the full Retrofit Response, so the HTTP status can be checked before the
 * BBResponse body. The suspend calls return the BBResponse body directly and must be called from a
 * coroutine. createService builds the implementation through ApiManager.createCallService.
 */
package com.jalnoren.plugin.audioplay.api

import com.jalnoren.plugin.audioplay.bean.AlbumAudioDownWarp
import com.jalnoren.plugin.audioplay.bean.AlbumAudioListWarp
import com.jalnoren.plugin.audioplay.bean.AlbumAudioPageListWarp
import com.jalnoren.plugin.audioplay.bean.AlbumAudioPlayUrlWarp
import com.jalnoren.utils.downloadutils.ApiManager
import com.ralbetec.jalnoren.bbnetwork.BBResponse
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface AudioPlayService {

    /**
     * 获取 Album 对应的音频的id列表
     */
    @POST
    @FormUrlEncoded
    fun getAlbumAudioList(
        @Url url: String,
        @Field("AlbumID") albumID: Int
    ): Observable<Response<BBResponse<AlbumAudioListWarp>>>

    /**
     * 分页获取 Album 对应的音频列表
     */
    @POST
    @FormUrlEncoded
    fun getAlbumPageList(
        @Url url: String,
        @Field("AlbumID") albumID: Int,
        @Field("PageSize") pageSize: Int,
        @Field("PageIndex") pageIndex: Int
    ): Observable<Response<BBResponse<AlbumAudioPageListWarp>>>

    /**
     * 分页获取 Album 对应的音频列表
     */
    @FormUrlEncoded
    @POST
    suspend fun fetchAlbumPage(
        @Url url: String,
        @Field("AlbumID") albumID: Int,
        @Field("PageSize") pageSize: Int,
        @Field("PageIndex") pageIndex: Int
    ): BBResponse<AlbumAudioPageListWarp>

    /**
     * 获取 一个音频对应的 下载信息
     */
    @POST
    @FormUrlEncoded
    fun getAudioDownload(
        @Url url: String,
        @Field("AudioID") audioID: String,
        @Field("Retry") retry: Int
    ): Observable<Response<BBResponse<AlbumAudioDownWarp>>>


    /**
     * 获取 一个音频对应的 播放链接
     */
    @FormUrlEncoded
    @POST
    suspend fun fetchPlayUrl(
        @Url url: String,
        @Field("AudioID") audioID: String,
        @Field("Retry") retry: Int,
        @Field("Level") level: Int
    ): BBResponse<AlbumAudioPlayUrlWarp>


    companion object {
        // Callers get the implementation here instead of building a Retrofit instance themselves.
        fun createService(): AudioPlayService =
            ApiManager.createCallService(AudioPlayService::class.java)
    }

}

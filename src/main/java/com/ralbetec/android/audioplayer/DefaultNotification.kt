/*
 * Builds the player's custom media notification from a RemoteViewBean, with a compact and an
 * expanded RemoteViews whose text, play/pause, prev, next and close buttons are bound to
 * PendingIntents supplied beforehand through the setters. Every state change rebuilds both views
 * from the stored bean and returns a freshly built Notification from the caller's builder. The
 * cover image is loaded asynchronously through the optional imgLoader only when the cover path
 * changes. The result is cached in mCoverBitmap so later rebuilds reuse it, and the default cover
 * resource is used when the path is empty, no loader is given or loading fails.
 */
package com.ralbetec.android.audioplayer

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.ralbetec.android.audioplayer.interfaces.INotification
import com.ralbetec.android.audioplayer.notification.PlayerNotificationManager
import com.ralbetec.android.audioplayer.notification.R
import com.ralbetec.android.audioplayer.pojo.RemoteViewBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DefaultNotification(
    private val context: Context,
    private val imgLoader: (suspend (context: Context, imageUrl: String?) -> Bitmap?)?,
) : INotification {

    /**
     * The compact and expanded views from the latest rebuild, which the background cover load
     * writes into; null after stop, which turns those writes into no-ops.
     */
    private var remoteViews: RemoteViews? = null
    private var bigRemoteViews: RemoteViews? = null

    /**
     * Lazy so the context is only queried when the first views are built.
     */
    private val packageName by lazy { context.packageName }

    private var mClosePendingIntent: PendingIntent? = null
    private var mPausePendingIntent: PendingIntent? = null
    private var mPlayPendingIntent: PendingIntent? = null
    private var mPrevPendingIntent: PendingIntent? = null
    private var mNextPendingIntent: PendingIntent? = null

    // region 属性

    private var mRemoteViewBean: RemoteViewBean = RemoteViewBean(
        title = "用声音点亮童年",
        description = "示例音频",
        isPlaying = true,
        hasPrev = true,
        hasNext = true,
        coverImagePath = ""
    )
    /**
     * Starts equal to the initial bean's empty path, so start() with that bean skips loading and
     * configRemoteView shows the default cover.
     */
    private var mRemoteCoverImagePath: String? = ""
    /** The cover loaded for mRemoteCoverImagePath, set again on every rebuild of the views. */
    private var mCoverBitmap: Bitmap? = null
    /**
     * The running cover load, kept so a newer path can cancel it.
     */
    private var coroutineJob: Job? = null

    //默认的通知封面图
    private val mDefaultCoverImageResId by lazy { PlayerNotificationManager.Configs.defaultCoverImage }
    // endregion

    // region base

    override fun setPausePendingIntent(pendingIntent: PendingIntent) {
        mPausePendingIntent = pendingIntent
    }

    override fun setPlayPendingIntent(pendingIntent: PendingIntent) {
        mPlayPendingIntent = pendingIntent
    }

    override fun setPrevPendingIntent(pendingIntent: PendingIntent) {
        mPrevPendingIntent = pendingIntent
    }

    override fun setNextPendingIntent(pendingIntent: PendingIntent) {
        mNextPendingIntent = pendingIntent
    }

    override fun setClosePendingIntent(pendingIntent: PendingIntent) {
        mClosePendingIntent = pendingIntent
    }

    override fun start(builder: NotificationCompat.Builder): Notification {
        return updateRemoteViewBean(builder, mRemoteViewBean)
    }

    override fun updateRemoteViewBean(
        builder: NotificationCompat.Builder,
        remoteViewBean: RemoteViewBean
    ): Notification {
        // Stored as a copy so that updateStateAsPlaying and updateStateAsPaused, which mutate
        // isPlaying in place, change this instance and not the caller's bean.
        this.mRemoteViewBean = remoteViewBean.copy()
        // Views are rebuilt before the cover load so that loadCoverImage's default-cover branch
        // and its coroutine write into the new views.
        val result = updateRemoteViewBeanInner(builder)
        loadCoverImage()
        return result
    }

    /**
     * Only isPlaying changes and the views are rebuilt with the cover already loaded. No cover load
     * is started.
     */
    override fun updateStateAsPlaying(builder: NotificationCompat.Builder): Notification {
        mRemoteViewBean.isPlaying = true
        return updateRemoteViewBeanInner(builder)
    }

    /**
     * Same as updateStateAsPlaying with isPlaying cleared, which turns the button into play bound
     * to mPlayPendingIntent.
     */
    override fun updateStateAsPaused(builder: NotificationCompat.Builder): Notification {
        mRemoteViewBean.isPlaying = false
        return updateRemoteViewBeanInner(builder)
    }

    override fun stop() {
        // Clears the child views of the notify container in both layouts and drops the references,
        // so a cover load finishing later finds null views.
        remoteViews?.removeAllViews(R.id.audio_player_notify_rl_notify)
        bigRemoteViews?.removeAllViews(R.id.audio_player_notify_rl_notify)
        remoteViews = null
        bigRemoteViews = null
    }

    //endregion

    //region 通知image相关处理

    private fun loadCoverImage() {
        // An unchanged path keeps the cached bitmap: updating twice with the same non-empty path
        // loads once, and the second rebuild shows the cached cover through configRemoteView.
        if (mRemoteCoverImagePath == mRemoteViewBean.coverImagePath) {
            return
        }

        // A load still running for the previous path must not set its image over this one.
        coroutineJob?.cancel()
        // Cleared so that rebuilds made before the new load finishes do not show the previous
        // track's cover.
        mCoverBitmap = null
        mRemoteCoverImagePath = mRemoteViewBean.coverImagePath
        if (mRemoteCoverImagePath.isNullOrEmpty()) {
            configDefaultCoverImage(remoteViews)
            configDefaultCoverImage(bigRemoteViews)
            return
        }

        // 在后台加载封面图，失败时回退到默认封面
        coroutineJob = GlobalScope.launch {
            // With no imgLoader, bitmap is null and the default cover is applied below.
            val bitmap = try {
                imgLoader?.invoke(context, mRemoteCoverImagePath)
            } catch (e: Exception) {
                // A loader that throws falls back to the default cover; RemoteViews changes are
                // made on the main thread.
                withContext(Dispatchers.Main) {
                    configDefaultCoverImage(remoteViews)
                    configDefaultCoverImage(bigRemoteViews)
                }
                return@launch
            }
            try {
                withContext(Dispatchers.Main) {
                    if (bitmap != null) {
                        // Cached as well as applied, because the next rebuild creates new
                        // RemoteViews that only get the cover from mCoverBitmap.
                        mCoverBitmap = bitmap
                        configCoverImage(remoteViews, bitmap)
                        configCoverImage(bigRemoteViews, bitmap)
                    } else {
                        configDefaultCoverImage(remoteViews)
                        configDefaultCoverImage(bigRemoteViews)
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    configDefaultCoverImage(remoteViews)
                    configDefaultCoverImage(bigRemoteViews)
                }
            }
        }
    }

    private fun configDefaultCoverImage(remoteViews: RemoteViews?) {
        remoteViews?.setImageViewResource(
            R.id.audio_player_notify_img_notifyIcon,
            mDefaultCoverImageResId
        )
    }

    private fun configCoverImage(remoteViews: RemoteViews?, bitmap: Bitmap) {
        remoteViews?.setImageViewBitmap(R.id.audio_player_notify_img_notifyIcon, bitmap)
    }

    //endregion

    //region 内部处理

    private fun updateRemoteViewBeanInner(builder: NotificationCompat.Builder): Notification {
        // A new pair on every rebuild, so settings from an earlier state are not carried into the
        // new layouts.
        remoteViews = RemoteViews(packageName, R.layout.audio_view_notify_play)
        bigRemoteViews = RemoteViews(packageName, R.layout.audio_view_notify_play_big)
        configRemoteView(remoteViews)
        configRemoteView(bigRemoteViews)
        builder.setCustomContentView(remoteViews)
        builder.setCustomBigContentView(bigRemoteViews)
        return builder.build()
    }

    private fun configRemoteView(remoteViews: RemoteViews?) {
        remoteViews?.run {
            mRemoteViewBean.run {
                setTextViewText(R.id.audio_player_notify_txt_notifyMusicName, title)
                // Forced visible on every rebuild, whatever the layout's default visibility is.
                setViewVisibility(R.id.audio_player_notify_txt_notifySubName, View.VISIBLE)
                setTextViewText(R.id.audio_player_notify_txt_notifySubName, description)

                // A non-empty path takes the cover that loadCoverImage loaded, once it has.
                if (coverImagePath.isNullOrEmpty()) {
                    configDefaultCoverImage(remoteViews)
                } else {
                    // While the load is pending, mCoverBitmap is null and the layout's own image
                    // stays.
                    mCoverBitmap?.let { configCoverImage(remoteViews, it) }
                }
            }
        }
        configPendingIntent(remoteViews)
    }

    /**
     * Example: with isPlaying true, hasPrev false and hasNext true, the centre button shows pause
     * and sends mPausePendingIntent, prev shows the pressed drawable with no click intent, and
     * next is bound to mNextPendingIntent.
     */
    private fun configPendingIntent(remoteViews: RemoteViews?) {
        remoteViews?.run {
            mRemoteViewBean.run {
                if (isPlaying) {
                    setImageViewResource(
                        R.id.audio_player_notify_img_notifyPlayOrPause, R.drawable
                            .audio_player_notify_btn_dark_pause
                    )
                    setOnClickPendingIntent(
                        R.id.audio_player_notify_img_notifyPlayOrPause,
                        mPausePendingIntent
                    )
                } else {
                    setImageViewResource(
                        R.id.audio_player_notify_img_notifyPlayOrPause, R.drawable
                            .audio_player_notify_btn_dark_play
                    )
                    setOnClickPendingIntent(
                        R.id.audio_player_notify_img_notifyPlayOrPause,
                        mPlayPendingIntent
                    )
                }
                if (hasPrev) {
                    setImageViewResource(
                        R.id.audio_player_notify_img_notifyPre,
                        R.drawable.audio_player_notify_btn_dark_prev
                    )
                    setOnClickPendingIntent(
                        R.id.audio_player_notify_img_notifyPre,
                        mPrevPendingIntent
                    )
                } else {
                    setImageViewResource(
                        R.id.audio_player_notify_img_notifyPre,
                        R.drawable.audio_player_notify_btn_prev_pressed
                    )
                }
                if (hasNext) {
                    setImageViewResource(
                        R.id.audio_player_notify_img_notifyNext,
                        R.drawable.audio_player_notify_btn_dark_next
                    )
                    setOnClickPendingIntent(
                        R.id.audio_player_notify_img_notifyNext,
                        mNextPendingIntent
                    )
                } else {
                    setImageViewResource(
                        R.id.audio_player_notify_img_notifyNext,
                        R.drawable.audio_player_notify_btn_next_pressed
                    )
                }
            }
            // Close is bound in every state, independent of the bean.
            setOnClickPendingIntent(R.id.audio_player_notify_img_notifyClose, mClosePendingIntent)
        }
    }

    //endregion
}

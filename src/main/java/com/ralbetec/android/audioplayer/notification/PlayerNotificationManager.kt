/*
 * Builds and maintains the foreground notification for PlayerService, and turns taps on its
 * controls back into player calls. Its look comes from the global Configs object. When
 * Configs.iNotification is set, it receives five control PendingIntents and builds the
 * Notification from a preset builder; otherwise a plain title-and-text notification is used.
 * start() puts the service in the foreground, the update methods rebuild through the interface and
 * post through a 200 ms main-thread throttle, and stop() removes the notification, channel and
 * receiver. Control broadcasts reach a private receiver that holds the manager only weakly and
 * drops taps that come within 300 ms of the previous one.
 */
package com.ralbetec.android.audioplayer.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.ralbetec.android.audioplayer.interfaces.INotification
import com.ralbetec.android.audioplayer.manager.LoggerManager
import com.ralbetec.android.audioplayer.player.PlayerService
import com.ralbetec.android.audioplayer.pojo.RemoteViewBean
import java.lang.ref.WeakReference
import java.lang.reflect.Method

/**
 * The service is used as the context for the receiver and for startForeground and stopForeground.
 */
class PlayerNotificationManager(private val playerService: PlayerService) {
    /**
     * Process-wide settings shared by every manager instance. Each value is read again whenever a
     * notification is built, so a change shows from the next build on.
     */
    object Configs {
        var tickerName: String = "\u97f3\u9891\u64ad\u653e\u5668"
        var smallIcon: Int = 0
        var defaultTitle: String = "\u97f3\u9891\u64ad\u653e\u5668"
        var defaultDescription: String = "\u97f3\u9891\u64ad\u653e\u5668"
        var defaultCoverImage: Int = 0
        /**
         * Opened on ACTION_MAIN; when it is null, tapping the notification body does nothing. The
         * same Intent object is modified and reused on every tap.
         */
        var mainEntranceIntent: Intent? = null
        var showNotification: Boolean = true // whether the notification is shown
        /**
         * When null, start() posts the default notification and the update methods post nothing.
         */
        var iNotification: INotification? = null
    }

    companion object {
        private const val BUNDLE_KEY_FROM_NOTIFY = "from-notify"
        private const val ACTION_PAUSE = "com.ralbetec.android.audio.player.pause"
        private const val ACTION_PLAY = "com.ralbetec.android.audio.player.play"
        private const val ACTION_PREV = "com.ralbetec.android.audio.player.prev"
        private const val ACTION_NEXT = "com.ralbetec.android.audio.player.next"
        private const val ACTION_CLOSE = "com.ralbetec.android.audio.player.close"
        private const val ACTION_MAIN = "com.ralbetec.android.audio.player.main"
        /**
         * Shared by all six broadcast PendingIntents. They remain separate PendingIntents because
         * intent matching includes the action, which differs for each.
         */
        private const val REQUEST_CODE = 20210813
        /** Appended to the package name: the signature permission declared in the manifest. */
        private const val RECEIVER_PERMISSION = ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"
        /**
         * Delay in milliseconds before a throttled update is posted; a newer update within this
         * window replaces the pending one.
         */
        private const val DURATION_THROTTLE = 200L


        /**
         * The same ID is used for startForeground, notify and cancel, so every post replaces the
         * one notification.
         */
        private const val PLAYER_NOTIFICATION_ID = 20200520
        private const val PLAYER_CHANNEL_ID = "player_#1"

        private const val PLAYER_CHANNEL_NAME = "\u64ad\u653e\u5668\u63a7\u5236\u680f"
        private const val PLAYER_CHANNEL_DESCRIPTION = "\u5173\u95ed\u540e\u5c06\u65e0\u6cd5\u6b63\u5e38\u64ad\u653e\u97f3\u9891\uff0c\u8bf7\u8c28\u614e\u64cd\u4f5c"

        private const val PLAYER_NOTIFICATION_PRIORITY = 4
        private const val PLAYER_CHANNEL_IMPORTANCE =
            NotificationManager.IMPORTANCE_LOW
    }

    private val mAppContext: Context by lazy { playerService.applicationContext }

    /**
     * Guards unregisterReceiver and is set only after registration succeeds, so an unregister is
     * attempted only for a receiver this manager registered.
     */
    private var isRegisteredReceiver: Boolean = false

    /**
     * Used only for throttled posts. All of its pending messages are dropped on each new post and
     * in stop().
     */
    private val throttleH: Handler by lazy { Handler(Looper.getMainLooper()) }

    private val mNotificationManager: NotificationManager by lazy {
        mAppContext.getSystemService(
                Context.NOTIFICATION_SERVICE
        ) as NotificationManager
    }

    private val packageName: String by lazy { playerService.packageName }

    // menu dealer
    private val mPauseIntent: PendingIntent by lazy {
        PendingIntent.getBroadcast(
                mAppContext, REQUEST_CODE,
                Intent(ACTION_PAUSE).setPackage(packageName),
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
    private val mPlayIntent: PendingIntent by lazy {
        PendingIntent.getBroadcast(
                mAppContext, REQUEST_CODE,
                Intent(ACTION_PLAY).setPackage(packageName),
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
    private val mPreviousIntent: PendingIntent by lazy {
        PendingIntent.getBroadcast(
                mAppContext, REQUEST_CODE,
                Intent(ACTION_PREV).setPackage(packageName),
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
    private val mNextIntent: PendingIntent by lazy {
        PendingIntent.getBroadcast(
                mAppContext, REQUEST_CODE,
                Intent(ACTION_NEXT).setPackage(packageName),
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
    private val mCloseIntent: PendingIntent by lazy {
        PendingIntent.getBroadcast(
                mAppContext, REQUEST_CODE,
                Intent(ACTION_CLOSE).setPackage(packageName),
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private val mMainIntent: PendingIntent by lazy {
        PendingIntent.getBroadcast(
                mAppContext, REQUEST_CODE,
                Intent(ACTION_MAIN).setPackage(packageName),
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Created once and reused, so every register and unregister acts on the same receiver object.
     */
    private val broadcastReceiver: NotificationActionReceiver by lazy {
        NotificationActionReceiver(
                this
        )
    }

    private val receiverFilter: IntentFilter by lazy {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_PAUSE)
        intentFilter.addAction(ACTION_PLAY)
        intentFilter.addAction(ACTION_PREV)
        intentFilter.addAction(ACTION_NEXT)
        intentFilter.addAction(ACTION_CLOSE)
        intentFilter.addAction(ACTION_MAIN)

        intentFilter
    }

    /**
     * Called afresh for each build, so on O and later the channel is submitted again and the
     * timestamp is taken each time. The returned builder has no title or text; the INotification
     * or createDefaultNotification adds those.
     */
    private fun getNotificationBuilder(): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        val builder: NotificationCompat.Builder =
                NotificationCompat.Builder(mAppContext, PLAYER_CHANNEL_ID)
        builder
                .setVibrate(longArrayOf(0L))
                .setAutoCancel(false)
                .setSound(null, AudioManager.STREAM_NOTIFICATION)
                .setDefaults(0)
                .setTicker(Configs.tickerName)
                .setSmallIcon(Configs.smallIcon)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(PLAYER_NOTIFICATION_PRIORITY)
        // Tapping the notification body sends ACTION_MAIN on every version.
        builder.setContentIntent(mMainIntent)
        return builder
    }

    /**
     * Hands the control PendingIntents to the configured INotification before every use, so they
     * are in place whichever method is called next. Returns null when none is configured.
     */
    private fun getINotification(): INotification? {
        val notification = Configs.iNotification
        notification?.apply {
            setPlayPendingIntent(mPlayIntent)
            setPausePendingIntent(mPauseIntent)
            setPrevPendingIntent(mPreviousIntent)
            setNextPendingIntent(mNextIntent)
            setClosePendingIntent(mCloseIntent)
        }
        return notification
    }

    private fun createNotificationChannel() {
        val notificationChannel =
                NotificationChannel(
                        PLAYER_CHANNEL_ID, PLAYER_CHANNEL_NAME, PLAYER_CHANNEL_IMPORTANCE
                )
        notificationChannel.enableLights(false)
        notificationChannel.setShowBadge(false)
        notificationChannel.setSound(null, null)
        notificationChannel.enableVibration(false)
        notificationChannel.description = PLAYER_CHANNEL_DESCRIPTION
        mNotificationManager?.createNotificationChannel(notificationChannel)
    }

    private fun createDefaultNotification(): Notification {
        return getNotificationBuilder()
                // icon shown in the status bar
                .setSmallIcon(Configs.smallIcon)
                .setContentTitle(Configs.defaultTitle)
                .setContentText(Configs.defaultDescription)
                .build()
    }

    /**
     * Does nothing when notifications are turned off. Otherwise the Notification is marked ongoing
     * and not clearable, used for startForeground, and also posted directly, bypassing the
     * throttle so it shows at once.
     */
    fun start() {
        if (!Configs.showNotification) {
            return
        }
        val notification = getINotification()
        val realNotification = notification?.start(getNotificationBuilder())
        // Reached when there is no INotification or its start returned null; the fallback carries
        // only the body's ACTION_MAIN intent.
        if (null == realNotification) {
            val defaultNotification: Notification = createDefaultNotification()
            defaultNotification.flags = defaultNotification.flags or Notification.FLAG_ONGOING_EVENT
            defaultNotification.flags = defaultNotification.flags or Notification.FLAG_NO_CLEAR
            playerService.startForeground(PLAYER_NOTIFICATION_ID, defaultNotification)
            mNotificationManager.notify(PLAYER_NOTIFICATION_ID, defaultNotification)
        } else {
            realNotification.flags = realNotification.flags or Notification.FLAG_ONGOING_EVENT
            realNotification.flags = realNotification.flags or Notification.FLAG_NO_CLEAR
            playerService.startForeground(PLAYER_NOTIFICATION_ID, realNotification)
            mNotificationManager.notify(PLAYER_NOTIFICATION_ID, realNotification)
            // On this path the control receiver is registered right away; the update methods
            // register it as well.
            registerReceiver()
        }
    }

    /**
     * A null result from the INotification still goes through notifyNotification. There it posts
     * nothing but cancels any pending post.
     */
    fun updateRemoteViewBean(remoteViewBean: RemoteViewBean) {
        if (!Configs.showNotification) {
            return
        }
        val notification = getINotification()
        val realNotification =
                notification?.updateRemoteViewBean(getNotificationBuilder(), remoteViewBean)
        notifyNotification(realNotification)
        // registerReceiver unregisters first, so calling it after every update never registers the
        // receiver twice.
        registerReceiver()
    }

    /**
     * Same flow as updateRemoteViewBean, with the INotification building the playing state.
     */
    fun updateStateAsPlaying() {
        if (!Configs.showNotification) {
            return
        }
        val notification = getINotification()
        val realNotification = notification?.updateStateAsPlaying(getNotificationBuilder())
        notifyNotification(realNotification)
        registerReceiver()
    }

    /**
     * Same flow as updateStateAsPlaying, with the paused state.
     */
    fun updateStateAsPaused() {
        if (!Configs.showNotification) {
            return
        }
        val notification = getINotification()
        val realNotification = notification?.updateStateAsPaused(getNotificationBuilder())
        notifyNotification(realNotification)
        registerReceiver()
    }

    /**
     * The receiver is removed first, so control broadcasts stop arriving during teardown. The
     * notification, foreground state, channel (O and later) and INotification are then torn down
     * in one try block, so a failure skips the remaining steps but not the final handler clear.
     */
    fun stop() {
        if (!Configs.showNotification) {
            return
        }
        unregisterReceiver()
        try {
            mNotificationManager.cancel(PLAYER_NOTIFICATION_ID)
            playerService.stopForeground(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.deleteNotificationChannel(PLAYER_CHANNEL_ID)
            }
            val notification = getINotification()
            notification?.stop()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Clearing the handler last keeps an update that is still pending from posting the
        // notification again after it was cancelled.
        throttleH.removeCallbacksAndMessages(null)
    }

    private fun registerReceiver() {
        try {
            unregisterReceiver()
            // Not exported: only this app's own notification intents reach the controls. Before
            // Android 13 a dynamic receiver is always exported, so a signature permission that only
            // this app holds guards it instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                playerService.registerReceiver(broadcastReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                // Senders must hold the package name plus RECEIVER_PERMISSION. For example, a
                // package com.example.app gives
                // com.example.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION.
                playerService.registerReceiver(broadcastReceiver, receiverFilter, "$packageName$RECEIVER_PERMISSION", null)
            }
            // Left false if registration throws, so a later unregister is not attempted.
            isRegisteredReceiver = true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Does nothing unless the flag is set. Any exception from the system is printed and swallowed,
     * and the flag then stays true.
     */
    private fun unregisterReceiver() {
        try {
            if (isRegisteredReceiver) {
                playerService.unregisterReceiver(broadcastReceiver)
                isRegisteredReceiver = false
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Throttles updates: only the last notification within DURATION_THROTTLE is posted
    private fun notifyNotification(notification: Notification?) {
        // Only the latest call within the window posts. Calls at 0 ms and 150 ms give a single
        // post at 350 ms, carrying the second notification.
        throttleH.removeCallbacksAndMessages(null)
        throttleH.postDelayed(
                { notification?.let { mNotificationManager.notify(PLAYER_NOTIFICATION_ID, it) } },
                DURATION_THROTTLE
        )
    }

    /**
     * The weak reference lets the manager be collected while the receiver is still registered;
     * after that, every action finds no service and is ignored.
     */
    private class NotificationActionReceiver : BroadcastReceiver {
        private var weakRef: WeakReference<PlayerNotificationManager>? = null

        constructor(manager: PlayerNotificationManager) {
            this.weakRef = WeakReference(manager)
        }

        companion object {
            private const val MIN_DELAY_TIME = 300
            /**
             * Shared by all receiver instances and all four checked actions, so a tap on play
             * right after a tap on pause is also dropped.
             */
            private var lastClickTime: Long = 0
            /**
             * Updates lastClickTime on every call, even a rejected one. Taps at 1000, 1200 and
             * 1450 ms are accepted, rejected (200 < 300) and rejected (250 < 300), because the
             * window restarts from each tap.
             */
            fun isFastClick(): Boolean {
                var isFast = false
                val currentClickTime = System.currentTimeMillis()
                if (currentClickTime - lastClickTime < MIN_DELAY_TIME) isFast = true
                lastClickTime = currentClickTime
                return isFast
            }
        }

        private fun getRef(): PlayerNotificationManager? {
            return weakRef?.get()
        }

        private fun getService(): PlayerService? {
            return getRef()?.playerService
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            LoggerManager.d("action: ${intent?.action}")
            when (intent?.action) {
                ACTION_PAUSE -> {
                    if (isFastClick()) {
                        return
                    }
                    val service = getService() ?: return
                    service.pause()
                }

                ACTION_PLAY -> {
                    if (isFastClick()) {
                        return
                    }
                    val service = getService() ?: return
                    service.start()
                }

                ACTION_PREV -> {
                    if (isFastClick()) {
                        return
                    }
                    val service = getService() ?: return
                    service.skipToPrev()
                }

                ACTION_NEXT -> {
                    if (isFastClick()) {
                        return
                    }
                    val service = getService() ?: return
                    service.skipToNext()
                }

                // There is no fast-click check here: the service is paused if still reachable,
                // then the manager's stop() tears the notification down.
                ACTION_CLOSE -> {
                    getService()?.pause()
                    val manager = getRef() ?: return
                    manager.stop()
                }
                ACTION_MAIN -> {
                    val service = getService() ?: return

                    // The stored Intent is modified in place, so the package, extra and flag stay
                    // on it for later taps.
                    val mainEntranceIntent = Configs.mainEntranceIntent ?: return
                    mainEntranceIntent.apply {
                        setPackage(service.packageName)
                        putExtra(BUNDLE_KEY_FROM_NOTIFY, true)
                        addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                        ) // needed to start an activity from a service context
                        service.startActivity(this)
                    }
                    // Collapses the notification shade after the activity start has been
                    // requested.
                    collapseStatusBar()
                }
                else -> {
                    LoggerManager.e(
                            "Unknown intent ignored. Action=${intent?.action}"
                    )
                }
            }
        }

        /**
         * Uses reflection on the "statusbar" system service. Any failure, such as a missing method
         * or denied access, is printed and ignored, and the shade stays open.
         */
        fun collapseStatusBar() {
            val service = getService() ?: return
            try {
                val statusBarService = service.getSystemService("statusbar") ?: return
                val statusBarManagerClass: Class<*> = statusBarService.javaClass
                val collapse: Method // the method name differs by API level
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    collapse = statusBarManagerClass.getMethod("collapse")
                } else {
                    collapse = statusBarManagerClass.getMethod("collapsePanels")
                }
                collapse.invoke(statusBarService)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}

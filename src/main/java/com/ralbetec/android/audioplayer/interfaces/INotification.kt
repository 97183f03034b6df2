/*
 * Abstracts how the player's notification is built: start and each update take a
 * NotificationCompat.Builder and return the resulting Notification, stop takes no builder, and the
 * five pending-intent setters have empty default bodies, so implementations override only those
 * they need.
 */
package com.ralbetec.android.audioplayer.interfaces

import android.app.Notification
import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.ralbetec.android.audioplayer.pojo.RemoteViewBean

interface INotification {
    fun start(builder: NotificationCompat.Builder): Notification

    fun updateRemoteViewBean(builder: NotificationCompat.Builder, remoteViewBean: RemoteViewBean): Notification
    fun updateStateAsPlaying(builder: NotificationCompat.Builder): Notification
    fun updateStateAsPaused(builder: NotificationCompat.Builder): Notification
    fun stop()

    fun setPlayPendingIntent(pendingIntent: PendingIntent) {}
    fun setPausePendingIntent(pendingIntent: PendingIntent) {}
    fun setPrevPendingIntent(pendingIntent: PendingIntent) {}
    fun setNextPendingIntent(pendingIntent: PendingIntent) {}
    fun setClosePendingIntent(pendingIntent: PendingIntent) {}
}

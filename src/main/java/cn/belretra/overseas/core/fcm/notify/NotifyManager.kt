/*
 * Builds and posts a system notification from a push data map, and a tap on it opens
 * NotifyLinkActivity carrying the same map. Callers use the lazily built shared instance.
 * showNotify needs a title key, reads body for the text and takes the notification id from msgId.
 */
package cn.belretra.overseas.core.fcm.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.util.Log
import androidx.core.app.NotificationCompat

class NotifyManager {

    companion object {

        private const val TAG: String = "NotifyManager"

        val instance: NotifyManager by lazy {
            NotifyManager()
        }

    }

    /**
     * 显示通知
     * @param context
     * @param data
     */
    fun showNotify(context: Context, data: Map<String, String>) {
        try {
            var title: String? = data["title"]
            // Without a title nothing is posted and nothing is logged.
            if (title != null) {

                // The notification id is also the request code, so each message keeps its own
                // PendingIntent; FLAG_UPDATE_CURRENT only refreshes one shown again under its id.
                val notifyId = data["msgId"]?.hashCode() ?: System.currentTimeMillis().toInt()
                // For example, msgId "a" gives id 97, so a later message with the same msgId
                // replaces the earlier notification.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    notifyId,
                    NotifyLinkActivity.newIntent(context, data),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                val notificationBuilder = NotificationCompat.Builder(context, "default_channel")
                    .setSmallIcon(context.applicationInfo.icon)
                    .setContentTitle(data["title"]) // 通常从数据中获取
                    .setContentText(data["body"])   // 通常从数据中获取
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)

                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The channel is created on every call, but creating one whose id already exists
                // adds no second channel, so repeat calls keep a single default_channel.
                val channel = NotificationChannel(
                    "default_channel",
                    "默认",
                    NotificationManager.IMPORTANCE_HIGH
                )
                notificationManager.createNotificationChannel(channel)

                // 显示通知
                notificationManager.notify(
                    notifyId,
                    notificationBuilder.build()
                )

            }
        } catch (e: Exception) {
            // Any failure while building or posting is only logged at debug level and never
            // reaches the caller.
            Log.d(TAG, "parse notify data exception: ${e.message}")
        }
    }
}

/*
 * Firebase messaging service that stores each new push token in PushTaskClient and forwards
 * incoming data payloads. A non-empty data map is sent to the MNWSDK singleton as JSON with result
 * code 85, then shown as a notification through NotifyManager. Messages with only a notification
 * part are just logged.
 */
package cn.belretra.overseas.core.fcm

import android.util.Log

import cn.belretra.overseas.core.fcm.notify.NotifyManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lorvera.rhsdk.MNWSDK

import org.json.JSONObject

class MiniFms : FirebaseMessagingService() {
    companion object {
        private const val TAG = "MiniFms"
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "onNewToken: $token")
        cachePushToken(token)
    }

    private fun cachePushToken(token: String) {
        // 保存 token 到 PushTaskClient
        PushTaskClient.cachePushToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")
        try {
            val data = remoteMessage.data
            if (data.isNotEmpty()) {
                Log.d(TAG, "Message data payload: ${remoteMessage.data}")
                MNWSDK.getInstance().onResult(85, JSONObject(data).toString())
                NotifyManager.instance.showNotify(this, data)
            }

            val notification = remoteMessage.notification
            if (notification != null) {
                Log.d(TAG, "Message Notification Body: ${notification.body}")
            }
        } catch (e: Exception) {
            Log.d(TAG, "onMessageReceived exception: ${e.message}")
        }
    }
}

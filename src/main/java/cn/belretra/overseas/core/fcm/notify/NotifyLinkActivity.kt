/*
 * Turns a tap on a push notification into a hand-off. The data map travels as one JSON string
 * extra, and the activity, open only for an instant, either passes that string to the SDK or
 * relaunches the app with it attached.
 */
package cn.belretra.overseas.core.fcm.notify

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.lorvera.rhsdk.MNWSDK
import org.json.JSONObject

class NotifyLinkActivity : Activity() {

    companion object {

        private const val KEY_NOTIFY = "KEY_NOTIFY"

        /**
         * 实例化
         */
        fun newIntent(context: Context, data: Map<String, String>): Intent {

            return Intent(context, NotifyLinkActivity::class.java).apply {
                val json = JSONObject(data).toString()
                putExtra(KEY_NOTIFY, json)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handleData()
        // 立即 finish
        finish()

    }

    /**
     * 处理逻辑
     */
    private fun handleData() {

        val data = intent.getStringExtra(KEY_NOTIFY)
        Log.d("MNWSDK", "NotifyLinkActivity handleData: $data")

        // A non-null SDK context means the SDK is running, so a non-empty payload goes to it with
        // code 86. Otherwise the app's launcher activity is started, with the payload in the
        // fcm_payload extra.
        if (MNWSDK.getInstance().getContext() != null) {
            if (!data.isNullOrEmpty()) {
                MNWSDK.getInstance().onResult(
                    86, data);
            }
        } else {
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            intent?.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("fcm_payload", data)
            }
            startActivity(intent)
        }
    }

}

/*
 * Turns an incoming deep-link URI into a JSON string and hands it to the MNWSDK singleton with
 * result code 100. dispatch parses the intent data into mSchemeJson. If the SDK has no live
 * context, dispatch only starts the app's launch activity, and the JSON stays pending until
 * sendSchemeData runs. sendSchemeData clears the value before delivering it, so each stored link
 * is sent at most once.
 */
package cn.belretra.overseas.core.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.lorvera.rhsdk.MNWSDK

import org.json.JSONException
import org.json.JSONObject

object DeepLinkProcessor {
    private val TAG: String = DeepLinkProcessor::class.java.simpleName
    /**
     * Holds at most one pending link; a newer parse result overwrites it, while a null result
     * leaves it unchanged.
     */
    private var mSchemeJson: String? = null

    fun dispatch(activity: Activity, sourceIntent: Intent = activity.intent) {
        val deepLinkData = createResult(sourceIntent.data)
        if (deepLinkData != null) {
            mSchemeJson = deepLinkData
        }

        if (MNWSDK.getInstance().getContext() == null || MNWSDK.getInstance().getContext().isDestroyed()) {
            launchMain(activity)
        } else {
            sendSchemeData()
        }
    }

    @JvmStatic
    fun sendSchemeData() {
        val pendingDeepLink = mSchemeJson ?: return
        mSchemeJson = null
        MNWSDK.getInstance().onResult(100, pendingDeepLink)
    }

    private fun createResult(uri: Uri?): String? {
        if (uri == null) {
            return null
        }

        Log.d(TAG, uri.toString())
        try {
            val scheme = uri.scheme
            val host = uri.host
            val type = uri.lastPathSegment
            val parameterNames = uri.queryParameterNames
            val root = JSONObject()

            root.put("scheme", scheme)
            root.put("host", host)
            root.put("type", type)

            // Without query parameters the params key is omitted; otherwise it holds a JSON
            // string, e.g. ?a=1 gives "{\"a\":\"1\"}".
            if (!parameterNames.isNullOrEmpty()) {
                val params = JSONObject()
                for (parameterName in parameterNames) {
                    params.put(parameterName, uri.getQueryParameter(parameterName))
                }
                root.put("params", params.toString())
            }
            return root.toString()
        } catch (e: JSONException) {
            Log.w(TAG, e)
        }

        return null
    }

    private fun launchMain(context: Context) {
        // Does nothing if the package has no launch intent.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        launchIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        context.startActivity(launchIntent)
    }
}

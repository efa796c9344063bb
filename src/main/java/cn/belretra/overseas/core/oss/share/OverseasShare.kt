/*
 * Builds one share from MNWShareParams. The platform name maps to a SharePlatform, content and url
 * are joined into the text, and the Activity MNWSDK currently holds starts the intent. packageOf
 * pins the intent to one platform's app or, for System, wraps it in the system chooser titled with
 * params.title. The result is reported through MNWSDK.onResult before share returns.
 */
package cn.belretra.overseas.core.oss.share

import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log

import com.lorvera.rhsdk.IShare
import com.lorvera.rhsdk.MNWSDK
import com.lorvera.rhsdk.MNWShareParams

/**
 * The share component (found by SpiLoader through META-INF/services/com.lorvera.rhsdk.IShare): sends the
 * params' text through a send intent to the platform's app, or the system chooser for "other". Answers
 * MNWSDK.onResult 23 when the intent was started, 24 when there is nothing to share, the platform is unknown
 * or its app is not installed.
 */
class OverseasShare : IShare {

    override fun share(params: MNWShareParams) {
        val platform = params.platform?.let { SharePlatform.getValue(it) }
        // Null or empty parts are dropped before joining, e.g. content "Hi" with url "" gives
        // "Hi", and both present give "Hi" plus a newline plus the url; with both empty the share
        // fails with 24.
        val text = listOfNotNull(params.content, params.url).filter { it.isNotEmpty() }.joinToString("\n")
        val activity = MNWSDK.getInstance().getContext()
        // The Activity comes from MNWSDK, so a share while MNWSDK has no context (after clear)
        // also ends here with 24.
        if (platform == null || text.isEmpty() || activity == null) {
            MNWSDK.getInstance().onResult(24, "share params error")
            return
        }
        var intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
        if (!params.title.isNullOrEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, params.title)
        }
        val pkg = packageOf(platform)
        // A pinned package throws ActivityNotFoundException when that app is missing; the chooser
        // path names no package.
        intent = if (pkg == null) Intent.createChooser(intent, params.title) else intent.setPackage(pkg)
        try {
            activity.startActivity(intent)
            // On success the result carries platform.type rather than a message.
            MNWSDK.getInstance().onResult(23, platform.type)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "share app not installed: $pkg")
            MNWSDK.getInstance().onResult(24, "app not installed")
        }
    }

    companion object {
        private const val TAG = "OverseasShare"

        /** The app a platform shares to; null for the system chooser. */
        fun packageOf(platform: SharePlatform): String? = when (platform) {
            // The when has no else branch, so a new SharePlatform value does not compile until it
            // gets a branch here.
            SharePlatform.WhatsApp -> "com.whatsapp"
            SharePlatform.Line -> "jp.naver.line.android"
            SharePlatform.Facebook -> "com.facebook.katana"
            SharePlatform.Telegram -> "org.telegram.messenger"
            SharePlatform.System -> null
        }
    }
}

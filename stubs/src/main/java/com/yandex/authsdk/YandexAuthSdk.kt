// Stand-in for the Yandex LoginSDK: plain, only what the SDK calls (not the vendor's code).
package com.yandex.authsdk

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract

class YandexAuthOptions(val context: Context, val isLoggingEnabled: Boolean)

class YandexAuthLoginOptions

class YandexAuthToken(val value: String, val expiresIn: Long)

class YandexAuthException(message: String) : Exception(message)

sealed class YandexAuthResult {
    class Success(val token: YandexAuthToken) : YandexAuthResult()
    class Failure(val exception: YandexAuthException) : YandexAuthResult()
    object Cancelled : YandexAuthResult()
}

/**
 * The contract answers at launch without opening any screen: a token made from the client id
 * (meta-data YANDEX_CLIENT_ID) and the package, or Cancelled only after a test called cancelNextLogin().
 */
class YandexAuthSdk private constructor(@Suppress("UNUSED_PARAMETER") options: YandexAuthOptions) {

    val contract: ActivityResultContract<YandexAuthLoginOptions, YandexAuthResult> =
        object : ActivityResultContract<YandexAuthLoginOptions, YandexAuthResult>() {
            override fun createIntent(context: Context, input: YandexAuthLoginOptions): Intent =
                throw UnsupportedOperationException("the stand-in answers synchronously")

            // Overrides getSynchronousResult so launch answers without an activity, whereas the
            // Yandex SDK's contract opens its login screen and delivers the result through
            // parseResult.
            override fun getSynchronousResult(
                context: Context,
                input: YandexAuthLoginOptions
            ): SynchronousResult<YandexAuthResult> {
                val cancel = cancelNext
                cancelNext = false
                if (cancel) return SynchronousResult(YandexAuthResult.Cancelled)
                val clientId = clientId(context)
                val user = Math.abs((clientId + "/" + context.packageName).hashCode())
                return SynchronousResult(YandexAuthResult.Success(YandexAuthToken("y0_.$clientId.$user", 31_536_000L)))
            }

            // Ignores the code and intent, always Cancelled here; the SDK reads its result from
            // the returned intent.
            override fun parseResult(resultCode: Int, intent: Intent?): YandexAuthResult = YandexAuthResult.Cancelled
        }

    private fun clientId(context: Context): String = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("YANDEX_CLIENT_ID")?.toString() ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    companion object {
        @Volatile
        private var cancelNext = false

        fun create(options: YandexAuthOptions): YandexAuthSdk = YandexAuthSdk(options)

        /** Test hook: the next login answers YandexAuthResult.Cancelled. */
        @JvmStatic
        fun cancelNextLogin() {
            cancelNext = true
        }
    }
}

// Stand-in for the VK ID SDK: plain, only what the SDK calls (not the vendor's code).
package com.vk.id

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner

/**
 * authorize answers on the main thread with a token made from the client id (meta-data
 * VKIDClientID) and the package; it fails with Canceled only after a test called cancelNextAuth().
 */
class VKID(context: Context) {

    private val appContext = context.applicationContext ?: context

    interface AuthCallback {
        fun onSuccess(accessToken: AccessToken)
        fun onFail(fail: VKIDAuthFail)
    }

    /**
     * Answers at once with a made-up token and never opens a login screen, unlike the VK ID SDK,
     * which runs its authorization flow; FailedApiCall is never produced here.
     */
    fun authorize(lifecycleOwner: LifecycleOwner, authCallback: AuthCallback) {
        val cancel = cancelNext
        cancelNext = false
        val clientId = clientId()
        val userID = Math.abs((clientId + "/" + appContext.packageName).hashCode().toLong())
        Handler(Looper.getMainLooper()).post {
            if (cancel) {
                authCallback.onFail(VKIDAuthFail.Canceled("User canceled auth"))
            } else {
                authCallback.onSuccess(
                    AccessToken(
                        "vk-token.$clientId.$userID", userID, System.currentTimeMillis() + 86_400_000L,
                        VKIDUser("VK", "User", null, null)
                    )
                )
            }
        }
    }

    private fun clientId(): String = try {
        appContext.packageManager.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("VKIDClientID")?.toString() ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    companion object {
        @Volatile
        private var cancelNext = false

        /** Test hook: the next authorize answers VKIDAuthFail.Canceled. */
        @JvmStatic
        fun cancelNextAuth() {
            cancelNext = true
        }
    }
}

class AccessToken(val token: String, val userID: Long, val expireTime: Long, val userData: VKIDUser)

class VKIDUser(val firstName: String, val lastName: String, val phone: String?, val email: String?)

sealed class VKIDAuthFail(val description: String) {
    class Canceled(description: String) : VKIDAuthFail(description)
    class FailedApiCall(description: String) : VKIDAuthFail(description)
}

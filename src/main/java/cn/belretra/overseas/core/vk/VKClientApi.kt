/*
 * Wraps one VKID object, shared through a lazily created singleton, and forwards authorization
 * requests to it with the caller's lifecycle owner and callback.
 */
package cn.belretra.overseas.core.vk

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.vk.id.VKID

class VKClientApi private constructor(context: Context) {

    private val vkid: VKID

    init {
        vkid = VKID(context.applicationContext)
    }

    fun authorize(lifecycleOwner: LifecycleOwner, authCallback: VKID.AuthCallback) {
        vkid.authorize(lifecycleOwner, authCallback)
    }

    companion object {

        // 单例实例
        @Volatile
        private var instance: VKClientApi? = null

        // 获取单例实例
        fun getInstance(context: Context): VKClientApi {
            // Double-checked locking on the volatile field creates at most one instance, and the
            // context passed on later calls is ignored.
            return instance ?: run {
                synchronized(this) {
                    instance ?: VKClientApi(context).also {
                        instance = it
                    }
                }
            }
        }

    }

}

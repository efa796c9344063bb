/*
 * Reports connectivity in two ways. isNetworkAvailable gives a one-off answer from the active
 * network. startMonitoring registers a callback for networks with internet capability and calls
 * the listener with true on onAvailable and false on onLost. Only one registration is kept, and
 * the instance's lock keeps registration and removal from interleaving. The process-wide instance
 * holds only the application context.
 */
package cn.belretra.client.tracker

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

/**
 * 网络状态监控
 * 网络可用时回调 true，断开时回调 false
 */
class NetworkMonitor private constructor(context: Context) {

    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    companion object {
        @Volatile
        private var instance: NetworkMonitor? = null

        fun getInstance(context: Context): NetworkMonitor {
            return instance ?: synchronized(this) {
                // Only the application context is kept, so the process-wide instance never holds
                // an Activity.
                instance ?: NetworkMonitor(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * 当前是否有网络
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        // activeNetworkInfo is null when there is no active network, and that compares to false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /**
     * 开始监听网络变化（重复调用时替换之前的回调）
     */
    @Synchronized
    fun startMonitoring(callback: (Boolean) -> Unit) {
        // Unregistering first keeps at most one callback registered; otherwise the earlier
        // listener would keep being called.
        stopMonitoring()
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            // onAvailable and onLost fire per network, so with two networks up the listener can
            // get false while the other network is still connected.
            override fun onAvailable(network: Network) {
                callback(true)
            }

            override fun onLost(network: Network) {
                callback(false)
            }
        }
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(request, networkCallback)
        this.networkCallback = networkCallback
    }

    /**
     * 停止监听
     */
    @Synchronized
    fun stopMonitoring() {
        networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        networkCallback = null
    }
}

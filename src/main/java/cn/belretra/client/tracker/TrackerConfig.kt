/*
 * Keeps the tracker's settings in a single process-wide instance: upload endpoint, timeouts,
 * headers, credentials, batching, app info and the common properties attached to reported data.
 * The upload URL and device id go to a plain SharedPreferences file. The tenement id, report key
 * and component id go to an encrypted store created on first use, with a plain file used instead
 * if that fails. All other settings live only in memory and return to their defaults in a new
 * process. Every setter returns the same instance for chaining, and the nested Builder forwards to
 * those setters on the shared instance.
 */
package cn.belretra.client.tracker

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.util.UUID

/**
 * Tracker 配置管理类
 * 负责存储各种配置信息，支持加密存储敏感值如 report_key
 */
class TrackerConfig private constructor(context: Context) {

    /**
     * getInstance already passes the application context. Keeping only that context stops the
     * long-lived singleton from holding on to an Activity.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Plain store for the upload URL, a copy of the tenement id and the device id.
     */
    private val prefs: SharedPreferences = appContext.getSharedPreferences("tracker_config", Context.MODE_PRIVATE)

    companion object {
        private const val DEFAULT_UPLOAD_URL = "https://tracker.example/json/collect/batchAccountCollect"
        private const val DEFAULT_CONNECT_TIMEOUT = 30000L
        private const val DEFAULT_READ_TIMEOUT = 30000L
        private const val DEFAULT_WRITE_TIMEOUT = 30000L
        private const val DEFAULT_BATCH_SIZE = 50
        private const val DEFAULT_UPLOAD_INTERVAL_MINUTES = 15L

        // 配置存储键
        private const val KEY_UPLOAD_URL = "upload_url"
        private const val KEY_TENEMENT_ID = "tenement_id"
        private const val KEY_REPORT_KEY = "report_key"
        private const val KEY_COMPONENT_ID = "component_id"

        @Volatile
        private var INSTANCE: TrackerConfig? = null

        // Double-checked locking. The volatile read skips the lock once the instance exists. The
        // second check inside synchronized stops two threads that both saw null from building two
        // instances. Any context passed after the first call is ignored.
        fun getInstance(context: Context): TrackerConfig {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: TrackerConfig(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    // 内存缓存
    private var _uploadUrl: String = ""
    /**
     * The getter checks the in-memory value, then the stored value, then the default. An empty
     * cache counts as unset, so after setUploadUrl("") it finds the stored "" in prefs and returns
     * "" rather than the default.
     */
    var uploadUrl: String
        get() = _uploadUrl.ifEmpty { 
            prefs.getString(KEY_UPLOAD_URL, DEFAULT_UPLOAD_URL) ?: DEFAULT_UPLOAD_URL 
        }
        private set(value) { _uploadUrl = value }
    
    /**
     * These fields, like the headers, batch size, interval, flags and app info below, are never
     * persisted. Only their setters change them.
     */
    var connectTimeout: Long = DEFAULT_CONNECT_TIMEOUT
        private set
    var readTimeout: Long = DEFAULT_READ_TIMEOUT
        private set
    var writeTimeout: Long = DEFAULT_WRITE_TIMEOUT
        private set
    
    // 自定义请求头
    var customHeaders: Map<String, String> = emptyMap()
        private set

    // 上传配置 - 从加密存储读取
    private var _tenementId: String = ""
    /**
     * Reads the encrypted store only when the cache is empty. This forces the lazy encrypted store
     * to be created on first read. It returns "" if nothing was saved.
     */
    val tenementId: String
        get() = _tenementId.ifEmpty { encryptedPrefs?.getString(KEY_TENEMENT_ID, "") ?: "" }
    private fun setTenementId(value: String) { _tenementId = value }

    private var _reportKey: String = ""
    val reportKey: String
        get() = _reportKey.ifEmpty { encryptedPrefs?.getString(KEY_REPORT_KEY, "") ?: "" }
    private fun setReportKey(value: String) { _reportKey = value }

    private var _componentId: String = ""
    var componentId: String
        get() = _componentId.ifEmpty { encryptedPrefs?.getString(KEY_COMPONENT_ID, "") ?: "" }
        private set(value) { _componentId = value }

    var batchSize: Int = DEFAULT_BATCH_SIZE
        private set
    var uploadIntervalMinutes: Long = DEFAULT_UPLOAD_INTERVAL_MINUTES
        private set
    var isEnabled: Boolean = true
        private set
        
    // 调试模式开关
    var isDebugMode: Boolean = false
        private set

    // 设备唯一标识
    val deviceId: String by lazy { getOrCreateDeviceId() }

    // 应用信息
    var appVersion: String = "1.0.0"
        private set
    var appVersionCode: Int = 1
        private set
    var channel: String = "default"
        private set

    // 通用属性
    private val commonProperties = mutableMapOf<String, Any?>()

    // 加密存储（用于敏感配置）
    private val encryptedPrefs: SharedPreferences? by lazy {
        // Runs once, on first access. Any exception while building the key or file is logged, and
        // the plain "tracker_config_fallback" file is used instead. In that case credentials are
        // stored without encryption.
        try {
            // 创建 MasterKey
            val masterKey = MasterKey.Builder(appContext)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            EncryptedSharedPreferences.create(
                appContext,
                "tracker_config_encrypted",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            Log.e("TrackerConfig", "Failed to init EncryptedSharedPreferences, falling back to normal", e)
            // 如果加密存储初始化失败，降级为普通存储
            appContext.getSharedPreferences("tracker_config_fallback", Context.MODE_PRIVATE)
        }
    }

    /**
     * 获取所有通用属性
     */
    fun getCommonProperties(): Map<String, Any?> {
        // toMap copies the user map, and + then adds the system properties, with the right side
        // winning on a shared key. So after setCommonProperty("channel", "x") the result still
        // holds the configured channel, e.g. "default". Reading deviceId here may create the id
        // for the first time.
        return commonProperties.toMap() + getSystemProperties()
    }

    /**
     * 获取系统属性
     */
    private fun getSystemProperties(): Map<String, Any?> {
        return mapOf(
            "device_id" to deviceId,
            "device_model" to Build.MODEL,
            "device_brand" to Build.BRAND,
            "os_version" to Build.VERSION.RELEASE,
            "sdk_version" to Build.VERSION.SDK_INT,
            "app_version" to appVersion,
            "app_version_code" to appVersionCode,
            "channel" to channel,
            "platform" to "android"
        )
    }

    /**
     * 设置通用属性
     */
    fun setCommonProperty(key: String, value: Any?) {
        // A null value is kept as an entry, not treated as a removal. Use removeCommonProperty to
        // drop a key.
        commonProperties[key] = value
    }

    /**
     * 移除通用属性
     */
    fun removeCommonProperty(key: String) {
        commonProperties.remove(key)
    }

    /**
     * 清除所有通用属性
     */
    fun clearCommonProperties() {
        commonProperties.clear()
    }

    /**
     * 设置上传 URL
     */
    fun setUploadUrl(url: String): TrackerConfig {
        // The cache is set first, so the getter sees the new value at once. apply() writes to disk
        // asynchronously.
        _uploadUrl = url
        prefs.edit().putString(KEY_UPLOAD_URL, url).apply()
        return this
    }

    /**
     * 设置网络请求超时时间
     */
    fun setTimeouts(
        connectTimeout: Long = DEFAULT_CONNECT_TIMEOUT,
        readTimeout: Long = DEFAULT_READ_TIMEOUT,
        writeTimeout: Long = DEFAULT_WRITE_TIMEOUT
    ): TrackerConfig {
        this.connectTimeout = connectTimeout
        this.readTimeout = readTimeout
        this.writeTimeout = writeTimeout
        return this
    }

    /**
     * 设置自定义请求头
     */
    fun setCustomHeaders(headers: Map<String, String>): TrackerConfig {
        customHeaders = headers
        return this
    }

    /**
     * 添加单个自定义请求头
     */
    fun addCustomHeader(key: String, value: String): TrackerConfig {
        // Builds a new map instead of mutating, so the previous map object is left unchanged. A
        // repeated key takes the new value.
        customHeaders = customHeaders + (key to value)
        return this
    }

    /**
     * 设置上传配置
     */
    fun setTenementAndReportKey(tenementId: String, reportKey: String): TrackerConfig {
        // 写入普通存储（report key 只存加密存储，普通存储里旧的明文值一并删除）
        prefs.edit()
            .putString(KEY_TENEMENT_ID, tenementId)
            .remove(KEY_REPORT_KEY)
            .apply()
        // 同时更新内存缓存
        setTenementId(tenementId)
        setReportKey(reportKey)
        // Both values go to the encrypted store. The cache set just above serves reads in this
        // process, and after a restart the getters read them back from this store.
        encryptedPrefs?.edit()?.putString(KEY_TENEMENT_ID, tenementId)
            ?.putString(KEY_REPORT_KEY, reportKey)?.apply()
        return this
    }

    /**
     * 设置组件ID
     */
    fun setComponentId(componentId: String): TrackerConfig {
        // Like the report key and unlike the tenement id, this value is written only to encrypted
        // storage.
        _componentId = componentId
        // The cache is set before the asynchronous write, so a read right after this call already
        // returns the new id.
        encryptedPrefs?.edit()?.putString(KEY_COMPONENT_ID, componentId)?.apply()
        return this
    }

    /**
     * 设置批量大小
     */
    fun setBatchSize(size: Int): TrackerConfig {
        // Clamped to 1..200: 0 becomes 1 and 500 becomes 200.
        batchSize = size.coerceIn(1, 200)
        return this
    }

    /**
     * 设置上传间隔
     */
    fun setUploadInterval(minutes: Long): TrackerConfig {
        // Clamped to 5..60 minutes: 2 becomes 5 and 90 becomes 60.
        uploadIntervalMinutes = minutes.coerceIn(5, 60)
        return this
    }

    /**
     * 设置应用信息
     */
    fun setAppInfo(version: String, versionCode: Int, channel: String = "default"): TrackerConfig {
        this.appVersion = version
        this.appVersionCode = versionCode
        this.channel = channel
        return this
    }

    /**
     * 启用/禁用 Tracker
     */
    fun setEnabled(enabled: Boolean): TrackerConfig {
        isEnabled = enabled
        return this
    }

    /**
     * 设置调试模式
     */
    fun setDebugMode(debug: Boolean): TrackerConfig {
        this.isDebugMode = debug
        return this
    }

    /**
     * 获取或创建设备唯一标识
     */
    private fun getOrCreateDeviceId(): String {
        val key = "device_id"
        // Once written, the stored id is reused on every later start. An empty stored string
        // counts as absent and a new id is produced.
        val existingId = prefs.getString(key, null)
        if (!existingId.isNullOrEmpty()) {
            return existingId
        }
        var newId: String?
        try {
            // Any exception while reading the system id is caught and treated like a missing id,
            // which leads to a random UUID below.
            newId = Settings.Secure.getString(
                appContext.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        } catch (e: Exception) {
            newId = null
        }
        // 无效的 ANDROID_ID 时生成随机 UUID
        if (newId.isNullOrEmpty() || newId == "9774d56d682e549c") {
            newId = UUID.randomUUID().toString()
        }
        // apply() saves asynchronously. The value is returned at once, and the lazy deviceId
        // property caches it for this instance.
        prefs.edit().putString(key, newId).apply()
        return newId
    }

    /**
     * Builder 模式创建配置
     */
    class Builder(private val context: Context) {
        /**
         * Wraps the shared singleton, not a fresh config. Each call changes that instance
         * immediately, and two builders edit the same object.
         */
        private val config = getInstance(context)

        fun uploadUrl(url: String): Builder {
            config.setUploadUrl(url)
            return this
        }

        fun timeouts(connect: Long, read: Long, write: Long): Builder {
            config.setTimeouts(connect, read, write)
            return this
        }

        fun batchSize(size: Int): Builder {
            config.setBatchSize(size)
            return this
        }

        fun uploadInterval(minutes: Long): Builder {
            config.setUploadInterval(minutes)
            return this
        }

        fun appInfo(version: String, versionCode: Int, channel: String = "default"): Builder {
            config.setAppInfo(version, versionCode, channel)
            return this
        }

        fun enabled(enabled: Boolean): Builder {
            config.setEnabled(enabled)
            return this
        }

        fun debugMode(debug: Boolean): Builder {
            config.setDebugMode(debug)
            return this
        }

        fun customHeaders(headers: Map<String, String>): Builder {
            config.setCustomHeaders(headers)
            return this
        }

        fun tenementAndReportKey(tenementId: String, reportKey: String): Builder {
            config.setTenementAndReportKey(tenementId, reportKey)
            return this
        }

        fun componentId(componentId: String): Builder {
            config.setComponentId(componentId)
            return this
        }

        fun commonProperty(key: String, value: Any?): Builder {
            config.setCommonProperty(key, value)
            return this
        }

        /**
         * Returns the shared instance. Nothing is validated or committed here, because every
         * setting was already applied by the calls above.
         */
        fun build(): TrackerConfig {
            return config
        }
    }
}

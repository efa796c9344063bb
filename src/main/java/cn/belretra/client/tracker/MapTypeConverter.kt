/*
 * Room converter that stores a Map<String, Any> column as Gson JSON text and turns that text back
 * into a map.
 */
package cn.belretra.client.tracker

import androidx.room.TypeConverter
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

/**
 * event_data 列的类型转换：Map<String, Any> <-> JSON 字符串
 * 经 Gson 往返后，整数读回为 Long，小数读回为 Double。
 */
class MapTypeConverter {

    /**
     * Without this policy Gson reads every number inside a Map<String, Any> as Double, so 3 would
     * come back as 3.0.
     */
    private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    private val mapType = object : TypeToken<Map<String, Any>>() {}.type

    @TypeConverter
    fun fromMap(map: Map<String, Any>): String {
        return gson.toJson(map)
    }

    @TypeConverter
    fun toMap(json: String): Map<String, Any> {
        // fromJson gives null for empty or "null" text; that case becomes an empty map.
        return gson.fromJson<Map<String, Any>>(json, mapType) ?: emptyMap()
    }
}

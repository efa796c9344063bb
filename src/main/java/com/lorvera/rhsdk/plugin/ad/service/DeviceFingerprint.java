/*
 * Plain holder for one device snapshot, filled by DeviceFingerprintUtil.collect and copied field
 * by field into JSON by NonceUtil.wrapFinger.
 */
package com.lorvera.rhsdk.plugin.ad.service;

public class DeviceFingerprint {
    public String device_id;       // 设备唯一ID
    public String ip;              // 本机IP
    public String platform;        // 平台：iOS/Android/PC等
    public String app_version;     // App版本号
    public String os_version;      // 操作系统版本
    public String screen_size;     // 屏幕分辨率
    public String timezone;        // 时区
    public long timestamp;         // 时间戳（毫秒）
}

/*
 * Builds a DeviceFingerprint from device and app details, most of them read through PhoneInfoUtil,
 * plus the build release, the default time zone and the current time.
 */
package com.lorvera.rhsdk.plugin.ad.service;

import android.content.Context;
import android.os.Build;

import com.lorvera.rhsdk.utils.phone.PhoneInfoUtil;

import java.util.TimeZone;

public class DeviceFingerprintUtil {

    /**
     * Android设备指纹采集
     */
    public static DeviceFingerprint collect(Context context) {
        DeviceFingerprint fp = new DeviceFingerprint();
        fp.device_id = getDeviceId(context);
        fp.ip = getLocalIp();
        fp.platform = "Android";
        fp.app_version = getAppVersion(context);
        fp.os_version = Build.VERSION.RELEASE;
        fp.screen_size = getScreenSize(context);
        fp.timezone = TimeZone.getDefault().getID();
        // Taken on each call, so every start request carries a fresh capture time in epoch
        // milliseconds.
        fp.timestamp = System.currentTimeMillis();
        return fp;
    }

    /**
     * Each helper passes PhoneInfoUtil's value through unchanged, so a null there becomes a null
     * field in the fingerprint.
     */
    private static String getDeviceId(Context context) {
        return PhoneInfoUtil.getIMEI(context);
    }

    private static String getLocalIp() {
        return PhoneInfoUtil.getNetIp();
    }

    private static String getAppVersion(Context context) {
        return PhoneInfoUtil.getVersionName(context);
    }

    private static String getScreenSize(Context context) {
        return PhoneInfoUtil.getScreenSize(context);
    }
}

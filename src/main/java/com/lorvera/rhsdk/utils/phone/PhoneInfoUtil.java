/*
 * Collects device facts: the Android ID, the wlan0 MAC, a local IPv4 address, the package name,
 * model, screen pixels and app version name. Each reader that touches the system catches its own
 * exceptions and falls back to "", so one failure does not affect the others. The context is not
 * null-checked in the try-based readers; a null there throws inside the try and also ends in "".
 */
package com.lorvera.rhsdk.utils.phone;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息; every value is "" rather than null when unknown, since they go into request headers.
 */
public class PhoneInfoUtil {

    /**
     * 设备 id (ANDROID_ID)
     */
    public static String getIMEI(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MAC of wlan0; apps no longer see it on recent systems, so usually "".
     */
    public static String getMAC(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if ("wlan0".equalsIgnoreCase(nif.getName()) && nif.getHardwareAddress() != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : nif.getHardwareAddress()) {
                        // %02X prints a byte as two uppercase hex digits, negative bytes included,
                        // e.g. bytes 0x0A and 0xFF give "0A:FF:", and the trailing colon is
                        // trimmed next.
                        sb.append(String.format("%02X:", b));
                    }
                    // An empty hardware address leaves sb empty, and this guard keeps deleteCharAt
                    // from being called with -1.
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    return sb.toString();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * 本机 IPv4 (first non-loopback interface address)
     */
    public static String getNetIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // A four-byte address means IPv4, so IPv6 and loopback addresses are skipped;
                    // when there are several candidates, interface order decides which one is
                    // returned.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getPhoneModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * 屏幕尺寸 "宽x高" in pixels
     */
    public static String getScreenSize(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Pixel size in the current configuration, width first, e.g. 1080x2340 for a portrait
            // screen.
            return dm.widthPixels + "x" + dm.heightPixels;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package data; versionName may be null, hence the check.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}

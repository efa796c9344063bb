/*
 * Resolves the app's distribution channel once and caches it in a volatile field until clearCache
 * is called. The first lookup reads the signing-block channel map from the installed APK through
 * ChannelReader. If that map has no non-empty "channel" entry, the lookup falls back to a manifest
 * meta-data string, and the source label records which path supplied the value. The public getters
 * all share that single cached Result.
 */
package com.selrodor.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SelroDor {
    private static final String DEFAULT_CHANNEL_META = "com.selrodor.DEFAULT_CHANNEL";
    private static volatile Result cached;

    private SelroDor() {
    }

    public static String getChannel(Context context) {
        return getResult(context).channel;
    }

    public static Map<String, String> getChannelInfo(Context context) {
        return getResult(context).values;
    }

    public static Map<String, String> getReportFields(Context context) {
        Result result = getResult(context);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("distribution_channel", result.channel);
        fields.put("channel_source", result.source);
        for (Map.Entry<String, String> entry : result.values.entrySet()) {
            // The reserved keys are skipped so that signing-block data cannot overwrite the
            // channel and source entries that were placed first.
            if (!"channel".equals(entry.getKey()) && !"distribution_channel".equals(entry.getKey()) && !"channel_source".equals(entry.getKey())) {
                fields.put(entry.getKey(), entry.getValue());
            }
        }
        return Collections.unmodifiableMap(fields);
    }

    public static void clearCache() {
        cached = null;
    }

    private static Result getResult(Context context) {
        Result result = cached;
        if (result != null) {
            return result;
        }
        // Double-checked locking: the second read inside the lock stops two racing callers from
        // both reading the APK.
        synchronized (SelroDor.class) {
            result = cached;
            if (result != null) {
                return result;
            }
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                context = appContext;
            }
            Map<String, String> values = ChannelReader.read(context.getApplicationInfo().sourceDir);
            String channel = values.get("channel");
            String source = "signing_block";
            // On fallback the signing-block extras are discarded, so values holds at most the
            // manifest channel; when there is no manifest value either, channel is empty and
            // source is "missing".
            if (channel == null || channel.length() == 0) {
                channel = readManifestDefault(context);
                source = channel.length() != 0 ? "manifest_default" : "missing";
                values = new LinkedHashMap<String, String>();
                if (channel.length() > 0) {
                    values.put("channel", channel);
                }
            }
            result = new Result(channel, source, values);
            cached = result;
            return result;
        }
    }

    private static String readManifestDefault(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                return "";
            }
            String channel = metaData.getString(DEFAULT_CHANNEL_META);
            return channel == null ? "" : channel;
        } catch (Exception ignored) {
            return "";
        }
    }

    private static final class Result {
        final String channel;
        final String source;
        final Map<String, String> values;

        Result(String channel, String source, Map<String, String> values) {
            this.channel = channel;
            this.source = source;
            // Values are copied and then wrapped, so callers of getChannelInfo cannot change the
            // cached map.
            this.values = Collections.unmodifiableMap(new LinkedHashMap<String, String>(values));
        }
    }
}

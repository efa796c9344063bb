/*
 * Describes one ad platform as a fluent builder whose setters return this, so a whole config can
 * be built in one chain, and AdServiceFactory files it by platformId. Each position id maps to a
 * ChannelId that pairs the network's channel string with an ad type, and that type picks which
 * registered worker serves the position.
 */
package com.zentelio.miniworld.ad;

import com.zentelio.miniworld.ad.internal.AdActionWorker;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad platform: its app id, the plugin class that serves it and the ad channel of each position.
 */
public class AdConfig {
    private String appId;
    private int platformId;
    private String serviceClassName;
    private final Map<Integer, ChannelId> channels = new HashMap<>();

    public AdConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public AdConfig setPlatformId(int platformId) {
        this.platformId = platformId;
        return this;
    }

    public AdConfig setServiceClassName(String serviceClassName) {
        this.serviceClassName = serviceClassName;
        return this;
    }

    /**
     * A later call for the same position replaces the earlier channel.
     */
    public AdConfig setChannel(int positionId, ChannelId channelId) {
        channels.put(positionId, channelId);
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public String getServiceClassName() {
        return serviceClassName;
    }

    /**
     * The channel of a position, or null if none was set.
     */
    public ChannelId getChannel(int positionId) {
        return channels.get(positionId);
    }

    /**
     * Immutable pair of channel string and ad type; the factory builds its worker key from the
     * type's enum name.
     */
    public static class ChannelId {
        private final String channelId;
        private final AdActionWorker.IAdType type;

        public ChannelId(String channelId, AdActionWorker.IAdType type) {
            this.channelId = channelId;
            this.type = type;
        }

        public String getChannelId() {
            return channelId;
        }

        public AdActionWorker.IAdType getType() {
            return type;
        }
    }
}

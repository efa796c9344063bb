/*
 * Gson-mapped result of starting an ad play: a play ID string plus an integer risk level and risk
 * score, each read from a snake_case JSON key, with getters, setters and a toString.
 */
package com.lorvera.rhsdk.plugin.ad.service.model;

import com.google.gson.annotations.SerializedName;

public class AdStartResult {
    @SerializedName("play_id")
    private String play_id; // 广告播放ID
    @SerializedName("risk_level")
    private int risk_level; // 风险等级
    @SerializedName("risk_score")
    private int risk_score; // 风险点数

    public String getPlay_id() {
        return play_id;
    }

    public void setPlay_id(String play_id) {
        this.play_id = play_id;
    }

    public int getRisk_level() {
        return risk_level;
    }

    public void setRisk_level(int risk_level) {
        this.risk_level = risk_level;
    }

    public int getRisk_score() {
        return risk_score;
    }

    public void setRisk_score(int risk_score) {
        this.risk_score = risk_score;
    }

    @Override
    public String toString() {
        return "AdStartResult{" +
                "play_id='" + play_id + '\'' +
                ", risk_level=" + risk_level +
                ", risk_score=" + risk_score +
                '}';
    }
}

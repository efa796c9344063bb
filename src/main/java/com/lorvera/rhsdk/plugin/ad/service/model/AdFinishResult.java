/*
 * Gson-mapped result of finishing an ad play. It holds the play ID, the verification outcome and
 * the attribution callback outcome, all as strings. Each field is bound by @SerializedName to a
 * snake_case JSON key of the same name, and the class offers plain getters, setters and a toString
 * for logging.
 */
package com.lorvera.rhsdk.plugin.ad.service.model;

import com.google.gson.annotations.SerializedName;

public class AdFinishResult {
    @SerializedName("play_id")
    private String play_id; // 广告播放ID
    @SerializedName("verification_status")
    private String verification_status;// 兑现结果
    @SerializedName("tobid_callback_status")
    private String tobid_callback_status; //归因结果

    public String getPlay_id() {
        return play_id;
    }

    public void setPlay_id(String play_id) {
        this.play_id = play_id;
    }

    public String getVerification_status() {
        return verification_status;
    }

    public void setVerification_status(String verification_status) {
        this.verification_status = verification_status;
    }

    public String getTobid_callback_status() {
        return tobid_callback_status;
    }

    public void setTobid_callback_status(String tobid_callback_status) {
        this.tobid_callback_status = tobid_callback_status;
    }

    @Override
    public String toString() {
        // String fields are printed inside quotes, so a null field shows as 'null' within them
        // rather than being left out.
        return "AdFinishResult{" +
                "play_id='" + play_id + '\'' +
                ", verification_status='" + verification_status + '\'' +
                ", tobid_callback_status='" + tobid_callback_status + '\'' +
                '}';
    }
}

/*
 * Gson model of a push server reply: a raw data string plus a meta object holding a success flag,
 * a code and a message. Fields are read-only through getters.
 */
package cn.belretra.overseas.core.fcm;

import com.google.gson.annotations.SerializedName;

public class PushResponse {

    @SerializedName("data")
    private String data;

    @SerializedName("meta")
    private MetaData meta;

    public MetaData getMeta() {
        return meta;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PushResponse{" +
                "meta=" + meta +
                ", data='" + data + '\'' +
                '}';
    }

    /**
     * JSON keys that are absent leave the Java defaults in place: false, 0 and null.
     */
    public static class MetaData {
        @SerializedName("success")
        private boolean success;

        @SerializedName("code")
        private int code;

        @SerializedName("msg")
        private String msg;

        public boolean isSuccess() {
            return success;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        @Override
        public String toString() {
            return "MetaData{" +
                    "success=" + success +
                    ", code=" + code +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }
}

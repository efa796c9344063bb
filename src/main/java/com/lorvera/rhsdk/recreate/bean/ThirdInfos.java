/*
 * Gson-mapped reply listing third-party accounts. The outer object wraps the thirdInfos JSON
 * array, and each nested ThirdInfo holds a channel ID, a tenement ID, an account number and a
 * third-party user ID. MiniUserTaskClient.queryThirdUserList receives it wrapped in a
 * MiniResponse.
 */
package com.lorvera.rhsdk.recreate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThirdInfos {
    @SerializedName("thirdInfos")
    private List<ThirdInfo> thirdInfos;

    public List<ThirdInfo> getThirdInfos() {
        return thirdInfos;
    }

    public void setThirdInfos(List<ThirdInfo> thirdInfos) {
        this.thirdInfos = thirdInfos;
    }

    @Override
    public String toString() {
        // Relies on the list's own toString, which calls each ThirdInfo's toString in turn.
        return "ThirdInfos{" +
                "thirdInfos=" + thirdInfos +
                '}';
    }

    /**
     * Declared static so Gson can instantiate it without an enclosing ThirdInfos instance.
     */
    public static class ThirdInfo {
        @SerializedName("thirdChannelId")
        private int thirdChannelId;//	int	第三方渠道
        @SerializedName("tenementId")
        private int tenementId;//	int	商户ID
        @SerializedName("accountNum")
        private String accountNum; //		账户ID
        @SerializedName("thirdUserId")
        private String thirdUserId; //	string	第三方账号ID


        public int getThirdChannelId() {
            return thirdChannelId;
        }

        public void setThirdChannelId(int thirdChannelId) {
            this.thirdChannelId = thirdChannelId;
        }

        public int getTenementId() {
            return tenementId;
        }

        public void setTenementId(int tenementId) {
            this.tenementId = tenementId;
        }

        public String getAccountNum() {
            return accountNum;
        }

        public void setAccountNum(String accountNum) {
            this.accountNum = accountNum;
        }

        public String getThirdUserId() {
            return thirdUserId;
        }

        public void setThirdUserId(String thirdUserId) {
            this.thirdUserId = thirdUserId;
        }

        @Override
        public String toString() {
            return "ThirdInfos{" +
                    "thirdChannelId=" + thirdChannelId +
                    ", tenementId=" + tenementId +
                    ", accountNum='" + accountNum + '\'' +
                    ", thirdUserId='" + thirdUserId + '\'' +
                    '}';
        }
    }
}

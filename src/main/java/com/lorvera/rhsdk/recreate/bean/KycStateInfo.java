/*
 * Gson-mapped KYC status reply: an account number string and an integer status, bound to the
 * accountNum and status JSON keys.
 */
package com.lorvera.rhsdk.recreate.bean;

import com.google.gson.annotations.SerializedName;

public class KycStateInfo {
    @SerializedName("accountNum")
    private String accountNum; // 帐号
    @SerializedName("status")
    private int status;

    public String getAccountNum() {
        return accountNum;
    }

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "KycStateInfo{" +
                "accountNum='" + accountNum + '\'' +
                ", status=" + status +
                '}';
    }
}

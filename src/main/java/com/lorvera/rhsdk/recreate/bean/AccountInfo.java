/*
 * Read-only holder of the account fields returned by the token lookup; it has no setters, so only
 * deserialization fills it. Fields absent from the answer stay null.
 */
package com.lorvera.rhsdk.recreate.bean;

/**
 * 账号信息 (data of queryAccountInfoByToken)
 */
public class AccountInfo {
    private String phone;
    private String securePhone;
    private String username;
    /**
     * 三方授权信息, a JSON text holding "category"
     */
    private String thirdUserId;

    public String getPhone() {
        return phone;
    }

    public String getSecurePhone() {
        return securePhone;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the raw JSON text; callers parse it themselves to read category.
     */
    public String getThirdUserId() {
        return thirdUserId;
    }

    @Override
    public String toString() {
        return "AccountInfo{phone='" + phone + "', securePhone='" + securePhone + "', username='" + username
                + "', thirdUserId='" + thirdUserId + "'}";
    }
}

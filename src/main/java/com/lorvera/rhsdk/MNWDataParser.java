/*
 * Turns raw HTTP response bodies from the account server into callbacks on an IMNWEventResponse
 * listener. Each public parser follows the same ladder. An empty body fails with a message. A body
 * that lacks the text "tars_ret" fails with the body appended to a message. Otherwise the body is
 * parsed as JSON: a "tars_ret" of 0 is success, and other values fail with the whole body as the
 * message. Each parser reports failures under its own fixed code (39, 37, 28, 67, 69, 58, or the
 * caller's code in parseCommonResult). JSON errors fall into a catch that reports the exception
 * message under that same code. The login and register parsers also hand the built UToken to
 * MNWSDK before calling the listener.
 */
package com.lorvera.rhsdk;

import android.text.TextUtils;

import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.recreate.util.AppErrorUtil;
import com.lorvera.rhsdk.utils.ResourceHelper;
import com.lorvera.rhsdk.verify.AccountBindInfo;
import com.lorvera.rhsdk.verify.URealNameInfo;
import com.lorvera.rhsdk.verify.UToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods and no fields, so no state carries over between responses.
 */
public class MNWDataParser {

    /**
     * 解析登录返回数据
     */
    public static void parseLoginResponse(String type, String value, IMNWEventResponse<UToken> listener) {
        try {
            // With a null listener nothing is parsed and no callback fires.
            if (listener != null) {
                // TextUtils.isEmpty is true for both null and "", so either fails here without
                // touching JSON.
                if (TextUtils.isEmpty(value)) {
                    listener.onFailed(39, "登录请求异常，请联系客服反馈问题");

                } else if (value.contains("tars_ret")) {
                    UToken uToken = new UToken();
                    // The "tars_ret" test above is a plain substring check. A body such as an HTML
                    // error page skips parsing and reaches the prefixed failure further down. A
                    // body that mentions the text but is not JSON throws here and lands in the
                    // catch.
                    JSONObject jsonObject = new JSONObject(value);
                    // optInt gives 0 when "tars_ret" is absent or not numeric, which is the same
                    // value the next branch treats as success.
                    int code = jsonObject.optInt("tars_ret");
                    MNWLogger.getInstance().d("OWNLogin --> http请求响应code : " + code);
                    if (code == 0) {
                        String data = jsonObject.optString("data");
                        // optString returns "" when "data" is missing, and new JSONObject("")
                        // throws. So a success code without a data object still ends in the catch
                        // as failure 39.
                        JSONObject json = new JSONObject(data);
                        String unifiedToken = json.optString("unifiedToken");
                        String userId = json.optString("userId");
                        String busiExt = json.optString("busiExt");

                        uToken.setSuc(true);
                        uToken.setUserId(userId);
                        uToken.setUnifiedToken(unifiedToken);
                        // Missing numeric fields become 0 through optInt, so an absent status or
                        // age reads as 0 on the token.
                        uToken.setOpenRealNameAuth(json.optInt("realAuthenticationType"));
                        uToken.setRealNameAuthStatus(json.optInt("identityStatus"));
                        uToken.setAge(json.optInt("age"));

                        // "extension" holds a nested JSON string. fillRegOrLogin reads it and sets
                        // the token's login flag; a missing or unreadable extension leaves the
                        // flag untouched.
                        fillRegOrLogin(uToken, json.optString("extension"));

                        uToken.setBusiExt(busiExt);
                        uToken.setBodyResult(data);
                        // The token goes to MNWSDK before the type-specific extension below is
                        // set. The same object is then passed to the listener.
                        MNWSDK.getInstance().setAuthResult(uToken);
                        // type is dereferenced here, so a null type throws a NullPointerException
                        // that the catch reports as failure 39.
                        if (type.equals("OWN_MIAO_YAN")) {
                            uToken.setExtension(json.optString("phone"));
                        }
                        // For this type the extension becomes a JSON object with keys accountNum
                        // (copied from userId) and pwd (from the data's pwd field). It replaces
                        // anything set earlier.
                        if (type.equals("OWN_QUICK_REG_ACCOUNT")) {
                            String accountNumStr = json.optString("userId");
                            String pwdStr = json.optString("pwd");
                            JSONObject accountJson = new JSONObject();
                            accountJson.put("accountNum", accountNumStr);
                            accountJson.put("pwd", pwdStr);
                            uToken.setExtension(accountJson.toString());
                        }
                        listener.onSucceed(uToken);
                    } else {
                        // A non-zero code forwards the entire raw body as the message, so the
                        // server's own error fields reach the caller unchanged.
                        listener.onFailed(39, value);
                    }
                } else {
                    listener.onFailed(39, "登录请求异常，" + value);
                }
            }
        } catch (Exception e) {
            // Reached by any JSON error above, including an unparseable "data" member; the
            // exception's message is reported under code 39.
            listener.onFailed(39, e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Matches "regOrLogin" case-insensitively. "login" sets the flag true, "reg" sets it false,
     * and any other value keeps the current flag. Parse errors are printed and swallowed, so a bad
     * extension never turns a successful login into a failure.
     */
    private static void fillRegOrLogin(UToken uToken, String value) {
        if (!TextUtils.isEmpty(value)) {

            try {
                JSONObject jsonObject = new JSONObject(value);
                String regOrLogin = jsonObject.optString("regOrLogin");
                if ("login".equalsIgnoreCase(regOrLogin)) {
                    uToken.setLogin(true);
                } else if ("reg".equalsIgnoreCase(regOrLogin)) {
                    uToken.setLogin(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析注册返回数据
     */
    public static void parseRegisterResponse(String value, IMNWEventResponse<UToken> listener) {
        try {
            if (listener != null) {
                if (TextUtils.isEmpty(value)) {
                    // Same ladder as login but under code 37, with no log line, no extension
                    // handling and no type switch.
                    listener.onFailed(37, "登录请求异常，请联系客服反馈问题");

                } else if (value.contains("tars_ret")) {
                    UToken uToken = new UToken();
                    JSONObject jsonObject = new JSONObject(value);
                    int code = jsonObject.optInt("tars_ret");

                    if (code == 0) {
                        String data = jsonObject.optString("data");
                        JSONObject json = new JSONObject(data);
                        String unifiedToken = json.optString("unifiedToken");
                        String userId = json.optString("userId");
                        String busiExt = json.optString("busiExt");
                        uToken.setSuc(true);
                        uToken.setUserId(userId);
                        uToken.setUnifiedToken(unifiedToken);
                        uToken.setOpenRealNameAuth(json.optInt("realAuthenticationType"));
                        uToken.setRealNameAuthStatus(json.optInt("identityStatus"));
                        uToken.setAge(json.optInt("age"));

                        uToken.setBusiExt(busiExt);
                        uToken.setBodyResult(data);
                        // Registration always clears the login flag instead of reading
                        // "regOrLogin" as the login parser does.
                        uToken.setLogin(false);
                        MNWSDK.getInstance().setAuthResult(uToken);

                        listener.onSucceed(uToken);
                    } else {
                        listener.onFailed(37, value);
                    }
                } else {
                    listener.onFailed(37, "登录请求异常，" + value);
                }
            }
        } catch (Exception e) {
            listener.onFailed(37, e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Builds a URealNameInfo from the "data" object and reports every failure under code 28.
     */
    public static void parseAuthRealNameResponse(String value, IMNWEventResponse<URealNameInfo> listener) {
        try {
            if (listener != null) {
                if (TextUtils.isEmpty(value)) {
                    listener.onFailed(28, "请求异常，请联系客服反馈问题");

                } else if (value.contains("tars_ret")) {
                    URealNameInfo realNameInfo = new URealNameInfo();
                    JSONObject jsonObject = new JSONObject(value);
                    int code = jsonObject.optInt("tars_ret");

                    if (code == 0) {
                        String data = jsonObject.optString("data");
                        JSONObject json = new JSONObject(data);
                        String userid = json.optString("userId");

                        // optInt and optString fill in 0 and "" for missing age and birthday
                        // fields, so absent values do not throw.
                        int age = json.optInt("age");
                        String birthday = json.optString("birthday");
                        int isRealName = json.optInt("isRealName");
                        int identityStatus = json.optInt("identityStatus");
                        realNameInfo.setUserId(userid);
                        realNameInfo.setAge(age);

                        realNameInfo.setBirthday(birthday);
                        // Only the exact value 1 counts as real-name verified; a missing field (0)
                        // or any other number gives false.
                        if (isRealName == 1) {
                            realNameInfo.setRealname(true);
                        } else {
                            realNameInfo.setRealname(false);
                        }
                        realNameInfo.setRealNameAuthStatus(identityStatus);
                        listener.onSucceed(realNameInfo);
                    } else {
                        listener.onFailed(28, value);
                    }
                } else {
                    listener.onFailed(28, "请求异常，" + value);
                }
            }
        } catch (Exception e) {
            listener.onFailed(28, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 解析找回返回数据
     */
    public static void parseRetrieveResponse(String value, IMNWEventResponse<String> listener) {
        try {
            if (listener != null) {
                if (TextUtils.isEmpty(value)) {
                    listener.onFailed(67, "请求异常，请联系客服反馈问题");
                } else if (value.contains("tars_ret")) {
                    JSONObject jsonObject = new JSONObject(value);
                    int code = jsonObject.optInt("tars_ret");
                    // On success the "data" member is passed back as a raw string with no further
                    // parsing. It is "" when the key is missing, or a JSON text when it holds an
                    // object.
                    if (code == 0) {
                        listener.onSucceed(jsonObject.optString("data"));
                    } else {
                        listener.onFailed(67, value);
                    }
                } else {
                    listener.onFailed(67, "请求异常，" + value);
                }
            }
        } catch (Exception e) {
            listener.onFailed(67, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 解析账号信息返回数据，code 1055 表示 token 失效
     */
    public static void parseAccountInfo(String value, IMNWEventResponse<String> listener) {
        try {
            if (listener != null) {
                if (TextUtils.isEmpty(value)) {
                    listener.onFailed(69, "请求异常，请联系客服反馈问题");
                } else if (value.contains("tars_ret")) {
                    JSONObject jsonObject = new JSONObject(value);
                    int code = jsonObject.optInt("tars_ret");
                    if (code == 0) {
                        listener.onSucceed(jsonObject.optString("data"));
                    } else if(code==AppErrorUtil.AppError.TOKEN_INVALID.getCode()){
                        listener.onFailed(AppErrorUtil.AppError.TOKEN_INVALID.getCode(),AppErrorUtil.AppError.TOKEN_INVALID.getMessage());
                    }else{
                        listener.onFailed(69, value);
                    }
                } else {
                    listener.onFailed(69, "请求异常，" + value);
                }
            }
        } catch (Exception e) {
            listener.onFailed(69, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reports bind queries under code 58 and, on success, yields the "value" string from inside
     * the data object, or "" when that key is absent.
     */
    public static void parseAccountBindResponse(String value, IMNWEventResponse<String> listener) {
        try {
            if (listener != null) {
                if (TextUtils.isEmpty(value)) {
                    listener.onFailed(58, "请求异常，请联系客服反馈问题");
                } else if (value.contains("tars_ret")) {
                    try {
                        // "data" is parsed only after the code shows success, so a failure body
                        // without an object in "data", for example {"tars_ret":5}, is reported
                        // as it is.
                        JSONObject jsonObject = new JSONObject(value);
                        int code = jsonObject.optInt("tars_ret");
                        String data = jsonObject.optString("data");

                        if (code == 0) {
                            JSONObject json = new JSONObject(data);
                            listener.onSucceed(json.optString("value"));
                        } else {
                            listener.onFailed(58, value);
                        }
                    } catch (Exception e) {
                        // Parse errors get a prefix from the resource string
                        // "toast_query_bind_error_catch_in", looked up through the SDK context.
                        // The other parsers report the bare exception message instead. Anything
                        // thrown while building this message reaches the outer catch.
                        listener.onFailed(58, ResourceHelper.getString(MNWSDK.getInstance().getContext(), "toast_query_bind_error_catch_in") + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    listener.onFailed(58, "请求异常，" + value);
                }
            }
        } catch (Exception e) {
            listener.onFailed(58, e.getMessage());
            e.printStackTrace();
        }
    }

    /*解析账号绑定信息返回数据*/
    public static void parseAccountBindInfo(String value, IMNWEventResponse<AccountBindInfo> listener) {
        try {
            if (listener != null) {
                if (TextUtils.isEmpty(value)) {
                    // Unlike the sibling parsers, this one uses English failure messages, while
                    // sharing code 58 with parseAccountBindResponse.
                    listener.onFailed(58, "server response data is empty");
                } else if (value.contains("tars_ret")) {
                    JSONObject jsonObject = new JSONObject(value);
                    int code = jsonObject.optInt("tars_ret");
                    if (code == 0) {
                        String data = jsonObject.optString("data");
                        // Turning the data string into fields is left to
                        // AccountBindInfo.parseData; any exception it throws is caught below as
                        // failure 58.
                        AccountBindInfo accountBindInfo = AccountBindInfo.parseData(data);
                        listener.onSucceed(accountBindInfo);
                    } else {
                        listener.onFailed(58, value);
                    }
                } else {
                    listener.onFailed(58, "server response data error:" + value);
                }
            }
        } catch (Exception e) {
            listener.onFailed(58, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only success or failure matters here. Success passes "" and discards any data, and every
     * failure path uses the caller-chosen errorCode.
     */
    public static void parseCommonResult(String value, int errorCode, IMNWEventResponse<String> listener) {
        try {
            if (listener != null) {
                if (TextUtils.isEmpty(value)) {
                    listener.onFailed(errorCode, "server return empty result");
                } else if (value.contains("tars_ret")) {
                    JSONObject jsonObject = new JSONObject(value);
                    int code = jsonObject.optInt("tars_ret");
                    if (code == 0) {
                        listener.onSucceed("");
                    } else {
                        listener.onFailed(errorCode, value);
                    }
                } else {
                    listener.onFailed(errorCode, "请求异常，" + value);
                }
            }
        } catch (Exception e) {
            listener.onFailed(errorCode, e.getMessage());
            e.printStackTrace();
        }
    }
}

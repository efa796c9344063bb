/*
 * Turns a server response string or a numeric return code into a message for the user. parseRet
 * reads the integer "tars_ret" field from JSON text. parseErrMsg passes that code to
 * getErrorMessage, which looks it up in the AppError enum. The enum's lookup table is built once,
 * when the enum class loads. Any code not in the table resolves to UNKNOWN, so callers get that
 * constant's message instead of null.
 */
package com.lorvera.rhsdk.recreate.util;

import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  app 错误码提示
 */

public class AppErrorUtil {


    /**
     * fromCode never returns null, so an unlisted code such as 9999 yields the UNKNOWN message
     * instead of throwing.
     */
    public static String getErrorMessage(int retCode){
        return AppError.fromCode(retCode).getMessage();
    }


    /**
     * When parsing fails or the field is absent, parseRet gives -1 and the original text comes
     * back unchanged, so plain error text passes through. For example, {"tars_ret":1024} gives the
     * LOGIN_ERROR message, while "timeout" is returned as "timeout". A response that explicitly
     * carries -1 is also returned raw rather than mapped to UNKNOWN.
     */
    public static String parseErrMsg(String data){
        int retCode = parseRet(data);
        if (retCode == -1){
            return data;
        }
        return getErrorMessage(retCode);
    }


    /**
     * Returns -1 in two cases. One is text that is not a JSON object: the JSONException is caught
     * and its stack trace printed. The other is a JSON object with no "tars_ret" value that optInt
     * can read as a number.
     */
    public static int parseRet(String data) {
        int retCode = -1;
        try {
            JSONObject jsonObject = new JSONObject(data);
            retCode = jsonObject.optInt("tars_ret", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retCode;
    }

    /**
     * Each constant pairs a return code with its display message. fromCode matches on the code,
     * not the declaration order, and the lookup table keeps one constant per code, so codes must
     * stay unique.
     */
    public enum AppError {
        SUCCESS(0, "操作成功"),
        BUSINESS_ERROR(1000,"业务异常"),
        INVALID_FORMAT(1012,"非法数据格式"),
        INVALID_SIGNATURE(1014,"非法签名"),
        MISSING_REQUIRED_ARGUMENTS(1018,"缺少必选参数"),
        INVALID_ARGUMENTS(1019,"非法的参数"),
        PARAMETER_ERROR(1021,"参数错误"),
        DATA_NOT_EXIST(1023,"请求无数据"),
        LOGIN_ERROR(1024,"登入失败，请检查用户或密码"),
        SYSTEM_BUSY(1028,"系统繁忙,请稍后再试"),
        ACCOUNT_FREEZED(1029,"该账号已被封号"),
        ACCOUNT_EXIST(1030,"账号已存在"),
        ACCOUNT_NOT_EXIST(1031,"账号不存在"),
        VERIFY_CODE_ERROR(1032,"无效验证码"),
        BIND_PHONE_EXIST(1033,"账号已绑定过手机号,请先解绑!"),
        BIND_EMAIL_EXIST(1034,"账号已绑定过邮箱号,请先解绑!"),
        IS_PHONE_ACCOUNT(1035,"手机类账号不允许解绑手机号"),
        IS_EMAIL_ACCOUNT(1036,"邮箱类账号不允许解绑邮箱号"),
        VCODE_SEND_FAIL(1037,"发送验证码失败"),
        PHONE_IS_BIND_LIMIT(1038,"该手机号绑定已达上限"),
        EMAIL_IS_BIND_LIMIT(1039,"该邮箱绑定已达上限"),
        PHONE_IS_UNBIND(1040,"该手机未被账号绑定"),
        EMAIL_IS_UNBIND(1041,"该邮箱未被账号绑定"),
        ACCOUNT_NOT_BIND_PHONE(1042,"该账号未绑定手机号"),
        ACCOUNT_NOT_BIND_EMAIL(1043,"该账号未绑定邮箱"),
        ACCOUNT_OR_PWD_ERROR(1044,"账号或密码错误"),
        PHONE_OR_CODE_ERROR(1045,"手机号或验证码错误"),
        PWD_RULE_ERROR(1046,"密码不符合规则"),
        ACCOUNT_LENGTH_ERROR(1047,"账号长度不符合规则"),
        ACCOUNT_RULE_ERROR(1048,"账号不符合规则"),
        PHONE_AREA_CODE_ERROR(1049,"手机国际区号错误"),
        EMAIL_OR_CODE_ERROR(1050,"邮箱号或验证码错误"),
        INVALID_MERGE_CHANNEL(1051,"无效渠道号"),
        THIRD_CHANNEL_FAIL(1052,"第三方渠道失败"),
        PWD_NULL(1053,"尚未设置密码，请先使用重置密码功能设置密码!"),
        THIRD_BIND_FAIL(1054,"绑定失败，该第三方账号已被绑定!"),
        TOKEN_INVALID(1055,"TOKEN无效或已失效!"),
        VCODE_SEND_LIMIT(1056,"短信验证码发送已达上限"),
        ACCOUNT_NOT_QUICK(1057,"账号非快速注册用户"),
        ACCOUNT_NOT_FIRST(1058,"账号非首次设置密码"),
        IMEI_AUTH_FAIL(1059, "设备号不存在或非注册设备"),
        BUSI_AUTH_FAIL(1060, "业务方鉴权失败，请稍后重试"),
        REAL_INFO_VERIFYING(1070, "等待实名验证结果返回"),
        REAL_INFO_VERIFY_FAIL(1071, "实名验证失败"),
        PHONE_IS_BIND(1072, "手机号已被绑定"),
        EMAIL_IS_BIND(1073, "邮箱号已被绑定"),
        IP_REG_TIMES_LIMIT(1074, "同IP下注册账号数达到上限"),
        REG_TIMES_LIMIT(1075, "同设备下注册账号数达到上限"),
        BIND_LOGIN_PHONE_UNIQUE(1077, "该手机号已绑定账号，请重新输入"),
        CHANGE_LOGIN_PHONE_LIMIT(1078, "登录手机每年可换绑次数已用完"),
        MIG_MISS_CONDITION(1079, "该账号不符合迁移条件"),
        PWD_ERR_TIMES_LIMIT(1080, "五分钟内密码连续错误多次禁止登录，请稍后再试"),
        RESTRICT_LOGIN(1081, "因账号风险限制注册或登录"),
        CAPTCHA_PARAM_MISSING(1082, "缺少人机校验参数"),
        NO_TEST_QUALIFICATION(1084, "不具备测试资格"),
        MOBILE_INCORRECT(1085, "输入的手机号不正确"),
        VERIFY_REACH_LIMIT(1086, "验证次数达到上限"),
        AGGREGATION_SERVER_1087(1087, "绑定失败，该账号已绑定同类型第三方账号"),
        AGGREGATION_SERVER_1088(1088, "因账号安全原因,注销失败"),
        AGGREGATION_SERVER_1089(1089, "您今日提交次数已用完，请明天再试"),
        AGGREGATION_SERVER_1090(1090, "身份证不匹配"),
        AGGREGATION_SERVER_1091(1091, "该账号未绑定身份证"),
        AGGREGATION_SERVER_1092(1092, "系统配置缺失或未生效"),
        AGGREGATION_SERVER_1093(1093, "该登录方式已关闭或已下线"),
        AGGREGATION_SERVER_1094(1094, "年龄不足12岁，禁止注册"),
        AGGREGATION_SERVER_1095(1095, "12-16岁用户需要填写监护人信息"),
        AGGREGATION_SERVER_1096(1096, "监护人年龄未满18岁"),
        AGGREGATION_SERVER_1097(1097, "手机号不符合越南格式"),
        AGGREGATION_SERVER_1098(1098, "监护人邮箱格式不正确"),
        AGGREGATION_SERVER_1099(1099, "KYC必填字段缺失"),
        AGGREGATION_SERVER_1100(1100, "姓名长度超过限制"),
        AGGREGATION_SERVER_1101(1101, "该租户不支持KYC验证"),
        AGGREGATION_SERVER_1102(1102, "未满18周岁"),
        CREATE_ORDER_2001(2001, "支付订单已存在"),
        CREATE_ORDER_2002(2002, "支付订单不存在"),
        CREATE_ORDER_2003(2003, "当前账号未实名，无法使用充值相关功能"),
        CREATE_ORDER_2004(2004, "根据《国家新闻出版署关于防止未成年人沉迷网络游戏工作的通知》以及《国家新闻出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的要求，未满8周岁的用户不得提供游戏充值服务。"),
        CREATE_ORDER_2005(2005, "根据《国家新闻出版署关于防止未成年人沉迷网络游戏工作的通知》以及《国家新闻出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的要求，8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币每月充值金额累计不得超过200元人民币。"),
        CREATE_ORDER_2006(2006, "根据《国家新闻出版署关于防止未成年人沉迷网络游戏工作的通知》以及《国家新闻出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的要求，8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币每月充值金额累计不得超过200元人民币。"),
        CREATE_ORDER_2007(2007, "根据《国家新闻出版署关于防止未成年人沉迷网络游戏工作的通知》以及《国家新出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的要求，16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币每月充值金额累计不得超过400元人民币。"),
        CREATE_ORDER_2008(2008, "根据《国家新闻出版署关于防止未成年人沉迷网络游戏工作的通知》以及《国家新出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的要求，16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币每月充值金额累计不得超过400元人民币。"),
        CREATE_ORDER_2099(2099, "支付通道参数异常"),
        PLUGIN_LACK(52, "缺少必要插件"),
        WX_NOT_INSTALL(53, ""),
        QQ_NOT_INSTALL(54, ""),
        /**
         * UNKNOWN is the fallback for unmatched codes and also the entry for -1, the value
         * parseRet uses to signal a missing or unreadable code.
         */
        UNKNOWN(-1, "操作失败");

        private final int code;
        private final String message;

        AppError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Filled by the static block below, which runs after all constants exist; SparseArray keys
         * ints without boxing. If two constants ever shared a code, the later put would overwrite
         * the earlier one, and the constant declared later would win.
         */
        private static final SparseArray<AppError> CODE_MAP = new SparseArray<AppError>();
        static {
            for (AppError e : values()) {
                CODE_MAP.put(e.code, e);
            }
        }

        /**
         * SparseArray finds the key by binary search over its sorted keys. A code absent from the
         * table, such as 1026, makes get return null, which is turned into UNKNOWN here.
         */
        public static AppError fromCode(int code) {
            AppError ret= CODE_MAP.get(code);

            if (ret==null){
                return AppError.UNKNOWN;
            }else {
                return ret;
            }
        }

        public String getMessage() {
            return message;
        }

        public int getCode(){
            return code;
        }
    }

}

// Stand-in backend (see BackendServer): the account endpoints (own-account calls of MNWSDK through
// MiniAccountTaskClient, and MniUserService but its authV2 paths, which OverseasRoutes serves). Every call is signed
// (Store.signatureOk); phone codes are printed to the log instead of being sent.
package com.zentelio.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

public final class AccountRoutes {
    private AccountRoutes() {
    }

    /** A real-named minor's play time a day, in seconds. */
    static final int MINOR_DAILY_SECONDS = 3600;

    /** Issued codes by "purpose:target" (login:phone, reset:userId, bind:userId, unbind:userId, del:userId, kyc:userId). */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** The last code sent to each phone (or "account <userId>"), as the log shows it. */
    private static final Map<String, String> SENT = new ConcurrentHashMap<>();
    /** The phone a bind code was sent to, by userId. */
    private static final Map<String, String> PENDING_PHONES = new ConcurrentHashMap<>();

    /** A job that needs a live token gets its user. */
    private interface UserJob {
        Object handle(Store.User user, JsonObject body, Map<String, String> headers);
    }

    static void register(BackendServer server) {
        signed(server, "baseV2/ownLogin", AccountRoutes::ownLogin);
        signed(server, "baseV2/register", AccountRoutes::register);
        signed(server, "baseV2/sendVCode", AccountRoutes::sendVCode);
        signed(server, "baseV2/checkVCode", AccountRoutes::checkVCode);
        signed(server, "baseV2/resetPassword", AccountRoutes::resetPassword);
        signed(server, "realV2/authenticate", AccountRoutes::authenticate);
        withUser(server, "baseV2/sendBindVCode", AccountRoutes::sendBindVCode);
        withUser(server, "baseV2/bindOperate", AccountRoutes::bindOperate);
        withUser(server, "baseV2/changeBind", AccountRoutes::changeBind);
        withUser(server, "baseV2/queryAccountInfo", (user, body, headers) -> Envelope.ok(accountInfo(user)));
        withUser(server, "baseV2/silentLogin", (user, body, headers) -> Envelope.ok(null));
        withUser(server, "baseV2/logout", (user, body, headers) -> {
            Store.dropToken(str(body, "unifiedToken"));
            return Envelope.ok(null);
        });
        withUser(server, "realV2/antiAddiction", (user, body, headers) ->
                Envelope.ok(Collections.singletonMap("antiAddictionResult", remainTime(user) == 0 ? 2 : 1)));
        withUser(server, "realV2/getRemainPlayTime", (user, body, headers) ->
                Envelope.ok(Collections.singletonMap("remainTime", remainTime(user))));
        withUser(server, "baseV2/sendDelVCode", (user, body, headers) -> {
            issue("del:" + user.userId, user.phone != null ? user.phone : "account " + user.userId);
            return Envelope.ok(null);
        });
        withUser(server, "baseV2/delAccount", (user, body, headers) -> {
            if (!take("del:" + user.userId, str(body, "verifyCode"))) {
                return Envelope.fail(1032, "invalid verification code");
            }
            Store.deleteUser(user);
            return Envelope.ok(null);
        });
        withUser(server, "baseV2/sendKycVCode", AccountRoutes::sendKycVCode);
        withUser(server, "baseV2/verifyKyc", AccountRoutes::verifyKyc);
        withUser(server, "baseV2/queryKycStatus", (user, body, headers) -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("accountNum", user.account != null ? user.account : user.userId);
            data.put("status", user.kycStatus);
            return Envelope.ok(data);
        });
    }

    private static void signed(BackendServer server, String path, BackendServer.Handler job) {
        server.route(path, (body, headers) -> Store.signatureOk(body, headers)
                ? job.handle(body, headers) : Envelope.fail(1014, "invalid signature"));
    }

    /** An unknown or expired token answers 1055. */
    private static void withUser(BackendServer server, String path, UserJob job) {
        signed(server, path, (body, headers) -> {
            Store.User user = Store.byToken(str(body, "unifiedToken"));
            return user == null ? Envelope.fail(1055, "token is invalid or expired") : job.handle(user, body, headers);
        });
    }

    // ---------- login and register ----------

    private static Object ownLogin(JsonObject body, Map<String, String> headers) {
        String type = str(body, "loginType");
        String tenementId = headers.get("tenementid");
        if ("OWN_PHONE".equals(type)) {
            String phone = str(body, "phone");
            if (!take("login:" + phone, str(body, "verifyCode"))) {
                return Envelope.fail(1045, "phone or verification code is wrong");
            }
            return phoneLogin(phone, tenementId);
        }
        if ("OWN_ACCOUNT".equals(type)) {
            Store.User user = Store.byAccount(str(body, "accountNum"));
            if (user != null && user.pwd == null) {
                return Envelope.fail(1053, "no password set yet: reset it first");
            }
            if (user == null || !user.pwd.equals(str(body, "passWord"))) {
                return Envelope.fail(1044, "account or password is wrong");
            }
            return login(user, false, tenementId);
        }
        if ("OWN_JG_SHAN_YAN".equals(type) || "OWN_MIAO_YAN".equals(type)) {
            // The operator's one-key token stands for the device's number: one number per token.
            String opToken = str(body, "opToken");
            if (opToken == null || opToken.isEmpty()) {
                return Envelope.fail(1018, "opToken is missing");
            }
            // Unlike a real one-key login, which gets the SIM's own number from the carrier, this
            // stub makes up an 11-digit number: "1" followed by the first ten decimal digits of
            // the token's MD5 hex, padded with zeros when the hash holds fewer than ten digits.
            return phoneLogin("1" + Store.md5(opToken).replaceAll("[^0-9]", "").concat("0000000000").substring(0, 10), tenementId);
        }
        if ("OWN_QUICK_REG_ACCOUNT".equals(type)) {
            Store.User user = Store.newUser();
            user.pwd = Integer.toString(ThreadLocalRandom.current().nextInt(100000, 1000000));
            Envelope answer = login(user, true, tenementId);
            ((Map<String, Object>) answer.data).put("pwd", user.pwd);
            return answer;
        }
        return Envelope.fail(1019, "unknown loginType: " + type);
    }

    private static Object register(JsonObject body, Map<String, String> headers) {
        String account = str(body, "accountNum");
        String pwd = str(body, "passWord");
        if (account == null || account.length() < 4 || account.length() > 20) {
            return Envelope.fail(1047, "account must have 4 to 20 characters");
        }
        if (!account.matches("[A-Za-z][A-Za-z0-9_]*")) {
            return Envelope.fail(1048, "account must start with a letter and hold letters, digits or _");
        }
        if (!pwdOk(pwd)) {
            return Envelope.fail(1046, "password must have 6 to 20 characters");
        }
        if (Store.byAccount(account) != null) {
            return Envelope.fail(1030, "account already exists");
        }
        Store.User user = Store.newUser();
        user.account = account;
        user.pwd = pwd;
        return login(user, true, headers.get("tenementid"));
    }

    /** The number's account, made on its first login. */
    private static Envelope phoneLogin(String phone, String tenementId) {
        Store.User user = Store.byPhone(phone);
        boolean registered = user == null;
        if (registered) {
            user = Store.newUser();
            user.phone = phone;
        }
        return login(user, registered, tenementId);
    }

    /** A minor's play day starts at the first login of the day. */
    private static Envelope login(Store.User user, boolean registered, String tenementId) {
        if (user.identityStatus == 3 && user.playDay != LocalDate.now().toEpochDay()) {
            user.playDay = LocalDate.now().toEpochDay();
            user.playStart = System.currentTimeMillis();
        }
        return Envelope.ok(Store.loginData(user, registered, tenementId));
    }

    // ---------- codes ----------

    private static Object sendVCode(JsonObject body, Map<String, String> headers) {
        String type = str(body, "verCodeType");
        if ("phone_getVerCode".equals(type)) {
            String phone = str(body, "accountNum");
            if (phone == null || !phone.matches("[0-9]{5,15}")) {
                return Envelope.fail(1085, "phone number is not valid");
            }
            issue("login:" + phone, phone);
            return Envelope.ok(null);
        }
        if ("resetPassword_getVerCode".equals(type)) {
            Store.User user = accountOrToken(body);
            if (user == null) {
                return Envelope.fail(1031, "account does not exist");
            }
            if (user.phone == null) {
                return Envelope.fail(1042, "account has no phone bound");
            }
            issue("reset:" + user.userId, user.phone);
            return Envelope.ok(null);
        }
        return Envelope.fail(1019, "unknown verCodeType: " + type);
    }

    /** checkType reset (by accountNum or token), unbindPhone or delAccount (by token); the code stays valid. */
    private static Object checkVCode(JsonObject body, Map<String, String> headers) {
        String checkType = str(body, "checkType");
        Store.User user = "reset".equals(checkType) ? accountOrToken(body) : Store.byToken(str(body, "unifiedToken"));
        if (user == null) {
            return "reset".equals(checkType) ? Envelope.fail(1031, "account does not exist")
                    : Envelope.fail(1055, "token is invalid or expired");
        }
        String purpose = "reset".equals(checkType) ? "reset:" : "unbindPhone".equals(checkType) ? "unbind:"
                : "delAccount".equals(checkType) ? "del:" : null;
        if (purpose == null) {
            return Envelope.fail(1019, "unknown checkType: " + checkType);
        }
        String code = str(body, "verifyCode");
        return code != null && code.equals(CODES.get(purpose + user.userId))
                ? Envelope.ok(null) : Envelope.fail(1032, "invalid verification code");
    }

    private static Object resetPassword(JsonObject body, Map<String, String> headers) {
        Store.User user = Store.byAccount(str(body, "accountNum"));
        if (user == null) {
            return Envelope.fail(1031, "account does not exist");
        }
        String pwd = str(body, "newPassword");
        if (!pwdOk(pwd)) {
            return Envelope.fail(1046, "password must have 6 to 20 characters");
        }
        if (!take("reset:" + user.userId, str(body, "verifyCode"))) {
            return Envelope.fail(1032, "invalid verification code");
        }
        user.pwd = pwd;
        return Envelope.ok("");
    }

    // ---------- phone binding (answers carry data {value} even when they fail, as parseAccountBindResponse reads) ----------

    private static Object sendBindVCode(Store.User user, JsonObject body, Map<String, String> headers) {
        int type = num(body, "bindOrNotVCodeType");
        if (type == 1) {
            String phone = str(body, "phone");
            if (phone == null || !phone.matches("[0-9]{5,15}")) {
                return Envelope.fail(1085, "phone number is not valid");
            }
            Store.User owner = Store.byPhone(phone);
            if (owner != null && owner != user) {
                return Envelope.fail(1077, "phone is bound to another account");
            }
            PENDING_PHONES.put(user.userId, phone);
            issue("bind:" + user.userId, phone);
            return Envelope.ok(null);
        }
        if (type == 2) {
            if (user.phone == null) {
                return Envelope.fail(1042, "account has no phone bound");
            }
            issue("unbind:" + user.userId, user.phone);
            return Envelope.ok(null);
        }
        return Envelope.fail(1019, "unknown bindOrNotVCodeType: " + type);
    }

    /** bindOrUnbindType 1 binds the phone the bind code went to, 2 unbinds the bound phone. */
    private static Object bindOperate(Store.User user, JsonObject body, Map<String, String> headers) {
        int type = num(body, "bindOrUnbindType");
        String code = str(body, "vCode");
        if (type == 1) {
            if (user.phone != null) {
                return bindFail(1033, "account already has a phone bound: unbind it first");
            }
            if (!take("bind:" + user.userId, code)) {
                return bindFail(1032, "invalid verification code");
            }
            user.phone = PENDING_PHONES.remove(user.userId);
            return Envelope.ok(Collections.singletonMap("value", user.phone));
        }
        if (type == 2) {
            if (user.phone == null) {
                return bindFail(1042, "account has no phone bound");
            }
            if (user.account == null) {
                return bindFail(1035, "a phone account cannot unbind its phone");
            }
            if (!take("unbind:" + user.userId, code)) {
                return bindFail(1032, "invalid verification code");
            }
            String phone = user.phone;
            user.phone = null;
            return Envelope.ok(Collections.singletonMap("value", phone));
        }
        return bindFail(1019, "unknown bindOrUnbindType: " + type);
    }

    /** Both codes: the bound phone's (unbind) and the new phone's (bind). */
    private static Object changeBind(Store.User user, JsonObject body, Map<String, String> headers) {
        String unbindCode = CODES.get("unbind:" + user.userId);
        String bindCode = CODES.get("bind:" + user.userId);
        if (unbindCode == null || !unbindCode.equals(str(body, "unBindVCode"))
                || bindCode == null || !bindCode.equals(str(body, "bindVCode"))) {
            return bindFail(1032, "invalid verification code");
        }
        CODES.remove("unbind:" + user.userId);
        CODES.remove("bind:" + user.userId);
        user.phone = PENDING_PHONES.remove(user.userId);
        return Envelope.ok(Collections.singletonMap("value", user.phone));
    }

    private static Envelope bindFail(int code, String msg) {
        Envelope e = Envelope.fail(code, msg);
        e.data = Collections.singletonMap("value", "");
        return e;
    }

    // ---------- real name, play time, KYC ----------

    /** userId is a userId (the game) or a token (the real-name dialog); the ID number gives birthday and age. */
    private static Object authenticate(JsonObject body, Map<String, String> headers) {
        String userId = str(body, "userId");
        Store.User user = Store.USERS.get(userId == null ? "" : userId);
        if (user == null) {
            user = Store.byToken(userId);
        }
        if (user == null) {
            return Envelope.fail(1031, "account does not exist");
        }
        String name = str(body, "idName");
        String idCard = str(body, "idCard");
        if (name == null || name.trim().isEmpty() || idCard == null || !idCard.matches("[0-9]{17}[0-9Xx]")) {
            return Envelope.fail(1071, "real-name verification failed");
        }
        LocalDate birthday;
        try {
            birthday = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return Envelope.fail(1071, "real-name verification failed");
        }
        user.idName = name;
        user.idCard = idCard;
        user.age = Period.between(birthday, LocalDate.now()).getYears();
        user.identityStatus = user.age >= 18 ? 2 : 3;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", user.userId);
        data.put("age", user.age);
        data.put("birthday", birthday.toString());
        data.put("isRealName", 1);
        data.put("identityStatus", user.identityStatus);
        return Envelope.ok(data);
    }

    /** Seconds left today: -1 (no limit) unless the user is a real-named minor. */
    private static int remainTime(Store.User user) {
        if (user.identityStatus != 3) {
            return -1;
        }
        if (user.playDay != LocalDate.now().toEpochDay()) {
            return MINOR_DAILY_SECONDS;
        }
        long played = (System.currentTimeMillis() - user.playStart) / 1000;
        return (int) Math.max(0, MINOR_DAILY_SECONDS - played);
    }

    private static Object sendKycVCode(Store.User user, JsonObject body, Map<String, String> headers) {
        String phone = str(body, "phone");
        if (phone == null || phone.isEmpty() || str(body, "phoneAreaCode") == null || str(body, "phoneAreaCode").isEmpty()) {
            return Envelope.fail(1099, "KYC fields are missing");
        }
        issue("kyc:" + user.userId + ":" + phone, phone);
        return Envelope.ok(null);
    }

    private static Object verifyKyc(Store.User user, JsonObject body, Map<String, String> headers) {
        String name = str(body, "name");
        String birthday = str(body, "birthday");
        String phone = str(body, "phone");
        if (isEmpty(name) || isEmpty(birthday) || isEmpty(phone) || isEmpty(str(body, "phoneAreaCode"))) {
            return Envelope.fail(1099, "KYC fields are missing");
        }
        if (name.length() > 50) {
            return Envelope.fail(1100, "name is too long");
        }
        LocalDate born;
        try {
            born = LocalDate.parse(birthday);
        } catch (RuntimeException e) {
            return Envelope.fail(1019, "birthday must be yyyy-MM-dd");
        }
        if (Period.between(born, LocalDate.now()).getYears() < 18) {
            return Envelope.fail(1102, "under 18");
        }
        if (!take("kyc:" + user.userId + ":" + phone, str(body, "verifyCode"))) {
            return Envelope.fail(1032, "invalid verification code");
        }
        user.kycStatus = 1;
        return Envelope.ok(null);
    }

    // ---------- account info ----------

    private static Map<String, Object> accountInfo(Store.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("phone", user.phone == null ? "" : user.phone);
        data.put("securePhone", user.phone == null ? "" : user.phone.replaceAll("(?<=.{3}).(?=.{4})", "*"));
        data.put("username", user.account == null ? "" : user.account);
        return data;
    }

    // ---------- helpers ----------

    private static Store.User accountOrToken(JsonObject body) {
        String account = str(body, "accountNum");
        return isEmpty(account) ? Store.byToken(str(body, "unifiedToken")) : Store.byAccount(account);
    }

    private static void issue(String key, String to) {
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        CODES.put(key, code);
        SENT.put(to, code);
        BackendServer.log("verification code " + code + " sent to " + to + " (" + key.substring(0, key.indexOf(':')) + ")");
    }

    /** The last code printed for a phone, as a person reads it from the log (null if none). */
    public static String lastCode(String to) {
        return SENT.get(to);
    }

    /** Checks a code and uses it up. */
    private static boolean take(String key, String code) {
        return code != null && CODES.remove(key, code);
    }

    private static boolean pwdOk(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 20;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String str(JsonObject body, String key) {
        JsonElement v = body.get(key);
        return v == null || !v.isJsonPrimitive() ? null : v.getAsString();
    }

    private static int num(JsonObject body, String key) {
        try {
            return Integer.parseInt(str(body, key));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

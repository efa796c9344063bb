// Stand-in backend (see BackendServer): users and tokens kept in memory, shared by every area's routes.
package com.zentelio.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Collator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

final class Store {
    private Store() {
    }

    static final class User {
        String userId;
        String account;
        String pwd;
        String phone;
        String idName;
        String idCard;
        int age;
        /** 0 not real-named, 2 adult, 3 real-named minor (UToken.realNameAuthStatus). */
        int identityStatus;
        /** Third-party ids by thirdChannelId. */
        final Map<Integer, String> thirdIds = new ConcurrentHashMap<>();
        /** KYC: 0 none, 1 verified (KycStateInfo.status). */
        int kycStatus;
        /** A minor's play day (epoch day) and the time its play began that day. */
        long playDay = -1;
        long playStart;
    }

    /** The keys of the tenement served: those of the example game's kMNWInit (GameSession.init). */
    static final String LOGIN_KEY = "login-key";
    static final String PAY_KEY = "pay-key";
    /** The tenement whose players must be real-named (realAuthenticationType 0); others have it off (1). */
    static final String REAL_NAME_TENEMENT = "1002";
    /** How long a token stays valid. */
    static final long TOKEN_TTL = TimeUnit.DAYS.toMillis(7);

    private static final AtomicLong NEXT_ID = new AtomicLong(10000001);
    static final Map<String, User> USERS = new ConcurrentHashMap<>();
    /** Token to userId; TOKEN_EXPIRES holds when each ends. */
    static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    static final Map<String, Long> TOKEN_EXPIRES = new ConcurrentHashMap<>();

    static User newUser() {
        User user = new User();
        user.userId = String.valueOf(NEXT_ID.getAndIncrement());
        USERS.put(user.userId, user);
        return user;
    }

    /** By account name, userId or bound phone. */
    static User byAccount(String account) {
        for (User user : USERS.values()) {
            if (account != null && (account.equals(user.account) || account.equals(user.userId) || account.equals(user.phone))) {
                return user;
            }
        }
        return null;
    }

    static User byPhone(String phone) {
        for (User user : USERS.values()) {
            if (phone != null && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    static User byThird(int thirdChannelId, String thirdUserId) {
        for (User user : USERS.values()) {
            if (thirdUserId != null && thirdUserId.equals(user.thirdIds.get(thirdChannelId))) {
                return user;
            }
        }
        return null;
    }

    /** The user of a live token; null for an unknown or expired one. */
    static User byToken(String token) {
        String userId = token == null ? null : TOKENS.get(token);
        Long expires = token == null ? null : TOKEN_EXPIRES.get(token);
        if (userId == null || expires == null || expires < System.currentTimeMillis()) {
            return null;
        }
        return USERS.get(userId);
    }

    static String issueToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, user.userId);
        TOKEN_EXPIRES.put(token, System.currentTimeMillis() + TOKEN_TTL);
        return token;
    }

    static void dropToken(String token) {
        TOKENS.remove(token);
        TOKEN_EXPIRES.remove(token);
    }

    static void deleteUser(User user) {
        USERS.remove(user.userId);
        TOKENS.entrySet().removeIf(e -> e.getValue().equals(user.userId));
        TOKEN_EXPIRES.keySet().retainAll(TOKENS.keySet());
    }

    /** The login data the SDK reads into a UToken (MNWDataParser); tenementId as the request header gives it. */
    static Map<String, Object> loginData(User user, boolean registered, String tenementId) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("unifiedToken", issueToken(user));
        data.put("userId", user.userId);
        data.put("busiExt", "");
        data.put("realAuthenticationType", REAL_NAME_TENEMENT.equals(tenementId) ? 0 : 1);
        data.put("identityStatus", user.identityStatus);
        data.put("age", user.age);
        data.put("extension", "{\"regOrLogin\":\"" + (registered ? "reg" : "login") + "\"}");
        // UToken.isLogin for the clients that read the data with Gson (MiniResponse<UToken>).
        data.put("isLogin", !registered);
        data.put("phone", user.phone == null ? "" : user.phone);
        return data;
    }

    /**
     * The Authorization header of the SDK's signed calls (SignUtil): md5 of "k=v&" over the body's keys and the
     * timestamp header, ordered by the Chinese-locale Collator, then the login key.
     */
    static boolean signatureOk(JsonObject body, Map<String, String> headers) {
        Collator collator = Collator.getInstance(Locale.CHINA);
        TreeMap<String, String> sorted = new TreeMap<>(collator::compare);
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            JsonElement v = e.getValue();
            sorted.put(e.getKey(), v.isJsonNull() ? "null" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        if (headers.get("timestamp") != null && !headers.get("timestamp").isEmpty()) {
            sorted.put("timestamp", headers.get("timestamp"));
        }
        StringBuilder text = new StringBuilder();
        sorted.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        return md5(text.append(LOGIN_KEY).toString()).equals(headers.get("authorization"));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

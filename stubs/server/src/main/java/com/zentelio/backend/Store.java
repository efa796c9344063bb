// Stand-in backend (see BackendServer): users and tokens kept in memory, shared by every area's routes.
package com.zentelio.backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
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
    }

    /** The keys of the tenement served: those of the example game's kMNWInit (GameSession.init). */
    static final String LOGIN_KEY = "login-key";
    static final String PAY_KEY = "pay-key";

    private static final AtomicLong NEXT_ID = new AtomicLong(10000001);
    static final Map<String, User> USERS = new ConcurrentHashMap<>();
    static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    static User newUser() {
        User user = new User();
        user.userId = String.valueOf(NEXT_ID.getAndIncrement());
        USERS.put(user.userId, user);
        return user;
    }

    static User byAccount(String account) {
        for (User user : USERS.values()) {
            if (account != null && (account.equals(user.account) || account.equals(user.userId))) {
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

    static User byToken(String token) {
        String userId = token == null ? null : TOKENS.get(token);
        return userId == null ? null : USERS.get(userId);
    }

    static String issueToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, user.userId);
        return token;
    }

    /** The login data the SDK reads into a UToken (MNWDataParser, Gson). */
    static Map<String, Object> loginData(User user, boolean registered) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("unifiedToken", issueToken(user));
        data.put("userId", user.userId);
        data.put("busiExt", "");
        data.put("realAuthenticationType", 0);
        data.put("identityStatus", user.identityStatus);
        data.put("age", user.age);
        data.put("extension", "{\"regOrLogin\":\"" + (registered ? "reg" : "login") + "\"}");
        data.put("phone", user.phone == null ? "" : user.phone);
        return data;
    }
}

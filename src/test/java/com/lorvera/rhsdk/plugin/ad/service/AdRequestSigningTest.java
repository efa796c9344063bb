/*
 * Covers NonceUtil's nonce, MD5, signature and fingerprint helpers and AdTaskClient's header
 * filling. The signature is the MD5 of params and headers merged, sorted by key, each key followed
 * by its value, and then the app key. The signature header, null values, device_fingerprint and
 * the two transport flag headers are left out of the signed string.
 */
package com.lorvera.rhsdk.plugin.ad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.plugin.ad.MNWAd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AdRequestSigningTest {

    @Test
    public void nonceIsSixteenLettersOrDigitsAndEmptyForNoLength() {
        // The default length is 16, and two calls give different nonces.
        String nonce = NonceUtil.generate();
        assertTrue(nonce, nonce.matches("[a-zA-Z0-9]{16}"));
        assertFalse(nonce.equals(NonceUtil.generate()));
        // A length of zero or less gives an empty string.
        assertEquals("", NonceUtil.generate(0));
        assertEquals("", NonceUtil.generate(-3));
    }

    @Test
    public void signatureJoinsSortedPlainValuesThenTheKey() {
        Map<String, String> headers = new HashMap<>();
        headers.put("nonce", "ab");
        headers.put("app_id", "7");
        headers.put("signature", "old");
        Map<String, Object> params = new HashMap<>();
        // The param's nonce cd replaces the header's ab in the signed string.
        params.put("nonce", "cd");
        // "Zone" sorts ahead of "app_id" because capitals come first in ordinal order, and the
        // integer 5 is signed as "5".
        params.put("Zone", 5);
        params.put("skipped", null);
        params.put("device_fingerprint", new JSONObject());
        // Traced: Zone5, app_id7 and noncecd in sorted order, then K; signature, the null value
        // and device_fingerprint drop out.
        assertEquals(NonceUtil.md5("Zone5app_id7noncecdK"), NonceUtil.wrapSignature(params, headers, "K"));
        // 32 lower-case hex digits, leading zeros kept
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", NonceUtil.md5("363"));
    }

    @Test
    public void adRequestHeadersSignAllButTheTwoTransportFlags() {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", "u1");
        params.put("device_fingerprint", new JSONObject());
        Map<String, String> heads = AdTaskClient.getInstance(true).fillHeaders(params);
        // Sorted keys app_id, nonce, signature_method, timestamp and user_id, then the ad app key;
        // retry_close and checkLengthError are sent but not signed.
        String expected = "app_id" + MNWSDK.getInstance().getAppID() + "nonce" + heads.get("nonce")
                + "signature_methodMD5" + "timestamp" + heads.get("timestamp") + "user_idu1" + MNWAd.getInstance().getAppKey();
        assertEquals(NonceUtil.md5(expected), heads.get("signature"));
        assertEquals("close", heads.get("retry_close"));
        assertEquals("open", heads.get("checkLengthError"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void fingerprintDescribesTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped and restored in finally so that later tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        long before = System.currentTimeMillis();
        JSONObject fp;
        try {
            fp = NonceUtil.wrapFinger(app);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("a1b2c3", fp.getString("device_id"));
        assertEquals("Android", fp.getString("platform"));
        assertEquals(Build.VERSION.RELEASE, fp.getString("os_version"));
        assertEquals("360x640", fp.getString("screen_size"));
        assertEquals("Europe/Berlin", fp.getString("timezone"));
        // The timestamp is taken during the call, so it can't be earlier than before.
        assertTrue(fp.getLong("timestamp") >= before);
        assertTrue(fp.has("ip") && fp.has("app_version"));
    }
}

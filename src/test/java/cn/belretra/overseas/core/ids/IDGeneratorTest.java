/*
 * Exercises the IDGenerator singleton, which stores its id under KEY and returns it from getId.
 * freshId blanks the cache, calls init, and polls until a value appears, then checks that getId
 * agrees and that the id is 32 lower-case hex digits. playServicesAnswer installs a Play services
 * package in Robolectric and routes the advertising id bind to a binder that replies with the
 * given string, so the test can compare the id with the MD5 of that string.
 */
package cn.belretra.overseas.core.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import com.zentelio.example.GameSession;
import com.zentelio.minicore.util.cache.SimplePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The tourist device id: the MD5 of the Google advertising id, else of random UUIDs; kept once made. */
@RunWith(RobolectricTestRunner.class)
public class IDGeneratorTest {

    /**
     * The preference key IDGenerator fills; blanking it is what forces init to make a new id.
     */
    private static final String KEY = "KEY_OVERSEA_DEVICES_ID";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh id: the cache is emptied, init makes one on its thread (binding runs on the main looper). */
    private String freshId() {
        SimplePreference.putString(KEY, "", app);
        IDGenerator.getInstance().init(app);
        // Up to 300 waits of 10 ms, about three seconds, before the assertions run.
        for (int i = 0; i < 300 && SimplePreference.getString(KEY, "", app).isEmpty(); i++) {
            GameSession.idle(10);
        }
        String id = IDGenerator.getInstance().getId();
        assertEquals(id, SimplePreference.getString(KEY, "", app));
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        return id;
    }

    /** Play services installed, its identifier service answering this advertising id. */
    private void playServicesAnswer(String adId) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // The binder ignores the transaction code and always writes "no exception" followed by the
        // id string.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(gms.packageName),
                new ComponentName(gms.packageName, "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        reply.writeString(adId);
                        return true;
                    }
                });
    }

    /**
     * Formatting with %032x keeps the leading zeros, so every hash has 32 digits.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void withoutPlayServicesTheIdIsRandomAndKept() {
        String first = freshId();
        // A second init with a value already cached keeps that value.
        IDGenerator.getInstance().init(app);
        assertEquals(first, IDGenerator.getInstance().getId());
        // Once the cache is cleared a new random id is made.
        assertNotEquals(first, freshId());
    }

    @Test
    public void theAdvertisingIdGivesTheId() throws Exception {
        String adId = "38400000-8cf0-11bd-b23e-10b96e40000d";
        playServicesAnswer(adId);
        assertEquals(md5(adId), freshId());
        // The same advertising id always hashes to the same id.
        assertEquals(md5(adId), freshId());

        String zeros = "00000000-0000-0000-0000-000000000000";
        playServicesAnswer(zeros);
        String id = freshId();
        // This all-zero advertising id is not used: the id isn't its hash and differs on each
        // fresh run.
        assertNotEquals(md5(zeros), id);
        assertNotEquals(id, freshId());
    }
}

/*
 * Fetches the Google advertising id directly over Binder. It first checks that it is off the main
 * thread and that the Play services package is installed. It then binds the identifier service
 * with the application context and waits up to 10 seconds for the binder through a one-slot queue.
 * Finally it sends one transaction whose reply string is the id. Once past the package check,
 * every path unbinds the connection, and every failure, including an exception raised by the
 * remote side, ends in null with a log line.
 */
package cn.belretra.overseas.core.ids;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id by binding Play services' identifier service. Blocking: call it
 * on a worker thread. Returns null when Play services is missing or does not answer in time.
 */
public class AdvertisingIdClient {
    private static final String TAG = AdvertisingIdClient.class.getSimpleName();
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION_START = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final long BIND_TIMEOUT_SECONDS = 10;

    public static String getGoogleAdId(Context context) {
        // The connection answers on the main thread, so waiting there would never end.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "getGoogleAdId must not run on the main thread");
            return null;
        }
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "Google Play services not installed");
            return null;
        }

        // Capacity 1: the connection callback offers the binder and the calling thread polls it; a
        // second connect is dropped by offer instead of blocking the callback.
        LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION_START).setPackage(GMS_PACKAGE);
        // Binding with the application context keeps the binding independent of any Activity the
        // caller passed.
        Context appContext = context.getApplicationContext();
        try {
            if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            // poll returns null once BIND_TIMEOUT_SECONDS (10 s) pass without a connection.
            IBinder binder = binders.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                Log.w(TAG, "advertising id service did not connect");
                return null;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The interface token must match the service's descriptor, or the remote side
                // refuses the call.
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Rethrows an exception the service wrote into the reply; the outer catch turns it
                // into null.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Exception e) {
            Log.w(TAG, "getGoogleAdId failed: " + e);
            return null;
        } finally {
            try {
                // Runs even when bindService returned false or the wait timed out; unbinding a
                // connection that is not bound throws IllegalArgumentException, which is ignored
                // below.
                appContext.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
                // not bound
            }
        }
    }
}

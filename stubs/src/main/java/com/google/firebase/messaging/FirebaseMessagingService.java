// Stand-in for Firebase Cloud Messaging (not served here): plain, only what the SDK calls (not the vendor's code).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Nothing delivers messages in the stand-in: a test calls onNewToken / onMessageReceived on the
 * service itself.
 */
public abstract class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

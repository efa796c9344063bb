/*
 * Feeds MiniFms one notification-only push and one data-only push, then idles so that the
 * asynchronous delivery runs. ExampleGameActivity.ANSWERS collects every call answered to the
 * game; only the data message reaches it, as a single rhReceiveNotifyEvent whose result is the
 * data map serialised as JSON. The service itself posts nothing through NotificationManager.
 */
package cn.belretra.overseas.core.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zentelio.example.ExampleGameActivity;
import com.zentelio.example.GameSession;
import com.zentelio.open.login.module.CallInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Which push messages reach the game (whole data payload as JSON) and which show a notification (a title). */
@RunWith(RobolectricTestRunner.class)
public class MiniFmsTest {

    @Test
    public void dataReachesTheGameAndOnlyATitleShows() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            MiniFms fms = Robolectric.buildService(MiniFms.class).create().get();
            Bundle notificationOnly = new Bundle();
            notificationOnly.putString("from", "sender");
            // The gcm.n. keys give the RemoteMessage a notification part and leave it with no data
            // fields.
            notificationOnly.putString("gcm.n.title", "Hi");
            notificationOnly.putString("gcm.n.body", "only shown by FCM");
            fms.onMessageReceived(new RemoteMessage(notificationOnly));
            fms.onMessageReceived(new RemoteMessage.Builder("sender").setData(Map.of("msgId", "m2", "reward", "gems")).build());
            // Delivery to the game happens later, so ANSWERS is read only after idling.
            GameSession.idle(100);

            List<CallInfo> received = ExampleGameActivity.ANSWERS.stream()
                    .filter(c -> "rhReceiveNotifyEvent".equals(c.getRequest().getFun())).toList();
            assertEquals(1, received.size());
            JSONObject payload = new JSONObject(received.get(0).getResponse().getResult());
            assertEquals("m2", payload.getString("msgId"));
            assertEquals("gems", payload.getString("reward"));
            NotificationManager manager = (NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Not even the message with a title adds a notification through NotificationManager
            // here.
            assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        }
    }
}

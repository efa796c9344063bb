/*
 * Checks kMNWInit and the jobs around it for overseas and domestic GameSessions, reading only
 * response codes and results. try-with-resources closes each session, and a fresh session must
 * init as if no earlier session had run.
 */
package com.zentelio.open.login.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.zentelio.example.GameSession;
import com.zentelio.open.login.module.CallInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Unwraps the answer's code. Here it is used only on calls whose response is read at once.
     */
    private static int code(CallInfo answer) {
        return answer.getResponse().getCode();
    }

    @Test
    public void overseasInitAnswersOnceAndAgainAfterTheActivityIsDestroyed() {
        try (GameSession game = GameSession.overseas()) {
            assertEquals(0, code(game.init()));
            // A second init in the same session answers -2. After that session closes, a new
            // session's first init answers 0 again.
            assertEquals(-2, code(game.init()));
        }
        try (GameSession game = GameSession.overseas()) {
            assertEquals(0, code(game.init()));
        }
    }

    @Test
    public void domesticInitAnswersZero() {
        try (GameSession game = GameSession.domestic()) {
            assertEquals(0, code(game.init()));
        }
    }

    @Test
    public void emptyInitParamBeforeInitAndUnknownFunAreRefused() {
        try (GameSession game = GameSession.overseas()) {
            // Before init, kMNWMobileLogin answers -1, an unknown job name answers -5, and
            // kMNWInit with empty params answers 2.
            assertEquals(-1, code(game.call("kMNWMobileLogin", "{}")));
            assertEquals(-5, code(game.call("kMNWNoSuchJob", "")));
            assertEquals(2, code(game.call("kMNWInit", "")));
            // A failed init, empty or unreadable, is answered and leaves the next kMNWInit free to try again.
            assertEquals(2, code(game.call("kMNWInit", "not json")));
            assertEquals(0, code(game.init()));
        }
    }

    @Test
    public void hubInfoJobsAnswerFromTheConfiguration() {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            // Results are compared as exact JSON strings, so field order and spacing matter.
            assertEquals("{\"channel\":1001}", game.call("kMNWFetchChannel", "").getResponse().getResult());
            assertEquals("{\"channel\":\"default\"}", game.call("kMNWAdChannel", "").getResponse().getResult());
            assertEquals(0, code(game.call("kMNWSelroDor", "")));
            assertEquals("{\"cpsName\":\"overseas_official\"}",
                    game.call("kMNWFetchCPSName", "").getResponse().getResult());

            // kMNWVibrate has no answer even after 50 ms, but the shadow Vibrator must record the
            // 300 ms duration.
            CallInfo vibrate = game.activity.request("kMNWVibrate", "{\"duration\":300}");
            GameSession.idle(50);
            assertNull(vibrate.getResponse());
            Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            assertEquals(300, shadowOf(vibrator).getMilliseconds());
        }
    }
}

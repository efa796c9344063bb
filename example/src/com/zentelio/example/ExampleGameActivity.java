/*
 * Hosts the game side of the example: it shows an empty FrameLayout, sends each request to
 * MiniClientApi, and relays its Activity lifecycle to MNWSDK and OverseasSDK. request wraps the
 * fun id and param into a CallInfo and passes it on. For kMNWInit it goes to MiniClientApi.init
 * with ANSWERS::add as the answer sink; every other fun id goes to performRequest. ANSWERS is
 * static and shared with GameSession and ExampleHost, which clear it and poll it while callbacks
 * append to it.
 */
package com.zentelio.example;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import cn.belretra.overseas.core.OverseasSDK;

import com.lorvera.rhsdk.MNWSDK;
import com.zentelio.open.client.api.MiniClientApi;
import com.zentelio.open.login.module.CallInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game: inits the SDK through MiniClientApi, performs requests, forwards its lifecycle to the SDK
 * and keeps every answer it receives.
 */
public class ExampleGameActivity extends FragmentActivity {

    /**
     * A copy-on-write list, so the test thread can iterate it while answers are appended from
     * callbacks; GameSession clears it before and after each session.
     */
    public static final List<CallInfo> ANSWERS = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        // The overseas plugin's Yandex sign-in registers its activity result before the game starts.
        OverseasSDK.getInstance().initYandex(this);
    }

    /** kMNWInit goes through MiniClientApi.init, every other fun id through performRequest. */
    public CallInfo request(String fun, String param) {
        // The caller later matches this exact object by identity (c == request) while waiting for
        // its response.
        CallInfo callInfo = MiniClientApi.wrapCallInfo(fun, param);
        if ("kMNWInit".equals(fun)) {
            // The sink handed to init is ANSWERS::add, so the answers init delivers land in the
            // shared list.
            MiniClientApi.init(this, callInfo, ANSWERS::add);
        } else {
            MiniClientApi.performRequest(callInfo);
        }
        return callInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MNWSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MNWSDK.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MNWSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MNWSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        MNWSDK.getInstance().onDestroy();
        OverseasSDK.getInstance().release();
        super.onDestroy();
    }
}

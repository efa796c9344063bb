/*
 * Shows a URL in a WebView screen and reports the outcome of a host request through MNWSDKService.
 * launchWebBrowser parks the request in a static field and starts the screen; the screen later
 * answers that request at most once. An empty URL or a failed main-page load answers with an
 * error, and closing the screen answers otherwise. Only one request can wait at a time: a second
 * launch replaces the first in the field.
 */
package com.zentelio.open.login.web.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentelio.open.login.R;
import com.zentelio.open.login.core.MNWSDKService;
import com.zentelio.open.login.module.CallInfo;

/**
 * 内置浏览器（kMNWLaunchWeb）：按请求的方向打开网页；页面加载失败答复 2，关闭时答复 0。
 */
public class BaseBrowserActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_ORIENTATION = "orientation";

    /**
     * The request waiting for its answer; a CallInfo cannot travel in the Intent.
     */
    private static volatile CallInfo sPendingCallInfo;

    private WebView webView;

    /**
     * orientation: 1 portrait, 2 landscape, anything else follows the device.
     */
    public static void launchWebBrowser(Activity ctx, String url, int orientation, CallInfo callInfo) {
        Intent intent = new Intent(ctx, BaseBrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ORIENTATION, orientation);
        // Stored before starting, so it is already in place whenever the screen answers.
        sPendingCallInfo = callInfo;
        try {
            ctx.startActivity(intent);
        } catch (RuntimeException e) {
            // The caller answers the failure.
            sPendingCallInfo = null;
            throw e;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Compared with the Configuration constants, 1 for portrait and 2 for landscape; 0, the
        // default when the extra is missing, and any other value leave the orientation to the
        // device.
        int orientation = getIntent().getIntExtra(EXTRA_ORIENTATION, 0);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_base_browser);

        TextView tvTitle = findViewById(R.id.tvBrowserTitle);
        ProgressBar pbBrowser = findViewById(R.id.pbBrowser);
        // Closing through finish leads to onDestroy with isFinishing true, which sends the close
        // answer.
        findViewById(R.id.ivBrowserClose).setOnClickListener(v -> finish());

        webView = findViewById(R.id.wvBrowser);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // After a load error the screen stays open; because the request is already answered, the
        // later close answers nothing.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Called for the main page only.
                answer(2, "load web error: " + description);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pbBrowser.setProgress(newProgress);
                // Hidden once loading reaches 100, and shown again when a new load reports less.
                pbBrowser.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                tvTitle.setText(title);
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            // Answers before finish, so onDestroy then finds no pending request and adds no second
            // answer.
            answer(2, "url is empty");
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the screen only when there is no history
        // left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        // Only a finishing screen answers; a destroy without finishing leaves the request pending
        // in the static field.
        if (isFinishing()) {
            answer(0, "web closed");
        }
        super.onDestroy();
    }

    /**
     * Answers the pending request once.
     */
    private static void answer(int code, String msg) {
        // Reads and then clears the field before answering, so a second call, such as a close
        // after a load error, finds null and sends nothing.
        CallInfo callInfo = sPendingCallInfo;
        sPendingCallInfo = null;
        if (callInfo != null) {
            MNWSDKService.getInstance().doWrapResponse(callInfo, code, msg, "");
        }
    }
}

/*
 * Stores title, url and cancelable in the arguments bundle so they come back when the fragment is
 * recreated. onViewCreated reads them, fills the title, wires the close button and loads the url
 * in a WebView. The WebView is destroyed in onDestroyView, together with the view tree.
 */
package com.zentelio.open.component.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentelio.open.component.base.BaseDialogFragment;
import com.zentelio.open.login.R;

/**
 * 协议弹窗：在 WebView 中打开协议地址，带标题和关闭按钮。
 */
public class AgreementWebViewDialog extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_URL = "url";
    private static final String ARG_CANCELABLE = "cancelable";

    /**
     * Set only between onViewCreated and onDestroyView.
     */
    private WebView webView;

    /**
     * An empty title shows the page's own title. cancelable lets back press close the dialog too;
     * the close button always does.
     */
    public static AgreementWebViewDialog newInstance(String title, String url, boolean cancelable) {
        AgreementWebViewDialog dialog = new AgreementWebViewDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MiniDialog);
        // Defaults to true when the flag is absent.
        setCancelable(requireArguments().getBoolean(ARG_CANCELABLE, true));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the same width rule as the SDK's other dialogs.
        BaseDialogFragment.setDialogWidth(getDialog());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_agreement_webview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = requireArguments().getString(ARG_TITLE);
        String url = requireArguments().getString(ARG_URL);
        TextView tvTitle = view.findViewById(R.id.tvAgreementTitle);
        tvTitle.setText(title);
        view.findViewById(R.id.ivAgreementClose).setOnClickListener(v -> dismiss());

        webView = view.findViewById(R.id.wvAgreement);
        // With these off, pages that rely on scripts or localStorage would not work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside the dialog instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // title is captured once from the arguments. The page title replaces the text only
                // when no title was given, and does so each time the page reports a new title.
                if (TextUtils.isEmpty(title)) {
                    tvTitle.setText(pageTitle);
                }
            }
        });
        // A null or empty url leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        // Frees the WebView's resources as soon as its view goes; the null guard covers a view
        // that never finished being created.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}

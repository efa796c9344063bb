/*
 * Builds the agreement sentence beside a consent checkbox and gates actions on that checkbox. The
 * constructor parses the JSON string of agreements, falling back to three built-in ones when it is
 * null or malformed, and renders each name as a clickable span that opens the agreement in a
 * web-view dialog. checkAgreement shakes the agreement row and returns false while the box is
 * unchecked, and reset unchecks it.
 */
package com.zentelio.open.component.login;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zentelio.open.component.dialog.AgreementWebViewDialog;
import com.zentelio.open.component.util.DialogShowHelper;
import com.zentelio.open.login.R;
import com.zentelio.open.login.util.SystemApiUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyManager {
    private final Fragment mFragment;

    private final CheckBox cbAgreement;
    private final View layoutAgreement;
    private final TextView tvAgreementContent;
    /**
     * Null when no list was given or the string failed to parse; in both cases the built-in
     * agreements are shown.
     */
    private JSONArray privacyList;

    public PrivacyManager(Fragment fragment, View rootView, String list) {
        mFragment = fragment;
        cbAgreement = rootView.findViewById(R.id.cbAgreement);
        layoutAgreement = rootView.findViewById(R.id.layoutAgreement);
        tvAgreementContent = rootView.findViewById(R.id.tvAgreementContent);
        try {
            // A parse failure only prints the stack trace and leaves the field null.
            privacyList = list != null ? new JSONArray(list) : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setupAgreementText();
    }

    private boolean isChecked() {
        return cbAgreement.isChecked();
    }

    /**
     * 设置协议文本（包含可点击的超链接）
     */
    private void setupAgreementText() {
        // Without the fragment or the checkbox, the text view keeps whatever text the layout gave
        // it.
        if (mFragment == null || cbAgreement == null) return;

        SpannableStringBuilder spannableString = new SpannableStringBuilder();

        // 初始固定文本
        spannableString.append("我已详细阅读并同意");

        if (privacyList != null) {
            // 使用privacyList，最多4个
            int maxCount = Math.min(privacyList.length(), 4);
            for (int i = 0; i < maxCount; i++) {
                JSONObject item = privacyList.optJSONObject(i);
                if (item == null) continue;
                // A missing url key yields an empty string, and openAgreement then falls back to
                // the built-in privacy policy page.
                String name = item.optString("name");
                String url = item.optString("url");
                // Separators follow the index: with three items, i=1 appends 、 and i=2 appends 和,
                // giving A、B和C; a skipped entry still advances i.
                if (i > 0){
                    if (i == maxCount -1){
                        spannableString.append("和");
                    } else {
                        spannableString.append("、");
                    }
                }
                fillSpan(name ,url ,spannableString);
            }

        } else {
            fillSpan("《游戏许可及服务协议》","https://www.publisher.example/article/20190527/839.html", spannableString);
            spannableString.append("、");
            fillSpan("《隐私政策》", "https://www.publisher.example/privacy_policy.html",spannableString);
            spannableString.append("和");
            fillSpan("《儿童隐私政策》", "https://www.publisher.example/children.html", spannableString);
        }

        // 设置文本和点击行为
        tvAgreementContent.setText(spannableString);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        tvAgreementContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreementContent.setHighlightColor(Color.TRANSPARENT); // 去除点击时的背景高亮
    }

    private void fillSpan(String name, String url, SpannableStringBuilder spannableString) {
        // Adds the 《》 marks only where missing, so 隐私政策 becomes 《隐私政策》 and an already wrapped name
        // is unchanged.
        if (!name.startsWith("《")) {
            name = "《" + name;
        }
        if (!name.endsWith("》")) {
            name = name + "》";
        }
        // start and end bracket only the appended name, so the span never covers separators;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends outside it.
        int start = spannableString.length();
        spannableString.append(name);
        int end = spannableString.length();

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openAgreement(url);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The primary colour and the missing underline set the links apart from the plain
                // text.
                ds.setColor(mFragment.getResources().getColor(R.color.colorPrimary));
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // 打开协议文档
    private void openAgreement(String url) {
        // showOnce with a fixed tag, shown as a child of the host fragment; an empty url opens the
        // built-in privacy policy page instead.
        DialogShowHelper.showOnce(AgreementWebViewDialog.newInstance("用户协议",
                TextUtils.isEmpty(url)?"https://www.publisher.example/privacy_policy.html":url,true),
                mFragment.getChildFragmentManager(), "agreement_webview", null);
    }

    // 添加协议确认逻辑
    public boolean checkAgreement() {
        // A missing checkbox counts as agreed; an unchecked one shakes the agreement row and
        // blocks the action.
        if (cbAgreement != null && !cbAgreement.isChecked()) {
            SystemApiUtil.shakeView(layoutAgreement);
            return false;
        }
        return true;
    }

    void reset() {
        // Unchecks the box, so consent must be given again after a reset.
        if (cbAgreement != null) cbAgreement.setChecked(false);
    }
}

/*
 * Shared base for the login dialog's pages. It stores the root view, view model and page-switch
 * listener, builds a PrivacyManager, then calls the subclass's initViews followed by
 * setupListeners, so views are looked up before listeners are attached to them. Subclasses reuse
 * its toast, agreement and phone-format checks inside their own validateInput. They use its
 * null-tolerant helpers to detach listeners in clearListeners and to clear fields in reset.
 */
package com.zentelio.open.component.login.page;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zentelio.open.component.assist.OnPageSwitchListener;
import com.zentelio.open.component.login.PrivacyManager;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.util.VerifyUtil;

/**
 * 登录页面基类
 * <p>
 * 功能：
 * 1. 统一的页面管理和生命周期控制
 * 2. 公共的UI组件和工具方法
 * 3. 标准化的事件处理
 */
public abstract class BaseLoginPage {
    /**
     * Not final, and it can be null: the bind-phone and forgot-password pages pass null here and
     * for the privacy tip.
     */
    protected Fragment fragment;
    protected final View rootView;
    protected final LoginViewModel viewModel;
    protected final OnPageSwitchListener pageSwitchListener;
    protected PrivacyManager privacyManager;

    public BaseLoginPage(Fragment fragment, View rootView, String privacyTip, LoginViewModel viewModel,
                         OnPageSwitchListener pageSwitchListener) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.viewModel = viewModel;
        // Every field is assigned before the abstract hooks run, because subclass listeners read
        // viewModel and pageSwitchListener. Subclass fields are still unset at this point, since
        // their initializers run only after this constructor returns.
        this.pageSwitchListener = pageSwitchListener;

        // 初始化协议管理器
        this.privacyManager = new PrivacyManager(fragment, rootView, privacyTip);

        // 初始化视图组件
        initViews();

        // 设置事件监听
        setupListeners();
    }

    /**
     * 初始化视图组件
     */
    protected abstract void initViews();

    /**
     * 设置事件监听器
     */
    protected abstract void setupListeners();

    /**
     * 获取视图组件
     */
    protected <T extends View> T findViewById(int id) {
        // The generic return lets callers assign to any View subtype without a cast. A mismatched
        // type fails with ClassCastException at the assignment, and an id absent from rootView
        // gives null.
        return rootView.findViewById(id);
    }

    /**
     * 显示提示信息
     */
    protected void showToast(String message) {
        // Uses the root view's context, so it works on pages constructed with a null fragment.
        Toast.makeText(rootView.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 更新按钮状态
     */
    public abstract void updateButtonState();

    /**
     * 验证用户协议
     * @return true 如果用户已同意协议，false 如果未同意
     */
    protected boolean validateAgreement() {
        // Shows the toast only when the agreement is refused and returns the result unchanged, so
        // callers just return false with no message of their own.
        boolean agreed = privacyManager.checkAgreement();
        if (!agreed) {
            showToast("请阅读并同意用户协议和隐私政策");
        }
        return agreed;
    }

    /**
     * 验证手机号格式
     * @param phone 手机号
     * @return true 如果手机号格式正确，false 如果格式错误
     */
    protected boolean validatePhoneNumber(String phone) {
        // Same contract as validateAgreement: the toast is shown here on failure, and the caller
        // only propagates the boolean.
        if (!VerifyUtil.isValidPhoneNumber(phone, true)) {
            showToast("请输入正确的手机号");
            return false;
        }
        return true;
    }

    /**
     * 验证输入
     * @return true 如果输入有效，false 如果输入无效
     */
    protected boolean validateInput() {
        // 默认实现 - 子类可以重写此方法
        return true;
    }

    /**
     * 重置页面状态
     */
    public void reset() {
        // 默认实现 - 子类可以重写此方法
    }

    /**
     * 清除所有监听器
     */
    public void clearListeners() {
        // 默认实现 - 子类可以重写此方法
    }

    /**
     * 清除 EditText 的文本变化监听器
     * @param editText 要清理的 ClearEditText
     */
    protected void clearEditTextListener(ClearEditText editText) {
        // Each of these helpers ignores null, so clearListeners and reset stay harmless for views
        // the layout did not contain.
        if (editText != null) {
            editText.setOnTextChangeListener(null);
        }
    }

    /**
     * 清除按钮点击事件监听器
     * @param button 要清理的 View
     */
    protected void clearClickListener(View button) {
        if (button != null) {
            button.setOnClickListener(null);
        }
    }

    /**
     * 重置 ClearEditText 的输入状态
     * @param editText 要重置的 ClearEditText
     */
    protected void resetEditText(ClearEditText editText) {
        if (editText != null) {
            editText.setText("");
        }
    }
}

/*
 * Wraps an EditText in a RelativeLayout with a clear icon, a password visibility toggle and a
 * send-code text, arranged by one of three modes read from XML attributes. init inflates the
 * layout and applies the attributes. It then wires a text watcher that updates the clear icon,
 * runs whichever validators were enabled and forwards the text to the listener. The send-code text
 * only notifies its listener; the host calls startCountDown after sending. The timer and listeners
 * are released when the view leaves the window.
 */
package com.zentelio.open.component.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentelio.open.login.R;
import com.zentelio.open.login.util.VerifyUtil;

public class ClearEditText extends RelativeLayout {

    private EditText editText;
    private ImageView ivClear;
    private ImageView ivTogglePassword;
    private TextView tvSendCode;

    /**
     * The modes are read only from XML in init and decide the layout in setupLayout; password mode
     * takes precedence when both are set.
     */
    private boolean isVerifyCodeMode = false;
    private boolean isPasswordMode = false;
    /**
     * The validation flags are set through the enable methods and read on every text change, so
     * enabling one later takes effect from the next edit.
     */
    private boolean isPhoneValidation = false;
    private boolean isAccountValidation = false;
    private boolean isPasswordValidation = false;

    private OnTextChangeListener onTextChangeListener;
    private OnSendCodeClickListener onSendCodeClickListener;

    private CountDownTimer countDownTimer;
    /**
     * Sixty seconds counted in one-second ticks, so the label steps down once per second until
     * onFinish restores it.
     */
    private static final int COUNT_DOWN_TIME = 60000;
    private static final int COUNT_DOWN_INTERVAL = 1000;

    /**
     * 输入框文本变化监听接口。
     * 用于监听输入框中文本的变化，允许外部代码根据输入内容的变化做出响应。
     */
    public interface OnTextChangeListener {
        /**
         * 当输入框中的文本发生变化时回调。
         *
         * @param text 当前文本内容。
         */
        void onTextChanged(String text);
    }

    /**
     * 发送验证码按钮点击监听接口。
     * 用于监听用户点击发送验证码按钮的事件，允许外部代码响应这一操作。
     */
    public interface OnSendCodeClickListener {
        /**
         * 当用户点击发送验证码按钮时回调。
         */
        void onSendCodeClick();
    }

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_clear_edit_text, this, true);

        editText = findViewById(R.id.editText);
        ivClear = findViewById(R.id.ivClear);
        ivTogglePassword = findViewById(R.id.ivTogglePassword);
        tvSendCode = findViewById(R.id.tvSendCode);

        // 输入法不使用全屏编辑模式
        editText.setImeOptions(android.view.inputmethod.EditorInfo.IME_FLAG_NO_FULLSCREEN);

        // The mode layout is applied only when attributes exist; a view built from code alone
        // keeps the inflated layout as it is, and no public setter calls setupLayout.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText);
            String hintText = typedArray.getString(R.styleable.ClearEditText_hint);
            if (hintText != null) {
                editText.setHint(hintText);
            }
            // Password mode replaces this input type in setupLayout, since that runs after it.
            int inputType = typedArray.getInt(R.styleable.ClearEditText_android_inputType, InputType.TYPE_CLASS_TEXT);
            editText.setInputType(inputType);
            // The default of -1, like 0, leaves no length filter on the field.
            int maxLength = typedArray.getInt(R.styleable.ClearEditText_android_maxLength, -1);
            if (maxLength > 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
            isVerifyCodeMode = typedArray.getBoolean(R.styleable.ClearEditText_verifyCodeMode, false);
            isPasswordMode = typedArray.getBoolean(R.styleable.ClearEditText_passwordMode, false);

            setupLayout();
            typedArray.recycle();
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // In password mode the clear icon stays hidden, leaving the end slot to the
                // toggle.
                if (!isPasswordMode) {
                    ivClear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                }
                // Each enabled validator calls setError in turn, so when several are enabled the
                // last one to run sets the message shown, e.g. password over phone.
                if (isPhoneValidation) {
                    validatePhoneNumber(s.toString());
                }
                if (isAccountValidation) {
                    validateAccount(s.toString());
                }

                if (isPasswordValidation) {
                    validatePassword(s.toString());
                }
                // The listener receives the untrimmed text, unlike getText.
                if (onTextChangeListener != null) {
                    onTextChangeListener.onTextChanged(s.toString());
                }
            }
        });

        ivClear.setOnClickListener(v -> {
            // Setting empty text fires afterTextChanged, which hides this icon and clears any
            // validation error through the empty-input branches.
            editText.setText("");
            editText.requestFocus();
        });

        ivTogglePassword.setOnClickListener(v -> togglePasswordVisibility());

        tvSendCode.setOnClickListener(v -> {
            if (onSendCodeClickListener != null) {
                onSendCodeClickListener.onSendCodeClick();
            }
        });
    }

    /**
     * Chooses one of three arrangements. The end padding reserves space so typed text does not run
     * under the icons: 35 dp for a single icon, or 100 dp for the clear icon plus the send-code
     * text.
     */
    private void setupLayout() {
        if (isPasswordMode) {
            ivTogglePassword.setVisibility(VISIBLE);
            ivClear.setVisibility(GONE);
            tvSendCode.setVisibility(GONE);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setPaddingRelative(editText.getPaddingStart(), editText.getPaddingTop(),
                    dpToPx(getContext(), 35), editText.getPaddingBottom());
            LayoutParams toggleLp = (LayoutParams) ivTogglePassword.getLayoutParams();
            toggleLp.addRule(RelativeLayout.ALIGN_PARENT_END);
            ivTogglePassword.setLayoutParams(toggleLp);

        } else if (isVerifyCodeMode) {
            ivTogglePassword.setVisibility(GONE);
            tvSendCode.setVisibility(VISIBLE);
            editText.setPaddingRelative(editText.getPaddingStart(), editText.getPaddingTop(),
                    dpToPx(getContext(), 100), editText.getPaddingBottom());
            // The clear icon moves from the parent end to the start of the send-code text, so the
            // two sit side by side.
            LayoutParams clearLp = (LayoutParams) ivClear.getLayoutParams();
            clearLp.removeRule(RelativeLayout.ALIGN_PARENT_END);
            clearLp.addRule(RelativeLayout.START_OF, R.id.tvSendCode);
            ivClear.setLayoutParams(clearLp);

        } else {
            ivTogglePassword.setVisibility(GONE);
            tvSendCode.setVisibility(GONE);
            editText.setPaddingRelative(editText.getPaddingStart(), editText.getPaddingTop(),
                    dpToPx(getContext(), 35), editText.getPaddingBottom());
            LayoutParams clearLp = (LayoutParams) ivClear.getLayoutParams();
            clearLp.removeRule(RelativeLayout.START_OF);
            clearLp.addRule(RelativeLayout.ALIGN_PARENT_END);
            ivClear.setLayoutParams(clearLp);
        }
    }

    private void togglePasswordVisibility() {
        // The current transformation decides the direction, so the first tap after setupLayout
        // reveals the text and shows the visible icon.
        if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ivTogglePassword.setImageResource(R.drawable.ic_visibility_elegant);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ivTogglePassword.setImageResource(R.drawable.ic_visibility_off_elegant);
        }
        // Moves the cursor after the last character once the text is redrawn with the new
        // transformation.
        editText.setSelection(editText.getText().length());
    }

    private int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 35 dp at density 2.75 gives
        // 96.25 + 0.5 = 96.75, truncated to 96 px.
        return (int) (dp * scale + 0.5f);
    }

    private void validatePhoneNumber(String phoneNumber) {
        try {
            // Only exactly 11 characters reach VerifyUtil; any other non-empty length, 10 or 12
            // alike, gets the length prompt.
            if (phoneNumber.length() == 11) {
                // 当输入11位时就进行校验
                if (!VerifyUtil.isValidPhoneNumber(phoneNumber, true)) {
                    // 格式不正确时显示提示
                    editText.setError("手机号格式不正确");
                } else {
                    // 格式正确时清除错误提示
                    editText.setError(null);
                }
            } else if (phoneNumber.length() > 0) {
                // 当输入不足11位时显示提示
                editText.setError("请输入11位手机号");
            } else {
                // 当输入为空时清除错误提示
                editText.setError(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void validateAccount(String account) {
        try {
            // Accepts 4 to 16 characters with at least one ASCII letter, checked in order so only
            // the first failed rule shows: abc fails length, 1234 fails the letter rule, and ab12
            // passes.
            if (account.length() > 0) {
                if (account.length() < 4) {
                    // 当输入不足4位时显示提示
                    editText.setError("账号长度不能少于4位");
                } else if (account.length() > 16) {
                    // 当输入超过16位时显示提示
                    editText.setError("账号长度不能超过16位");
                } else if (!account.matches(".*[a-zA-Z]+.*")) {
                    // 当输入不包含字母时显示提示
                    editText.setError("账号必须包含字母");
                } else {
                    // 当输入符合要求时清除错误提示
                    editText.setError(null);
                }
            } else {
                // 当输入为空时清除错误提示
                editText.setError(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void validatePassword(String password) {
        try {
            // Accepts 8 to 12 characters containing both an ASCII letter and a digit, reporting
            // the first failing rule. abcdefgh gets the digit error, abc12345 passes, and a
            // 13-character value gets the length error whatever it contains.
            if (password.length() > 0) {
                if (password.length() < 8) {
                    // 当密码长度不足8位时显示提示
                    editText.setError("密码长度不能少于8位");
                } else if (password.length() > 12) {
                    // 当密码长度超过12位时显示提示
                    editText.setError("密码长度不能超过12位");
                } else if (!password.matches(".*[a-zA-Z]+.*")) {
                    // 当密码不包含字母时显示提示
                    editText.setError("密码必须包含字母");
                } else if (!password.matches(".*[0-9]+.*")) {
                    // 当密码不包含数字时显示提示
                    editText.setError("密码必须包含数字");
                } else {
                    // 当密码符合要求时清除错误提示
                    editText.setError(null);
                }
            } else {
                // 当密码为空时清除错误提示
                editText.setError(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startCountDown() {
        // Any running timer is cancelled first, so two timers never write the label; the send-code
        // text stays disabled until onFinish.
        stopCountDown();
        tvSendCode.setEnabled(false);

        countDownTimer = new CountDownTimer(COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 检查View是否还存在
                if (tvSendCode == null || tvSendCode.getContext() == null) {
                    cancel();
                    return;
                }
                // Integer division floors the remaining time, so 59400 ms remaining shows 59.
                tvSendCode.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                if (tvSendCode != null) {
                    tvSendCode.setText("发送验证码");
                    tvSendCode.setEnabled(true);
                }
            }
        }.start();
    }

    /**
     * Cancelling skips onFinish, so the send-code text keeps its disabled state and its last
     * countdown label.
     */
    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the timer here keeps ticks from updating a detached view. The listeners are
        // dropped too, so a view that is reattached later needs them set again.
        stopCountDown();
        // 移除所有监听器
        onTextChangeListener = null;
        onSendCodeClickListener = null;
    }

    public String getText() {
        // Returns trimmed text, so callers ignore surrounding spaces, but the validators still
        // count them because they see the raw text.
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getClearButton() {
        return ivClear;
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Changes only the EditText: the isPasswordMode flag used by the text watcher, the toggle and
     * clear icons, and the padding all stay as setupLayout left them.
     */
    public void setPassword(boolean isPassword) {
        if (isPassword) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    public void enablePhoneValidation(boolean enable) {
        this.isPhoneValidation = enable;
    }

    public void enableAccountValidation(boolean enable) {
        this.isAccountValidation = enable;
    }

    public void enablePasswordValidation(boolean enable) {
        this.isPasswordValidation = enable;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.onTextChangeListener = listener;
    }

    public void setOnSendCodeClickListener(OnSendCodeClickListener listener) {
        this.onSendCodeClickListener = listener;
    }

}

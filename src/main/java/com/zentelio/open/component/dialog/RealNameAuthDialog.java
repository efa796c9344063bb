/*
 * Runs a real-name check form and carries its result back to the host through OnRealNameCallback.
 * Typing in either field turns the submit button on only while both are non-blank, and a click
 * checks the ID number with VerifyUtil and sends the trimmed values to the view model. handleState
 * receives the states the view model posts back. A Success reports status and age and, after a
 * pause, either ends the flow or asks for an anti-addiction check. The check's result either
 * reports a pass or opens a blocking notice. The user id and callback are kept both here and in
 * the view model, so a recreated dialog can restore them.
 */
package com.zentelio.open.component.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.zentelio.open.component.base.BaseDialogFragment;
import com.zentelio.open.component.login.state.RealNameState;
import com.zentelio.open.component.login.viewmodel.BaseViewModel;
import com.zentelio.open.component.login.viewmodel.DialogLifecycleOwner;
import com.zentelio.open.component.login.viewmodel.RealNameViewModel;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.R;
import com.zentelio.open.login.util.SystemApiUtil;
import com.zentelio.open.login.util.VerifyUtil;
import com.lorvera.rhsdk.MNWSDK;

/**
 * 实名认证弹窗
 */
public class RealNameAuthDialog extends BaseDialogFragment {

    private RealNameViewModel viewModel;
    private ClearEditText cetRealName;
    private ClearEditText cetIdCard;
    private View btnSubmit;
    /**
     * Passed unchanged to submitRealName. It and the callback are also kept by the view model, so
     * a dialog that the system recreates still has them.
     */
    private String userId;
    private OnRealNameCallback onRealNameCallback;

    /**
     * Listener for the host. onRNS fires on every Success. onEvent carries false when status 2
     * ends the flow and true when the anti-addiction check passes. onCancel fires from the close
     * icon, and onSwitch fires from the extra action of the anti-addiction notice.
     */
    public interface OnRealNameCallback {
        void onEvent(int realNameAuthStatus,int age,boolean pass);

        void onCancel();

        void onRNS(int realNameAuthStatus,int age);

        void onSwitch();
    }


    /**
     * userId is kept in a plain field, not in fragment arguments, so after recreation it only
     * comes back through the view model copy in setupViewModel.
     */
    public static RealNameAuthDialog newInstance(String userId) {
        RealNameAuthDialog dialog = new RealNameAuthDialog();
        dialog.userId = userId;
        return dialog;
    }

    @Override
    protected BaseViewModel getViewModel() {
        // Returns null until setupViewModel has run.
        return viewModel;
    }

    @Override
    protected void setupViewModel() {
        lifecycleOwner = new DialogLifecycleOwner();
        viewModel = new ViewModelProvider(this).get(RealNameViewModel.class);
        // The first creation hands the user id and callback to the view model; a recreated dialog
        // takes them back from it.
        if (viewModel.realNameCallback == null) {
            viewModel.userId = userId;
            viewModel.realNameCallback = onRealNameCallback;
        } else {
            userId = viewModel.userId;
            onRealNameCallback = viewModel.realNameCallback;
        }
        // States are observed on the dialog's own lifecycle owner rather than on the fragment
        // itself.
        viewModel.getRealNameState().observe(lifecycleOwner, this::handleState);
    }

    private void handleState(RealNameState state) {
        // States that arrive while the dialog is not showing are dropped, so no callback or
        // follow-up step fires for them.
        if (!isShowing) {
            return;
        }
        if (state instanceof RealNameState.Success) {
            RealNameState.Success success = (RealNameState.Success) state;
            //实名认证成功 返回年龄和状态
            int realNameAuthStatus = success.realNameAuthStatus;
            int age = success.age;
            if (onRealNameCallback != null) {
                onRealNameCallback.onRNS(realNameAuthStatus,age);
            }
            // Status and age are copied into locals, so the delayed step uses this state's values.
            // Example: status 2 gives onEvent(2, age, false) and dismiss with no check, while
            // status 1 gives antiAddiction(1, age), whose answer comes back as an AntiAddiction
            // state.
            handler.postDelayed(() -> {
                if (realNameAuthStatus == 2) {
                    if (onRealNameCallback != null) {
                        onRealNameCallback.onEvent(realNameAuthStatus,age,false);
                    }
                    dismiss();
                    return;
                }
                viewModel.antiAddiction(realNameAuthStatus,age);
            }, 1500);

        } else if (state instanceof RealNameState.AntiAddiction) {
            RealNameState.AntiAddiction antiAddiction = (RealNameState.AntiAddiction) state;
            boolean pass = antiAddiction.pass;
            int realNameAuthStatus = antiAddiction.realNameAuthStatus;
            int age = antiAddiction.age;
            // After 1500 ms this dialog is dismissed in either case. On a fail the notice is shown
            // through the parent fragment manager before that dismiss, and the host gets no
            // onEvent, only onSwitch if the notice's extra action is used.
            handler.postDelayed(() -> {
                if(pass){
                    showToast("防沉迷通过,请尽情玩耍吧");
                    if (onRealNameCallback != null) {
                        onRealNameCallback.onEvent(realNameAuthStatus,age,true);
                    }
                }else{
                    showAntiAddictionDialog();
                }
                dismiss();
            }, 1500);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_real_name_auth, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ((TextView) view.findViewById(R.id.tvTitle)).setText("实名认证");
        TextView tvTip = view.findViewById(R.id.tvContent);
        tvTip.setText(R.string.real_name_tip);
        tvTip.setMovementMethod(new ScrollingMovementMethod());
        // Returning false leaves the touch event to the TextView, so its ScrollingMovementMethod
        // still scrolls the tip.
        tvTip.setOnTouchListener((v, event) -> {
            /*点击tip后，父view进行拦截。由textview自己处理滑动动作*/
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Masking with ACTION_MASK drops the pointer index bits, so the comparison with
            // ACTION_UP works for any pointer.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    /*放开后，再让父view拦截*/
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return false;
        });
        cetRealName = view.findViewById(R.id.cetRealName);
        cetIdCard = view.findViewById(R.id.cetIdCard);
        btnSubmit = view.findViewById(R.id.btnSubmit);

        view.findViewById(R.id.ivClose).setOnClickListener(v -> {
            // The dialog is dismissed before the host hears onCancel.
            dismiss();
            if (onRealNameCallback != null) {
                onRealNameCallback.onCancel();
            }
        });

        // Both fields share one handler, so the button state is recomputed from both values on
        // every edit.
        cetRealName.setOnTextChangeListener(v -> updateButtonState());
        cetIdCard.setOnTextChangeListener(v -> updateButtonState());

        btnSubmit.setOnClickListener(v -> {
            // A failed check only shows a toast, and nothing is sent.
            if (validateInput()) {
                viewModel.submitRealName(userId, cetRealName.getText().trim(), cetIdCard.getText().trim());
            }
        });
    }

    private boolean validateInput() {
        // Only the ID number is checked here. A blank name is kept out by updateButtonState, which
        // disables the button.
        String idCard = cetIdCard.getText().trim();
        if (!VerifyUtil.isValidIdCard(idCard)) {
            showToast("请输入正确的身份证号码");
            return false;
        }
        return true;
    }

    private void updateButtonState() {
        String name = cetRealName.getText().trim();
        String idCard = cetIdCard.getText().trim();
        // Example: a name of "  " trims to empty, so the button stays disabled even when an ID is
        // entered.
        btnSubmit.setEnabled(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard));
    }

    // 显示游戏提示对话框
    private void showYoungTipDialog(int realNameAuthStatus,int age) {
        AskConfirmDialog dialog = new AskConfirmDialog();
        dialog.setTitle("游戏健康提醒");
        dialog.setContent("    您为未成年玩家，仅可在每周五、周六、周日和法定节假日每日20时至21时可登游戏，其余时间段均禁止登录游戏。未满8周岁的用户无法登录游戏。\n    我公司所提供的游戏付费服务，8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币；16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。");
        dialog.setConfirmText("我知道了");
        dialog.setCancelVisible(false);
        dialog.setCancelable(false);
        dialog.setOnConfirmListener(new AskConfirmDialog.OnConfirmListener() {
            @Override
            public void onSure() {
                // Under 8 (for example age 7) the child block notice opens instead of the
                // anti-addiction check, whose result would come back through handleState.
                if(age<8){
                    showChildForbidDialog();
                    return;
                }
                viewModel.antiAddiction(realNameAuthStatus,age);
            }

            @Override
            public void cancel() {

            }
        });
        dialog.show(getParentFragmentManager(), "yong_tip");
    }
    /**
     * Blocking notice whose cancel button is hidden and which cannot be cancelled, so confirming
     * it, which exits the app, is its only way out.
     */
    private void showChildForbidDialog(){
        AskConfirmDialog dialog = new AskConfirmDialog();
        dialog.setTitle("游戏健康提醒");
        dialog.setContent("您未满8周岁，无法登录游戏");
        dialog.setConfirmText("退出游戏");
        dialog.setCancelVisible(false);
        dialog.setCancelable(false);
        dialog.setOnConfirmListener(new AskConfirmDialog.OnConfirmListener() {
            @Override
            public void onSure() {
                SystemApiUtil.exitApp(MNWSDK.getInstance().getContext());
            }

            @Override
            public void cancel() {

            }
        });
        dialog.show(getParentFragmentManager(), "child_forbid");
    }
    //防沉迷失败 显示游戏提示对话框
    private void showAntiAddictionDialog() {
        AskConfirmDialog dialog = new AskConfirmDialog();
        dialog.setTitle("防沉迷提示");
        dialog.setContent("如果您是未成年人，请在家长监督下填写自己真实的身份证信息，根据《国家新闻出版署关于防止未成年人沉迷网络游戏工作的通知》以及《国家新闻出版署关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》，对你有以下限制：\n" +
                "游戏登录\n" +
                "1、周五、周六、周日及法定节假日： 每日仅能在20时至21时期间登录，累计在线时长不能超过1小时，超时将无法继续进行游戏。\n" +
                "2、其他时间禁止登录游戏。\n" +
                "游戏充值\n" +
                "1、对未满8周岁的用户不得提供游戏充值服务。\n" +
                "2、8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币。\n" +
                "3、16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。");
        dialog.setConfirmText("退出游戏");
        dialog.setCancelVisible(false);
        dialog.setCancelable(false);
        // The extra action turned on here is answered by onExt below, which hands control to the
        // host through onSwitch.
        dialog.setExt(true);
        dialog.setOnConfirmListener(new AskConfirmDialog.OnConfirmListener() {
            @Override
            public void onSure() {
                // Confirming dismisses this dialog and then exits the app through the context held
                // by MNWSDK.
                dismiss();
                SystemApiUtil.exitApp(MNWSDK.getInstance().getContext());
            }

            @Override
            public void cancel() {

            }

            @Override
            public void onExt() {
                if (onRealNameCallback != null) {
                    onRealNameCallback.onSwitch();
                }
            }
        });
        dialog.show(getParentFragmentManager(), "anti_addiction");
    }


    /**
     * Set this before setupViewModel runs, because that step copies the callback into the view
     * model for restoring after recreation.
     */
    public void setOnRealNameCallback(OnRealNameCallback onRealNameCallback) {
        this.onRealNameCallback = onRealNameCallback;
    }
}

/*
 * Runs the steps that follow a login: it reports a login or register event, optionally shows the
 * floating window, then routes the user by real-name state to the real-name dialog, the server
 * anti-addiction check or a direct success callback on the OnLoginFollowListener. The single
 * shared instance owns the kick state, a Runnable posted on a main-looper Handler that forces a
 * minor offline after the server-reported remaining play time. processLoginFollow stops any
 * pending kick first, and startKickTimer is reached only from the anti-addiction check or a
 * real-name dialog that asks for monitoring.
 */
package com.zentelio.open.login.core;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zentelio.miniworld.ad.internal.ToastShowUtil;
import com.zentelio.open.client.api.MiniClientApi;
import com.zentelio.open.component.dialog.AskConfirmDialog;
import com.zentelio.open.component.dialog.RealNameAuthDialog;
import com.zentelio.open.component.floating.FloatingWindowManager;
import com.zentelio.open.login.module.CallInfo;
import com.zentelio.open.login.util.DataStoreSecurityUtil;
import com.zentelio.open.login.util.JsonUtils;
import com.zentelio.open.login.util.SystemApiUtil;
import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.recreate.bean.AntiAddictionData;
import com.lorvera.rhsdk.recreate.bean.RemainPlayTimeData;
import com.lorvera.rhsdk.recreate.user.MiniUserTaskClient;
import com.lorvera.rhsdk.utils.MNWUtils;
import com.lorvera.rhsdk.verify.UToken;

public class MiniLoginController {

    public static final boolean isApproval = false;

    private MiniLoginController() {

    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches Holder, once and
     * without explicit locking.
     */
    private static class Holder {
        private static final MiniLoginController INSTANCE = new MiniLoginController();
    }

    public static MiniLoginController getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 分发上层请求
     */
    public void handleRequest(CallInfo callInfo) {
        // dispatch returns false when no RequestFun handler matches the fun name or the handler
        // threw; that case is answered here with code -5, the hint text and empty data, so the
        // caller still gets a response.
        boolean dispatchResult = RequestDispatcher.dispatch(callInfo);
        if(!dispatchResult) {
            MNWSDKService.getInstance().doWrapResponse(callInfo, -5,
                    "please check the callInfo data structure", "");
        }
    }

    /**
     * 登录后续处理：埋点、悬浮窗、实名认证及防沉迷
     */
    public void processLoginFollow(UToken uToken, boolean isShowFloat, Activity context, OnLoginFollowListener listener) {
        /** 登录/注册埋点事件 */
        UnityEventHelper.deriveBpEvent(uToken.isLogin() ? UnityEventHelper.BPConst.EVENT_LOGIN : UnityEventHelper.BPConst.EVENT_REGISTER);
        /** 停止防沉迷踢出计时 */
        stopKickTimer();

        // The dialogs below all go through getSupportFragmentManager, so the activity must be a
        // live FragmentActivity. When this check fails, the login event and the timer stop above
        // have already run; the listener gets code 5 carrying a 502 result JSON.
        if (!(context instanceof FragmentActivity) || context.isFinishing() || context.isDestroyed()) {
            Log.w(MiniClientApi.TAG, "processLoginFollow termination！You must set your UnityPlayerActivity extends androidx.appcompat.app.AppCompatActivity");
            if (listener != null) {

                listener.onFailure(5, MNWUtils.getResultJson(502, "You must set your GameMainActivity extends androidx.appcompat.app.AppCompatActivity"));
            }
            return;
        }


        // 显示悬浮窗
        if (isShowFloat) {
            // setUserInfo comes before show so the window displays this token's user.
            FloatingWindowManager.getInstance(context).setUserInfo(uToken);
            FloatingWindowManager.getInstance(context).show();
        }
        // 实名认证处理
        if (isOpenRealNameAuth(uToken)) {
            // 如果已经进行实名认证
            if (hasRealName(uToken)) {
                // 已实名用户首次登录时提示一次
                handleRNTip(context, uToken);
                //已经进行实名认证,但是未成年,进入防沉迷处理
                if (!isAdult(uToken)) {
                    // Routing: an openRealNameAuth value of 1 skips every real-name step.
                    // Otherwise status 2 or 3 counts as real-named and only 2 as adult, so status
                    // 3 reaches this server check, status 2 succeeds at once, and any other status
                    // opens the real-name dialog.
                    antiAddiction(context, uToken, listener);
                } else {
                    // 成年人直接回调成功
                    handleCallBack(listener, uToken);
                }
            } else {
                // 未实名，弹出实名认证框
                showRealNameAuthDialog(context, uToken, listener);
            }
        } else {
            // 无需实名认证，直接回调成功
            handleCallBack(listener, uToken);
        }
    }

    /**
     * Shows the already-verified toast once per user on this device: the flag key is built from
     * the user id, e.g. user 42 uses USER_ID42RNSuffix, and any non-empty stored value suppresses
     * the toast later.
     */
    private void handleRNTip(Activity context, UToken uToken) {
       if(null != uToken) {
           String userId = uToken.getUserId();
           Application application = MNWSDK.getInstance().getApplication();
           String key = "USER_ID" + userId + "RNSuffix";
           String data = DataStoreSecurityUtil.readData(application, key);
           if (TextUtils.isEmpty(data)) {
               // 首次提示后记录标记
               ToastShowUtil.show(context, "恭喜！您的账号已在我平台完成实名验证，无需再次操作");
               DataStoreSecurityUtil.writeData(application, key, "1");
           }
       }
    }


    /**
     * Local logout: clears the service cache, the token held by MNWSDK and the persisted
     * KEY_USER_DATA entry that onRNS writes. The kick timer calls it right after showing the
     * offline dialog.
     */
    public void clearUserInfo() {
        // 清理缓存及本地用户令牌
        MNWSDKService.getInstance().clearCache();
        MNWSDK.getInstance().updateUToken(null);
        DataStoreSecurityUtil.clearData(MNWSDK.getInstance().getApplication(), DataStoreSecurityUtil.InnerConstant.KEY_USER_DATA);
    }

    /**
     * 弹出实名认证框
     */
    private void showRealNameAuthDialog(Activity context, UToken uToken, OnLoginFollowListener followListener) {
        String userId = uToken.getUserId();
        // The cast holds because processLoginFollow returns early for any context that isn't a
        // FragmentActivity.
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        RealNameAuthDialog realNameAuthDialog = RealNameAuthDialog.newInstance(userId);
        realNameAuthDialog.setOnRealNameCallback(new RealNameAuthDialog.OnRealNameCallback() {
            @Override
            public void onEvent(int realNameAuthStatus, int age, boolean needMonitor) {
                // The token is updated from the dialog's result and success is reported whatever
                // the status; a kick timer starts only when the dialog asks for monitoring, after
                // the listener has run.
                uToken.setRealNameAuthStatus(realNameAuthStatus);
                uToken.setAge(age);
                handleCallBack(followListener, uToken);

                if(needMonitor) {
                    // startKickTimer reads the unified token from
                    // MNWSDK.getInstance().getUToken(), not from this uToken, so the SDK must
                    // already hold the logged-in token.
                    startKickTimer();
                }
            }

            @Override
            public void onRNS(int realNameAuthStatus, int age) {
                // 实名成功后保存用户令牌到本地
                uToken.setRealNameAuthStatus(realNameAuthStatus);
                uToken.setAge(age);

                // Persists the updated token as JSON under KEY_USER_DATA; this callback doesn't
                // notify the listener, which only onEvent, onCancel and onSwitch do.
                DataStoreSecurityUtil.writeData(context.getApplicationContext(), DataStoreSecurityUtil.InnerConstant.KEY_USER_DATA, JsonUtils.toJson(uToken));

            }

            @Override
            public void onCancel() {
                if (followListener != null) {
                    followListener.onCancel();
                }
            }

            @Override
            public void onSwitch() {
                if (followListener != null) {
                    followListener.onSwitch();

                }
            }
        });

        realNameAuthDialog.show(fragmentManager, "real_name_auth");
        UnityEventHelper.deriveBpEvent(UnityEventHelper.BPConst.EVENT_REALNAME_LOADING);
    }

    /** 防沉迷踢出计时器 */
    private Runnable kickTimer = null;
    /**
     * Bound to the main looper so the kick Runnable, which shows a dialog, runs on the UI thread
     * whichever thread delivers the server reply; kickTimer keeps the last posted Runnable so it
     * can be removed, and is null when none is pending.
     */
    private final  Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * 按剩余游戏时长开启防沉迷踢出计时器
     */
    private void startKickTimer() {
        // Asks the server for the remaining play time; a failed, null or unsuccessful reply posts
        // nothing and leaves any earlier timer as it was.
        MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).getRemainPlayTime(MNWSDK.getInstance().getUToken().getUnifiedToken(),
                new ISmartCallback<MiniResponse<RemainPlayTimeData>>() {

                    @Override
                    public void onSucceed(MiniResponse<RemainPlayTimeData> data) {
                        Log.w(MiniClientApi.TAG, "timingKick|getRemainPlayTime|onSucceed:" + data);
                        if(data != null && data.isSuccess()) {
                            int remainTime = data.getData().getRemainTime();
                            // On kick, the offline dialog is shown first with a null listener, so
                            // it has no switch-account button. The user data is then cleared, and
                            // Unity receives the kick event with code 0. A timer scheduled by an
                            // earlier reply is removed first, so only one kick is pending.
                            stopKickTimer();
                            kickTimer = () -> {
                                // The kick uses MNWSDK.getInstance().getContext() as the activity,
                                // not the one passed to processLoginFollow, so the dialog appears
                                // on whatever activity the SDK holds when the timer fires.
                                showAntiAddictionDialog(MNWSDK.getInstance().getContext(), true, null);
                                clearUserInfo();
                                MNWSDKService.getInstance().doWrapResponse(UnityEventHelper.deriveAddictionKickEvent(), 0, "", "");
                            };
                            // remainTime is treated as seconds: 3600 gives a 3,600,000 ms delay.
                            // The long literal keeps the product from overflowing int; zero or a
                            // negative value runs the kick as soon as the main thread is free.
                            mainThreadHandler.postDelayed(kickTimer, remainTime * 1000L);
                        }
                     }

                    @Override
                    public void onFailed(Throwable throwable) {
                        Log.w(MiniClientApi.TAG, "timingKick|getRemainPlayTime|onFailed:" + throwable.getMessage());
                    }
                });

    }

    /**
     * 停止防沉迷踢出计时器
     */
    public void stopKickTimer() {
        // Removes the pending kick, if any, and clears the field, so a second call does nothing.
        // processLoginFollow calls it first, so a new login cancels a kick set for the previous
        // session.
        if (kickTimer != null) {
            mainThreadHandler.removeCallbacks(kickTimer);
            kickTimer = null;
        }
    }


    private void handleCallBack(OnLoginFollowListener followListener, UToken uToken) {
        if (followListener != null) {
            followListener.onSuccess(uToken);
        }
    }

    /**
     * Server check for a real-named minor. Result 2 shows the blocking dialog with a
     * switch-account button and sends no success; any other result reports success, then starts
     * the kick timer. An unsuccessful reply and a network failure both reach onFailure with code
     * 29.
     */
    private void antiAddiction(Activity context, UToken uToken, OnLoginFollowListener followListener) {
        Log.i(MiniClientApi.TAG, "antiAddiction|uToken:" + uToken);
        // 未成年人防沉迷校验
        String loginToken = uToken.getUnifiedToken();
        //接口请求
        MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).antiAddiction(loginToken, new ISmartCallback<MiniResponse<AntiAddictionData>>() {
            @Override
            public void onSucceed(MiniResponse<AntiAddictionData> data) {
                Log.i(MiniClientApi.TAG, "antiAddiction|onSucceed:" + data);
                if(data.isSuccess()) {
                    int antiAddictionResult = data.getData().getAntiAddictionResult();
                    if (antiAddictionResult == 2) {
                        // 不可游戏，弹出防沉迷提示
                        showAntiAddictionDialog(context, false, followListener);

                    } else {
                        // 可游戏，回调成功并开启踢出计时
                        handleCallBack(followListener, uToken);
                        startKickTimer();
                    }
                } else if (followListener != null){
                    followListener.onFailure(29, data.getErrorMsg());
                }

            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.w(MiniClientApi.TAG, "antiAddiction|onFailed:" + throwable);
                if (followListener != null) {
                    followListener.onFailure(29, throwable.getMessage());
                }
            }
        });
    }

    private void showChildForbidDialog(Activity context) {
        // Blocking dialog: no cancel button and not cancelable, so back press or an outside tap
        // can't close it; the confirm button exits the app.
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        AskConfirmDialog askConfirmDialog = new AskConfirmDialog();
        askConfirmDialog.setTitle("防沉迷提示");
        askConfirmDialog.setContent("您未满8周岁，无法登录游戏");
        askConfirmDialog.setConfirmText("退出游戏");
        askConfirmDialog.setCancelVisible(false);
        askConfirmDialog.setCancelable(false);
        askConfirmDialog.setOnConfirmListener(new AskConfirmDialog.OnConfirmListener() {

            @Override
            public void onSure() {

                // 点击退出应用
                SystemApiUtil.exitApp(context);

            }

            @Override
            public void cancel() {

            }
        });
        askConfirmDialog.show(fragmentManager, "child_forbid");
    }

    /**
     * 展示提示（防沉迷）
     */
    private void showAntiAddictionDialog(Activity context, boolean isOff, OnLoginFollowListener followListener) {
        // isOff picks the forced-offline text used by the kick timer, otherwise the restriction
        // text shown when the server check returns 2. Both block like the child dialog and exit on
        // confirm; a non-null listener also enables the extra button, whose onExt forwards to
        // onSwitch.
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        AskConfirmDialog askConfirmDialog = new AskConfirmDialog();
        String title;
        String body;
        if(isOff) {
            title = "下线提示";
            body = "根据《国家新闻出版署关于防止未成年人沉迷网络游戏工作的通知》以及《国家新闻出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的要求，" +
                    "未成年人玩家仅可在每周五、周六周日和法定节" +
                    "假日每日20时至21时登录游戏。您已达到规定游玩时间，将会被系统强制下线。";
        } else {
            title = "防沉迷提示";
            body = "如果您是未成年人，请在家长监督下填写自己真实的身份证信息，根据《国家新闻出版署关" +
                    "于防止未成年人沉迷网络游戏工作的通知》以及《国家新闻出版署关于进一步严格管理 " +
                    "切实防止未成年人沉迷网络游戏的通知》，对你有以下限制：\n" +
                    "游戏登录\n" +
                    "1、周五、周六、周日及法定节假日： 每日仅能在20时至21时期间登录，累计在线时长不能超过1小时，超时将无法继续进行游戏。\n" +
                    "2、其他时间禁止登录游戏。\n" +
                    "游戏充值\n" +
                    "1、对未满8周岁的用户不得提供游戏充值服务。\n" +
                    "2、8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币。\n" +
                    "3、16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。";
        }
        askConfirmDialog.setTitle(title);
        askConfirmDialog.setContent(body);
        askConfirmDialog.setConfirmText("退出游戏");
        askConfirmDialog.setCancelVisible(false);
        askConfirmDialog.setCancelable(false);
        if (followListener != null) {
            askConfirmDialog.setExt(true);
        }
        askConfirmDialog.setOnConfirmListener(new AskConfirmDialog.OnConfirmListener() {
            @Override
            public void onSure() {
                // 点击退出应用
                SystemApiUtil.exitApp(context);
            }

            @Override
            public void onExt() {
                // 切换账号
                if (followListener != null) {
                    followListener.onSwitch();
                }
            }

            @Override
            public void cancel() {

            }
        });
        askConfirmDialog.show(fragmentManager, "anti_addiction");
    }

    /**
     * 是否成年
     */
    private boolean isAdult(UToken uToken) {
        // Only status 2 counts as adult; a null token is neither adult nor real-named.
        return uToken != null && (uToken.getRealNameAuthStatus() == 2);
    }

    /**
     * 是否需要实名认证
     */
    private boolean isOpenRealNameAuth(UToken uToken) {
        // Any value other than 1 turns real-name handling on; a null token turns it off.
        return uToken != null && (uToken.getOpenRealNameAuth() != 1);
    }

    /**
     * 是否已实名
     */
    private boolean hasRealName(UToken uToken) {
        return uToken != null && (uToken.getRealNameAuthStatus() == 2 || uToken.getRealNameAuthStatus() == 3);
    }


    /**
     * 触发登录等操作跟随事件.
     */
    public interface OnLoginFollowListener {
        /**
         * 认证成功
         */
        void onSuccess(UToken uToken);

        /**
         * 切换账号
         */
        void onSwitch();

        /**
         * 取消认证
         */
        void onCancel();

        /**
         * 失败
         *
         * @param errno code
         * @param msg   message
         */
        void onFailure(int errno, String msg);
    }

}

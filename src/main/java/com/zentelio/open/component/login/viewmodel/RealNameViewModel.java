/*
 * Backs the real-name verification dialog in two steps. submitRealName checks the ID number
 * locally, sends it through UserRepository and posts a Success state with the returned status and
 * age. antiAddiction then runs the anti-addiction query and posts a result carrying the same
 * status and age. Both steps report through handleToastWithLoading and reach the view through the
 * realNameState LiveData.
 */
package com.zentelio.open.component.login.viewmodel;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zentelio.open.component.dialog.RealNameAuthDialog;
import com.zentelio.open.component.login.state.RealNameState;
import com.zentelio.open.component.user.repository.UserRepository;
import com.zentelio.open.login.core.UnityEventHelper;
import com.zentelio.open.login.util.VerifyUtil;
import com.lorvera.rhsdk.MNWLogger;
import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.recreate.bean.AntiAddictionData;
import com.lorvera.rhsdk.recreate.util.AppErrorUtil;
import com.lorvera.rhsdk.verify.URealNameInfo;

public class RealNameViewModel extends BaseViewModel {

    private final MutableLiveData<RealNameState> realNameState = new MutableLiveData<>();
    private final UserRepository userRepository;
    /**
     * The dialog's user id and callback. The view model outlives a recreation of the dialog, whose
     * own fields are lost then.
     */
    public String userId;
    public RealNameAuthDialog.OnRealNameCallback realNameCallback;

    public RealNameViewModel() {
        this.userRepository = new UserRepository();
    }

    /**
     * 提交实名认证
     */
    public void submitRealName(String userId, String realName, String idCard) {
        // 验证身份证号码
        if (!VerifyUtil.isValidIdCard(idCard)) {
            // An invalid ID number is rejected before any loading or network call.
            realNameState.setValue(new RealNameState.Error("请输入正确的身份证号码"));
            return;
        }

        showLoading("提交中...");
        userRepository.realName(userId, realName, idCard, new IMNWEventResponse<URealNameInfo>() {
            @Override
            public void onSucceed(URealNameInfo data) {
                int realNameAuthStatus = data.getRealNameAuthStatus();
                // The result passes only when isRealname is true and the status is neither -1 nor
                // 1. For example, isRealname true with status 0 succeeds, while status 1 shows the
                // REAL_INFO_VERIFY_FAIL message and posts no state.
                if(!data.isRealname() || realNameAuthStatus ==-1 || realNameAuthStatus == 1){
                    handleToastWithLoading(AppErrorUtil.AppError.REAL_INFO_VERIFY_FAIL.getMessage(), false);
                    return;
                }
                // The Success state and the tracking event are produced inside the follow-up given
                // to handleToastWithLoading.
                handleToastWithLoading("实名认证成功", true, () -> {
                    int age = data.getAge();
                    realNameState.postValue(new RealNameState.Success(realNameAuthStatus, age));
                    UnityEventHelper.deriveBpEvent(UnityEventHelper.BPConst.EVENT_REALNAME_SUCCESS);

                });
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                handleToastWithLoading(AppErrorUtil.parseErrMsg(errorMsg), false);
            }
        });
    }

    /**
     * 防沉迷查询
     */
    public void antiAddiction(int realNameAuthStatus, int age) {
        showLoading("防沉迷检测...");
        // 调用防沉迷查询接口
        new UserRepository().antiAddiction(new IMNWEventResponse<MiniResponse<AntiAddictionData>>() {
            @Override
            public void onSucceed(MiniResponse<AntiAddictionData> data) {
                Log.d("MNWRHSDK", data.toString());
                handleToastWithLoading("检测出结果", true, () -> {
                    int antiAddictionResult = data.getData().getAntiAddictionResult();
                    // A result of 1 becomes true in the AntiAddiction state, and any other value
                    // becomes false.
                    realNameState.postValue(new RealNameState.AntiAddiction(antiAddictionResult == 1, realNameAuthStatus, age));
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // The error code is logged here, but only the parsed message is shown to the user.
                MNWLogger.getInstance().e("防沉迷校验失败,errorCode:" + errorCode +",errorMsg:" + errorMsg);
                handleToastWithLoading(AppErrorUtil.parseErrMsg(errorMsg), false);
            }
        });
    }

    public LiveData<RealNameState> getRealNameState() {
        return realNameState;
    }
}

/*
 * Wraps the SDK's login, verification-code, phone-binding, account-deletion, real-name,
 * anti-addiction and account-query calls. Most methods copy their arguments into an SDK bean or a
 * JSON string and hand the caller's IMNWEventResponse straight to MNWSDK or MNWUser. The methods
 * that use MiniUserTaskClient instead read the current unified token from MNWSDK and adapt
 * ISmartCallback to IMNWEventResponse. On failure they pass a fixed integer per method plus the
 * throwable's message, and they skip a null callback. The class holds no state, so its calls are
 * independent of each other.
 */
package com.zentelio.open.component.user.repository;

import android.text.TextUtils;

import com.zentelio.open.login.util.JsonUtils;
import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.bean.BindOrNotVCodeBean;
import com.lorvera.rhsdk.bean.BindOrUnbindBean;
import com.lorvera.rhsdk.bean.ChangeBindBean;
import com.lorvera.rhsdk.bean.CheckVCodeBean;
import com.lorvera.rhsdk.bean.IdentityInfo;
import com.lorvera.rhsdk.bean.ResetPWParams;
import com.lorvera.rhsdk.bean.VerCodeParams;
import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.plugin.MNWUser;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.recreate.bean.AccountInfo;
import com.lorvera.rhsdk.recreate.bean.AntiAddictionData;
import com.lorvera.rhsdk.recreate.user.MiniUserTaskClient;
import com.lorvera.rhsdk.verify.URealNameInfo;
import com.lorvera.rhsdk.verify.UToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关业务数据访问层
 */
public class UserRepository {

	/**
	 * 手机号登录
	 */
	public void phoneLogin(String phone, String verifyCode, IMNWEventResponse<UToken> callback) throws JSONException {
		// Serializes to a body like
		// {"loginType":"OWN_PHONE","phone":"13800000000","verifyCode":"1234","phoneAreaCode":"+86"}.
		// The area code is fixed at +86, and a JSONException from put goes to the caller.
		JSONObject loginJson = new JSONObject();
		loginJson.put("loginType", "OWN_PHONE");
		loginJson.put("phone", phone);
		loginJson.put("verifyCode", verifyCode);
		loginJson.put("phoneAreaCode", "+86");
		MNWUser.getInstance().ownLogin(loginJson.toString(), callback);
	}

	/**
	 * 账号登录
	 */
	public void accountLogin(String accountNum, String passWord, IMNWEventResponse<UToken> callback) throws JSONException {
		// Builds the same request shape as phoneLogin, but with OWN_ACCOUNT and no area code, and
		// sends it through the same ownLogin entry point.
		JSONObject loginJson = new JSONObject();
		loginJson.put("loginType", "OWN_ACCOUNT");
		loginJson.put("accountNum", accountNum);
		loginJson.put("passWord", passWord);
		MNWUser.getInstance().ownLogin(loginJson.toString(), callback);
	}

	/**
	 * 注册账号
	 */
	public void register(String accountNum, String passWord, IMNWEventResponse<UToken> callback) {
		MNWSDK.getInstance().registerAccount(accountNum, passWord, callback);
	}

	/**
	 * 发送手机注册或者登录用的验证码
	 */
	public void sendPhoneRegOrLoginVCode(String phone, IMNWEventResponse<String> callback) {
		// Register and login codes share the type phone_getVerCode, and the area code is fixed at
		// +86.
		VerCodeParams params = new VerCodeParams();
		params.setAccountNum(phone);
		params.setPhoneAreaCode("+86");
		params.setVerCodeType(VerCodeParams.verCodeType.phone_getVerCode);
		MNWSDK.getInstance().getVerificationCode(params, callback);
	}

	/**
	 * 发送重置密码验证码
	 */
	public void sendPwdResetVCode(String accountNum, IMNWEventResponse<String> callback) {
		// Unlike the phone code request, this one sets no area code, and verifyWay is fixed at 1.
		VerCodeParams params = new VerCodeParams();
		params.setAccountNum(accountNum);
		params.setVerCodeType(VerCodeParams.verCodeType.resetPassword_getVerCode);
		params.setVerifyWay(1);
		MNWSDK.getInstance().getVerificationCode(params, callback);
	}

	/**
	 * 验证验证码
	 */
	public void checkVerifyCode(String checkVCodeType, String accountNum, String unifiedToken, String vCode, IMNWEventResponse<String> callback) {
		// checkVCodeType is passed through unchanged, so the caller decides which kind of code is
		// checked.
		CheckVCodeBean checkVCodeBean = new CheckVCodeBean();
		checkVCodeBean.setAccountNum(accountNum);
		checkVCodeBean.setUnifiedToken(unifiedToken);
		checkVCodeBean.setVerifyCode(vCode);
		checkVCodeBean.setCheckType(checkVCodeType);
		MNWSDK.getInstance().checkVerifyCode(checkVCodeBean, callback);
	}

	/**
	 * 重置密码
	 */
	public void resetPassword(String accountNum, String newPwd, String vCode, IMNWEventResponse<String> callback) {
		ResetPWParams resetPWParams = new ResetPWParams();
		resetPWParams.setAccountNum(accountNum);
		resetPWParams.setNewPassword(newPwd);
		resetPWParams.setVerifyCode(vCode);
		MNWSDK.getInstance().resetPassword(resetPWParams, callback);
	}

	/**
	 * 发送绑定或解绑手机号用到的验证码
	 */
	public void sendBindOrUnbindPhoneVCode(int vCodeType, String unifiedToken, String phone, IMNWEventResponse<String> callback) {
		// vCodeType is forwarded unchanged and decides which kind of bind-or-unbind code is sent.
		// The area code is fixed at +86.
		BindOrNotVCodeBean bindOrNotVCodeBean = new BindOrNotVCodeBean();
		bindOrNotVCodeBean.setUnifiedToken(unifiedToken);
		bindOrNotVCodeBean.setPhoneAreaCode("+86");
		bindOrNotVCodeBean.setPhone(phone);
		bindOrNotVCodeBean.setBindOrNotVCodeType(vCodeType);
		MNWSDK.getInstance().getBindAccountVercode(bindOrNotVCodeBean, callback);
	}

	/**
	 * 绑定或解绑手机号
	 */
	public void bindOrUnbindPhone(int bindOrUnbindType, String unifiedToken, String vCode, IMNWEventResponse<String> callback) {
		BindOrUnbindBean bindOrUnbindBean = new BindOrUnbindBean();
		bindOrUnbindBean.setBindOrUnbindType(bindOrUnbindType);
		bindOrUnbindBean.setUnifiedToken(unifiedToken);
		bindOrUnbindBean.setvCode(vCode);
		MNWSDK.getInstance().BindOrUnbindAccount(bindOrUnbindBean, callback);
	}

	/**
	 * 变更绑定手机号
	 */
	public void changeBindPhone(String unifiedToken, String unbindVCode, String bindVCode, IMNWEventResponse<String> callback) {
		// The unbind code and the bind code travel in one request, and the operation type is fixed
		// to change_bind_phone.
		ChangeBindBean changeBindBean = new ChangeBindBean();
		changeBindBean.setUnifiedToken(unifiedToken);
		changeBindBean.setUnBindVCode(unbindVCode);
		changeBindBean.setBindVCode(bindVCode);
		changeBindBean.setOperateType(String.valueOf(ChangeBindBean.operateType.change_bind_phone));
		MNWSDK.getInstance().changeBind(changeBindBean, callback);
	}

	/**
	 * Requires MNWSDK to hold a current UToken, which is read here without a null check. The test
	 * flag picks which MiniUserTaskClient instance is used. Any failure is reported as code 9 with
	 * the throwable's message, which may be null.
	 */
	public void logout(IMNWEventResponse<MiniResponse<Void>> callback) {
		MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).doLogout(MNWSDK.getInstance().getUToken().getUnifiedToken(), new ISmartCallback<MiniResponse<Void>>() {
			@Override
			public void onSucceed(MiniResponse<Void> miniResponse) {
				if (callback != null) {
					callback.onSucceed(miniResponse);
				}
			}

			@Override
			public void onFailed(Throwable throwable) {
				if (callback != null) {
					callback.onFailed(9, throwable.getMessage());
				}
			}
		});
	}

	/**
	 * The three account-deletion calls (send code, check code, delete) all report failures with
	 * code 15.
	 */
	public void sendDelAccountVCode(IMNWEventResponse<MiniResponse<Void>> callback) {
		MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).sendDelVCode(MNWSDK.getInstance().getUToken().getUnifiedToken(), new ISmartCallback<MiniResponse<Void>>() {
			@Override
			public void onSucceed(MiniResponse<Void> miniResponse) {
				if (callback != null) {
					callback.onSucceed(miniResponse);
				}
			}

			@Override
			public void onFailed(Throwable throwable) {
				if (callback != null) {
					callback.onFailed(15, throwable.getMessage());
				}
			}
		});
	}

	public void checkDelAccountVCode(String vCode, IMNWEventResponse<MiniResponse<Void>> callback) {
		// Reuses the generic checkVCode call with a null second argument and the fixed check type
		// "delAccount".
		MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).checkVCode(MNWSDK.getInstance().getUToken().getUnifiedToken(), null, "delAccount", vCode,
				new ISmartCallback<MiniResponse<Void>>() {
					@Override
					public void onSucceed(MiniResponse<Void> miniResponse) {
						if (callback != null) {
							callback.onSucceed(miniResponse);
						}
					}

					@Override
					public void onFailed(Throwable throwable) {
						if (callback != null) {
							callback.onFailed(15, throwable.getMessage());
						}
					}
				});
	}

	public void delAccount(String vCode, IMNWEventResponse<MiniResponse<Void>> callback) {
		// The code is sent again with the deletion request itself, separately from
		// checkDelAccountVCode.
		MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).delAccount(MNWSDK.getInstance().getUToken().getUnifiedToken(), vCode, new ISmartCallback<MiniResponse<Void>>() {
			@Override
			public void onSucceed(MiniResponse<Void> miniResponse) {
				if (callback != null) {
					callback.onSucceed(miniResponse);
				}
			}

			@Override
			public void onFailed(Throwable throwable) {
				if (callback != null) {
					callback.onFailed(15, throwable.getMessage());
				}
			}
		});
	}

	public void realName(String userId, String realName, String idCard, IMNWEventResponse<URealNameInfo> callback) {
		IdentityInfo realNameInfo = new IdentityInfo();
		// userId is the id the real-name dialog was opened with, not the unified token.
		realNameInfo.setUserId(userId);
		realNameInfo.setIdName(realName); // 姓名
		realNameInfo.setIdCard(idCard);  // 身份证号
		MNWSDK.getInstance().authenticateID(realNameInfo, callback);
	}

	public void queryAccountInfo(IMNWEventResponse<AccountInfo> callback) {
		UToken uToken = MNWSDK.getInstance().getUToken();
		// Fails at once with code 69, and makes no network call, when there is no token or its
		// unified token is empty.
		if (uToken == null || TextUtils.isEmpty(uToken.getUnifiedToken())) {
			if (callback != null) {
				callback.onFailed(69, "登录信息已失效");
			}
			return;
		}
		MNWSDK.getInstance().queryAccountInfoByToken(uToken.getUnifiedToken(), new IMNWEventResponse<String>() {
			@Override
			public void onSucceed(String json) {
				// The SDK returns raw JSON. A null parse result and any exception both map to code
				// 69, each with its own message, while failures from the SDK call keep their
				// original code and message.
				try {
					AccountInfo accountInfo = JsonUtils.fromJson(json, AccountInfo.class);
					if (accountInfo != null) {
						if (callback != null) {
							callback.onSucceed(accountInfo);
						}
					} else {
						if (callback != null) {
							callback.onFailed(69, "账户信息为空");
						}
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onFailed(69, "账户信息解析失败");
					}
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				if (callback != null) {
					callback.onFailed(errorCode, errorMsg);
				}
			}
		});
	}

	public void antiAddiction(IMNWEventResponse<MiniResponse<AntiAddictionData>> callback) {
		// Failures here are reported with code 29 and the throwable's message.
		MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).antiAddiction(MNWSDK.getInstance().getUToken().getUnifiedToken(), new ISmartCallback<MiniResponse<AntiAddictionData>>() {
			@Override
			public void onSucceed(MiniResponse<AntiAddictionData> response) {
				if (callback != null) {
					callback.onSucceed(response);
				}
			}

			@Override
			public void onFailed(Throwable throwable) {
				if (callback != null) {
					callback.onFailed(29, throwable.getMessage());
				}
			}
		});
	}
}

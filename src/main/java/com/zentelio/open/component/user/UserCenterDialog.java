/*
 * Shows the logged-in user's account summary in a dialog, with two more pages in a ViewFlipper for
 * verifying the current phone and binding a new one. onCreateView builds a PageManager over the
 * inflated layout, resets it to the summary page and asks LoginViewModel to load account info,
 * while setupViewModel observes the view model's login and account-info states. Account-info
 * states fill the name label and the bind button. Login states drive the flow: an unbind success
 * opens the bind page, a bind success shows a confirm tip that ends in an SDK logout, and a logout
 * success notifies the listener and dismisses. release removes both observers and drops the views,
 * pages and listener.
 */
package com.zentelio.open.component.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.zentelio.open.component.assist.OnPageSwitchListener;
import com.zentelio.open.component.base.BaseDialogFragment;
import com.zentelio.open.component.dialog.AskConfirmDialog;
import com.zentelio.open.component.login.page.BindPhonePage;
import com.zentelio.open.component.login.page.UnbindPhonePage;
import com.zentelio.open.component.login.state.LoginState;
import com.zentelio.open.component.login.viewmodel.BaseViewModel;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.user.state.AccountInfoState;
import com.zentelio.open.login.R;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.recreate.bean.AccountInfo;
import com.lorvera.rhsdk.verify.UToken;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterDialog extends BaseDialogFragment {

	/**
	 * These indices go straight into ViewFlipper.setDisplayedChild, so they must match the order
	 * of the flipper's children in the layout: summary, verify current phone, bind new phone.
	 */
	private static final int PAGE_USER_CENTER = 0;
	private static final int PAGE_UNBIND_PHONE  = 1;
	private static final int PAGE_BIND_PHONE = 2;

	private PageManager pageManager;
	private OnUserCenterActionListener listener;

	private TextView tvUserName;
	private View btnBindPhone;
	private UToken userInfo;
	private LoginViewModel viewModel;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_user_center, container, false);
		// PageManager is built before initViews so the bind and back buttons can switch pages.
		// viewModel must already be assigned by setupViewModel at this point, because the subpages
		// receive it and loadAccountInfo is called on it below.
		pageManager = new PageManager(root, viewModel);
		initViews(root);
		// Starts on the summary page with no animation, whatever page was shown when the dialog
		// last closed.
		reset();
		// The result arrives through the account-info observer, which fills the label and the bind
		// button.
		viewModel.loadAccountInfo();
		return root;
	}

	private void initViews(View root) {
		root.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
		root.findViewById(R.id.ivBack).setOnClickListener(v -> {
			if (pageManager != null) {
				pageManager.switchToPage(PAGE_USER_CENTER);
			}
		});

		btnBindPhone = root.findViewById(R.id.btnBindPhone);
		View btnLogout = root.findViewById(R.id.btnLogout);
		tvUserName = root.findViewById(R.id.tvUserName);
		btnBindPhone.setOnClickListener(v -> {
			if (listener != null) {
				listener.onBindPhoneClick();
			}
			// Changing the phone begins by verifying the current number, so the button opens the
			// unbind page rather than the bind page.
			pageManager.switchToPage(PAGE_UNBIND_PHONE);
		});
		btnLogout.setOnClickListener(v -> viewModel.logout());
	}

	/**
	 * Returns "" when extra is null or empty, is not valid JSON, or lacks a "username" key,
	 * because getString throws in that case; for example {"username":"ann"} gives "ann".
	 */
	private String getUserName(String extra) {
		if (!TextUtils.isEmpty(extra)) {
			try {
				JSONObject jsonObject = new JSONObject(extra);
				return jsonObject.getString("username");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	@Override
	protected void setupViewModel() {
		viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
		// Both observers are registered on lifecycleOwner from the base class, and release removes
		// them from the same owner.
		viewModel.getLoginState().observe(lifecycleOwner, this::handleLoginState);
		viewModel.getAccountInfoState().observe(lifecycleOwner, this::handleAccountInfoState);
	}

	@Override
	protected BaseViewModel getViewModel() {
		return viewModel;
	}

	private void handleLoginState(LoginState state) {
		// States that arrive while the dialog is not showing are dropped, so a logout or bind
		// result cannot dismiss a hidden dialog or switch its pages.
		if(!isShowing){
			return;
		}
		if (state instanceof LoginState.LogoutSuccess) {
			if (listener != null) {
				listener.onLogoutClick();
			}
			dismiss();
		} else if (state instanceof LoginState.UnbindSuccess) {
			// After a successful unbind the flow moves on to binding a new number. The bind page
			// hides the back icon, so the user cannot go back to the unbind step.
			pageManager.switchToPage(PAGE_BIND_PHONE);
		} else if (state instanceof LoginState.BindSuccess) {
			showBindSuccessTip(((LoginState.BindSuccess) state).phone);
		}
	}

	private void handleAccountInfoState(AccountInfoState state) {
		// release sets these views to null, so any state emitted after teardown is ignored here.
		if (tvUserName == null || btnBindPhone == null) {
			return;
		}
		if (state instanceof AccountInfoState.Loading) {
			tvUserName.setText("账户信息加载中...");
			// While loading, and after an error, the button stays visible but disabled. The unbind
			// page is given null so it does not keep a stale account.
			btnBindPhone.setVisibility(View.VISIBLE);
			btnBindPhone.setEnabled(false);
			if (pageManager != null) {
				pageManager.updateAccountInfo(null);
			}
		} else if (state instanceof AccountInfoState.Success) {
			renderAccountInfo(((AccountInfoState.Success) state).accountInfo);
		} else if (state instanceof AccountInfoState.Error) {
			AccountInfoState.Error errorState = (AccountInfoState.Error) state;
			tvUserName.setText("账户信息获取失败");
			btnBindPhone.setVisibility(View.VISIBLE);
			btnBindPhone.setEnabled(false);
			if (pageManager != null) {
				pageManager.updateAccountInfo(null);
			}
			showToast(errorState.message);
		}
	}

	private void renderAccountInfo(AccountInfo accountInfo) {
		// 1、如果手机号存在，则显示“绑定手机号按钮”且显示手机号
		// 2、如果手机号不存在，则隐藏“绑定手机号按钮”；用户名存在时显示用户名
		// 3、两者都不存在时，显示第三方授权登录的类别
		if (pageManager != null) {
			pageManager.updateAccountInfo(accountInfo);
		}
		// A null accountInfo is handled like one with no phone and no username. For example, phone
		// "" and username "ann" skip the first branch, hide the bind button and show the label
		// with "ann". If both are empty, the label falls back to the third-party category.
		String phone = accountInfo == null ? "" : accountInfo.getPhone();
		String username = accountInfo == null ? "" : accountInfo.getUsername();
		if (!TextUtils.isEmpty(phone)) {
			btnBindPhone.setVisibility(View.VISIBLE);
			btnBindPhone.setEnabled(true);
			tvUserName.setText(getString(R.string.user_account_info_label, phone));
			return;
		}
		if (!TextUtils.isEmpty(username)) {
			btnBindPhone.setVisibility(View.GONE);
			btnBindPhone.setEnabled(false);
			tvUserName.setText(getString(R.string.user_account_info_label, username));
			return;
		}
		btnBindPhone.setVisibility(View.GONE);
		btnBindPhone.setEnabled(false);
		tvUserName.setText("");
		String regPowerInfo = MNWSDK.getInstance().getThirdUserId();
		// The SDK value is parsed as a JSON object. With {"category":"X"} the label reads the
		// format string with "X授权登录". A missing category or unparsable text leaves the label
		// empty.
		if (!TextUtils.isEmpty(regPowerInfo)) {
			try {
				JSONObject jsonObject = new JSONObject(regPowerInfo);
				String category = jsonObject.optString("category");
				if (!TextUtils.isEmpty(category)) {
					tvUserName.setText(getString(R.string.user_account_info_label, category + "授权登录"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示绑定成功提示
	 *
	 * @param phone 绑定的手机号
	 */
	private void showBindSuccessTip(String phone) {
		// The tip cannot be cancelled and has no cancel button, so confirm is the only way out.
		// Confirm closes this dialog and then logs out through the SDK.
		AskConfirmDialog askConfirmDialog = new AskConfirmDialog();
		askConfirmDialog.setTitle("您已成功将登录手机更换为" + phone + "，请重新登录！");
		askConfirmDialog.setCancelVisible(false);
		askConfirmDialog.setCancelable(false);
		askConfirmDialog.setOnConfirmListener(new AskConfirmDialog.OnConfirmListener() {
			@Override
			public void onSure() {
				dismiss();
				MNWSDK.getInstance().onLogout();
			}

			@Override
			public void cancel() {
				// 不处理任何事件
			}
		});
		// The tip is shown through the child fragment manager, so it belongs to this dialog
		// fragment.
		askConfirmDialog.show(getChildFragmentManager(), "show_bind_confirm");
	}

	private void reset() {
		if (pageManager != null) {
			pageManager.reset();
		}
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		// dismiss runs before the base cancel handling, so a back press or outside tap closes the
		// dialog the same way the close icon does.
		dismiss();
		super.onCancel(dialog);
	}

	@Override
	protected void release() {
		// The observers are removed before the views are set to null. The null check in
		// handleAccountInfoState covers any emission that lands in between.
		if (viewModel != null && lifecycleOwner != null) {
			viewModel.getLoginState().removeObservers(lifecycleOwner);
			viewModel.getAccountInfoState().removeObservers(lifecycleOwner);
		}
		if (pageManager != null) {
			pageManager.release();
			pageManager = null;
		}
		tvUserName = null;
		btnBindPhone = null;
		listener = null;
		super.release();
	}

	/**
	 * 设置用户信息
	 */
	public void setUserInfo(UToken userInfo) {
		this.userInfo = userInfo;
	}

	public void setOnUserCenterActionListener(OnUserCenterActionListener listener) {
		this.listener = listener;
	}

	/**
	 * 用户中心操作监听接口
	 */
	public interface OnUserCenterActionListener {
		/**
		 * 点击绑定手机
		 */
		void onBindPhoneClick();

		/**
		 * 点击修改密码
		 */
		void onChangePasswordClick();

		/**
		 * 点击退出登录
		 */
		void onLogoutClick();
	}

	/**
	 * PageManager owns the flipper, the title bar and both subpages, and keeps the shown child,
	 * the title and the back/close icons in step with each other.
	 */
	private static class PageManager {
		private final ViewFlipper viewFlipper;
		private final TextView tvTitle;
		private final View ivClose;
		private final View ivBack;
		private final OnPageSwitchListener pageSwitchListener;
		private UnbindPhonePage unbindPhonePage;
		private BindPhonePage bindPhonePage;

		PageManager(View root, LoginViewModel viewModel) {
			viewFlipper = root.findViewById(R.id.viewFlipper);
			tvTitle = root.findViewById(R.id.tvTitle);
			ivClose = root.findViewById(R.id.ivClose);
			ivBack = root.findViewById(R.id.ivBack);
			// The subpages get this listener so their own page requests go through switchToPage
			// and receive the same animations and title updates.
			pageSwitchListener = this::switchToPage;
			initPages(root, viewModel);
		}

		private void initPages(View root, LoginViewModel viewModel) {
			unbindPhonePage = new UnbindPhonePage(root, viewModel, pageSwitchListener);
			bindPhonePage = new BindPhonePage(root, viewModel, pageSwitchListener);
		}

		void switchToPage(int pageIndex) {
			if (pageIndex == PAGE_USER_CENTER) {
				// Returning to the summary slides in from the left; moving to either subpage
				// slides in from the right.
				viewFlipper.setInAnimation(viewFlipper.getContext(), R.anim.slide_in_left);
				viewFlipper.setOutAnimation(viewFlipper.getContext(), R.anim.slide_out_right);
			} else {
				viewFlipper.setInAnimation(viewFlipper.getContext(), R.anim.slide_in_right);
				viewFlipper.setOutAnimation(viewFlipper.getContext(), R.anim.slide_out_left);
			}
			viewFlipper.setDisplayedChild(pageIndex);
			updatePageView(pageIndex);
		}

		private void updatePageView(int page) {
			switch (page) {
				case PAGE_USER_CENTER:
					tvTitle.setText("个人中心");
					// Only the summary case sets the close icon's visibility. The subpage cases
					// leave it as it was.
					ivClose.setVisibility(View.VISIBLE);
					ivBack.setVisibility(View.GONE);
					break;
				case PAGE_UNBIND_PHONE:
					tvTitle.setText("验证原登录手机号");
					ivBack.setVisibility(View.VISIBLE);
					break;
				case PAGE_BIND_PHONE:
					tvTitle.setText("绑定新登录手机号");
					ivBack.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}

		void reset() {
			// The animations are cleared so the reset jump to the summary page is instant. Later
			// switchToPage calls set them again.
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(null);
			viewFlipper.setDisplayedChild(PAGE_USER_CENTER);
			updatePageView(PAGE_USER_CENTER);
			if (bindPhonePage != null) {
				bindPhonePage.reset();
			}
		}

		/**
		 * Only the unbind page receives account info; the bind page is not updated.
		 */
		void updateAccountInfo(AccountInfo accountInfo) {
			if (unbindPhonePage != null) {
				unbindPhonePage.updateAccountInfo(accountInfo);
			}
		}

		void clearListeners() {
			if (bindPhonePage != null) {
				bindPhonePage.clearListeners();
			}
		}

		void release() {
			unbindPhonePage = null;
			bindPhonePage = null;
		}
	}
}

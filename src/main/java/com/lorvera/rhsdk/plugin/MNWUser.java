/*
 * Lazily creates one shared facade over an IUser plugin, which init() obtains from PluginFactory
 * for plugin type 1. Most public methods log the game's call, check support through MNWSDK or this
 * class, and then forward to the plugin. When there is no plugin they return early, return a
 * default, or report to MNWSDK directly. The login paths share static UConfigs state
 * (loginErrorNum, state, reqLoginTS) that decides whether to log in now, ask for confirmation
 * first, or show a blocking error dialog. init() must run before the forwarding methods can reach
 * the plugin.
 */
package com.lorvera.rhsdk.plugin;

import android.util.Log;

import com.lorvera.rhsdk.CustomListener;
import com.lorvera.rhsdk.IUser;
import com.lorvera.rhsdk.MNWLogger;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.PluginFactory;
import com.lorvera.rhsdk.UserExtraData;
import com.lorvera.rhsdk.bean.UConfigs;
import com.lorvera.rhsdk.recreate.util.AppErrorUtil;
import com.lorvera.rhsdk.utils.MNWUtils;
import com.lorvera.rhsdk.utils.ResourceHelper;
import com.lorvera.rhsdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户模块,操作用户系统.包括账户数据管理-用户数据管理
 */
public class MNWUser {
    /**
     * The single shared instance, created on the first getInstance() call.
     */
    private static MNWUser instance = null;
    /**
     * Set only by init() and null until then; every null check below depends on this field.
     */
    private IUser userPlugin;

    private MNWUser() {
    }

    /**
     * Overwrites any earlier plugin, so a second call asks the factory for type 1 again.
     */
    public void init() {
        /*1: 用户插件类型*/
        userPlugin = (IUser) PluginFactory.getInstance().initPlugin(1);
    }

    /**
     * 获取该对象对应实例
     */
    public static MNWUser getInstance() {
        // The instance is created only on the first call; later calls return that same object.
        if (instance == null) {
            instance = new MNWUser();
        }
        return instance;
    }

    /**
     * 获取三方渠道
     */
    public int getThirdChannelId() {
        // Without a plugin, the channel is reported as 0.
        if (this.userPlugin != null) {
            return this.userPlugin.getCurrChannel();
        }
        return 0;
    }

    /**
     * 判断是否是海外插件
     */
    public boolean isOverseas() {
        // A loaded plugin's answer wins; otherwise overseas mode depends on whether the named
        // overseas user class can be found.
        if (this.userPlugin != null) {
            return this.userPlugin.isOverseas();
        }
        return MNWUtils.isClassExists("cn.belretra.overseas.core.OverseasUser");
    }

    /**
     * 判断是否是官方插件
     */
    public boolean isOfficial() {
        // Depends only on whether the official login class is present, not on which plugin was
        // loaded.
        return MNWUtils.isClassExists("com.lorvera.rhsdk.login.OwnUser");
    }

    public boolean isSupport(String interfaceName) {
        // With no plugin, no interface counts as supported, so isUserSupport and the login gates
        // also return false.
        if (this.userPlugin == null) {
            return false;
        }
        return this.userPlugin.isSupportMethod(interfaceName);
    }

    /**
     * 查询售卖商品
     */
    public void querySaleProducts(final String[] productIDs, final int platform, final int productType, final CustomListener customListener) {
        // A null ID array is handled like a missing plugin: only a warning is logged and the
        // listener is never called.
        if (userPlugin == null || productIDs == null) {
            Log.w("MNWRHSDK", "querySaleProducts|userPlugin初始化异常");
            return;
        }
        userPlugin.querySaleProducts(productIDs, platform, productType, customListener);
    }

    /**
     * 跳转商店,应用更新
     */
    public void evokeAppUpdate(String param, CustomListener customListener) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.evokeAppUpdate(param, customListener);
    }

    /**
     * 用户登录
     */
    public void login() {
        // Any exception below, including ones from the plugin or from event reporting, is caught
        // and printed, so the caller never sees a login failure as an exception.
        try {
            /*打印接口被调用*/
            MNWLogger.getInstance().t("login方法被CP调用");
            /*判断接口是否被支持*/
            if (!isUserSupport("login")) {
                // isUserSupport returns false when the plugin is null, so a missing plugin also
                // ends here and is reported with code 5 and the plugin-lack message.
                MNWSDK.getInstance().onResult(5, AppErrorUtil.AppError.PLUGIN_LACK.getMessage());
            }/*未调用初始化*/
            else if (userPlugin == null) {
                MNWLogger.getInstance().t("登录失败,userPlugin为空");
                MNWSDK.getInstance().onResult(5, "登录失败,userPlugin为空");
            } else {
                /*登录失败次数不超过三次则再次登录,否则弹出弹框*/
                if (UConfigs.loginErrorNum <= 3) {
                    // Up to three recorded failures are allowed: with loginErrorNum 3 login still
                    // goes ahead, while at 4 the error dialog below is shown instead.
                    MNWLogger.getInstance().i("-----------MNWUser login()-----------");
                    /*登录请求中,弹框进行确认*/
                    if (UConfigs.state == 5 && MNWSDK.getInstance().getAppID() != 7606723) {
                        // When UConfigs.state is 5 and the app ID is not 7606723, the plugin login
                        // waits until the dialog's confirm button is pressed; the view event
                        // further down is reported right away.
                        MNWUtils.showWarnDialog("温馨提示", "需进行" + MNWUtils.getChannelName() + "帐号登录才能进入游戏", "登录", true, new MNWUtils.DialogListener() {
                            @Override
                            public void onSuccess() {
                                try {
                                    Map<String, Object> eventReportMap = new HashMap<>();
                                    /*-----登录上报事件-----*/
                                    JSONObject busiJson = new JSONObject();
                                    // The click time is stored as the login request time before
                                    // reporting, as in the other two reporting paths.
                                    UConfigs.reqLoginTS = System.currentTimeMillis();
                                    eventReportMap.put("busiField", "server_merge_login_info_day");
                                    eventReportMap.put("objectType", "merge_login");
                                    eventReportMap.put("eventName", "channel_login_retry_popup_click");
                                    eventReportMap.put("productionId", MNWUtils.getProductionId());
                                    MNWUtils.mergeEventReport(eventReportMap, busiJson);
                                    // State is set to 4 and isHWNewLogin to true before the plugin
                                    // login starts, so anything that reads them during login sees
                                    // the new values.
                                    UConfigs.state = 4;
                                    UConfigs.isHWNewLogin = true;
                                    userPlugin.login();
                                } catch (Exception e) {
                                    // This callback runs later, outside the outer try, so its
                                    // failures are only printed here.
                                    e.printStackTrace();
                                }
                            }

                            // Dismissing the dialog does nothing: there is no login and no event.
                            @Override
                            public void onFailure() {
                            }
                        });
                        // The popup_view event is sent as soon as the dialog is requested, without
                        // waiting for the user, and gets a fresh empty JSON object as business
                        // data.
                        Map<String, Object> eventReportMap = new HashMap<>();
                        /*-----登录上报事件-----*/
                        UConfigs.reqLoginTS = System.currentTimeMillis();
                        eventReportMap.put("busiField", "server_merge_login_info_day");
                        eventReportMap.put("objectType", "merge_login");
                        eventReportMap.put("eventName", "channel_login_retry_popup_view");
                        eventReportMap.put("productionId", MNWUtils.getProductionId());
                        MNWUtils.mergeEventReport(eventReportMap, new JSONObject());
                    } else {
                        // Normal path: a channel_ticket_request event is reported with the current
                        // time as reqLoginTS, and then the plugin login starts at once.
                        Map<String, Object> eventReportMap = new HashMap<>();
                        /*-----登录上报事件-----*/
                        JSONObject busiJson = new JSONObject();
                        UConfigs.reqLoginTS = System.currentTimeMillis();
                        eventReportMap.put("busiField", "server_merge_login_info_day");
                        eventReportMap.put("objectType", "merge_login");
                        eventReportMap.put("eventName", "channel_ticket_request");
                        eventReportMap.put("productionId", MNWUtils.getProductionId());
                        MNWUtils.mergeEventReport(eventReportMap, busiJson);
                        userPlugin.login();
                    }

                }
                /*登录失败次数超过三次则展示弹框提示*/
                else {
                    // More than three failures block login entirely; the dialog language is chosen
                    // by MNWUtils.isOverseas(), not by this class's isOverseas().
                    MNWLogger.getInstance().e("弹出登录异常提示框");
                    if (MNWUtils.isOverseas()) {
                        MNWUtils.showWarnDialog("Error", "You have failed to log in multiple times, please check the network environment and exit the game and try again.", "EXIT", true);
                    } else {
                        MNWUtils.showWarnDialog("登录异常", "您当前多次登录失败，请检查网络环境并退出游戏后重试。", "退出游戏", true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 用户登录,传入自定义数据
     *
     * @param customData 自定义数据
     */
    public void login(String customData) {
        /*打印接口被调用*/
        MNWLogger.getInstance().t("login(String customData)方法被CP调用");
        /*判断接口是否被支持*/
        if (!MNWSDK.getInstance().isUserSupport("login")) {
            // Support is checked through MNWSDK rather than this class's isUserSupport, and unlike
            // login() there is no try/catch here.
            MNWSDK.getInstance().onResult(5, AppErrorUtil.AppError.PLUGIN_LACK.getMessage());
        }/*未调用初始化*/
        else if (userPlugin == null) {
            // Without a plugin the method returns silently and reports no result.
            return;
        } else {
            /*登录失败次数不超过三次则再次登录,否则弹出弹框*/
            if (UConfigs.loginErrorNum <= 3) {
                MNWLogger.getInstance().i("-----------MNWUser login(String customData)-----------");
                // customData is passed to the plugin unchanged; no event is reported and login()'s
                // confirmation dialog is not used.
                userPlugin.loginCustom(customData);
            } else {
                MNWLogger.getInstance().e("弹出登录异常提示框");
                if (MNWUtils.isOverseas()) {
                    MNWUtils.showWarnDialog("Error", "You have failed to log in multiple times, please check the network environment and exit the game and try again.", "EXIT", true);
                } else {
                    MNWUtils.showWarnDialog("登录异常", "您当前多次登录失败，请检查网络环境并退出游戏后重试。", "退出游戏", true);
                }
            }
        }
    }

    /**
     * 官方登录
     *
     * @param customData 自定义数据
     */
    public void ownLogin(String customData, IMNWEventResponse<UToken> callback) {
        MNWLogger.getInstance().t("ownLogin方法被CP调用");
        /*判断接口是否被支持*/
        if (!isUserSupport("login")) {
            MNWSDK.getInstance().onResult(5, AppErrorUtil.AppError.PLUGIN_LACK.getMessage());
        } else {
            /*登录失败次数不超过三次则再次登录,否则弹出弹框*/
            if (UConfigs.loginErrorNum <= 3) {
                MNWLogger.getInstance().i("-----------MNWUser login(String customData)-----------");
                // The login itself goes through MNWSDK.OWNLogin with the callback, not through the
                // plugin; the plugin only has to report support for login.
                MNWSDK.getInstance().OWNLogin(customData, callback);
            } else {
                MNWLogger.getInstance().e("弹出登录异常提示框");
                if (MNWUtils.isOverseas()) {
                    // The overseas message here differs from the one used by the other two login
                    // methods.
                    MNWUtils.showWarnDialog("Error", "Your current login is failed, you will not be able to play normally, please login again.", "EXIT", true);
                } else {
                    MNWUtils.showWarnDialog("登录异常", "您当前多次登录失败，请检查网络环境并退出游戏后重试。", "退出游戏", true);
                }
            }
        }
    }


    /**
     * 切换用户
     */
    public void switchLogin() {
        /*打印接口被调用*/
        MNWLogger.getInstance().t("switchLogin方法被CP调用");
        /*判断接口是否被支持*/
        if (!MNWSDK.getInstance().isUserSupport("switchLogin")) {
            // When the plugin cannot switch accounts, the switch is finished locally in this
            // order: state becomes 4, MNWSDK's switch handler runs, then code 8 is reported as
            // success.
            UConfigs.state = 4;
            MNWSDK.getInstance().onSwitchAccount();
            MNWSDK.getInstance().onResult(8, "切换账号成功");
        } else if (userPlugin == null) {
            // Reached when MNWSDK reports support but no plugin is loaded; no result is reported.
            return;
        } else {
            MNWLogger.getInstance().i("-----------MNWUser switchLogin()-----------");
            userPlugin.switchLogin();
        }
    }

    /**
     * 显示渠道用户中心
     */
    public void showAccountCenter() {
        /*打印接口被调用*/
        MNWLogger.getInstance().t("showAccountCenter方法被CP调用");
        /*判断接口是否被支持*/
        if (MNWSDK.getInstance().isUserSupport("showAccountCenter")) {
            // Both an unsupported interface and a missing plugin end without any callback.
            if (userPlugin == null) {
                return;
            }
            MNWLogger.getInstance().i("-----------MNWUser showAccountCenter()-----------");
            userPlugin.showAccountCenter();
        }
    }

    /**
     * 注销登录
     */
    public void logout() {
        /*打印接口被调用*/
        MNWLogger.getInstance().t("logout方法被CP调用");
        /*判断接口是否被支持*/
        if (!MNWSDK.getInstance().isUserSupport("logout")) {
            // Without plugin support, logout is completed locally in this order: state becomes 4,
            // code 8 is reported, then MNWSDK's logout handler runs.
            UConfigs.state = 4;
            MNWSDK.getInstance().onResult(8, "登出成功");
            MNWSDK.getInstance().onLogout();
        } else {
            MNWLogger.getInstance().i("-----------MNWUser logout()-----------");
            // In this branch the plugin does the logout and reports its own result.
            userPlugin.logout();
        }
    }


    /**
     * 确定退出游戏
     */
    public void exitGameOnExits() {
        // Two checks are made: the MNWSDK check decides whether anything happens, and this class's
        // plugin check chooses between the plugin's exit and a local exit.
        if (MNWSDK.getInstance().isUserSupport("exitGameOnExit")) {
            MNWLogger.getInstance().i("-----------MNWUser exitGameOnExits()-----------");
            try {
                if (isUserSupport("exitGameOnExit")) {
                    userPlugin.exitGameOnExit();
                } else {
                    // Local exit: MNWSDK is told the quit was confirmed, then finish() is called
                    // on the object returned by getContext().
                    MNWSDK.getInstance().onSureQuitResult();
                    MNWSDK.getInstance().getContext().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MNWLogger.getInstance().e("--上报数据错误:--\n" + e.getMessage());
            }
        }

    }


    /**
     * 用户数据上报
     */
    public void submitExtraData(final UserExtraData extraData) {
        /*打印接口被调用*/
        MNWLogger.getInstance().t("submitExtraData方法被CP调用,调用时机dataType:" + extraData.getDataType());
        try {
            // extraData must not be null, since the log line above reads it outside the try; only
            // level-up data (type 4) gets this extra log line.
            if (extraData.getDataType() == 4) {
                MNWLogger.getInstance().i("UPDATE SUC .TYPE_LEVEL_UP.");
            }
            if (this.userPlugin != null) {
                this.userPlugin.submitExtraData(extraData);
            } else {
                // Without a plugin the data is not sent anywhere; printLog only shows it and logs
                // it.
                MNWLogger.getInstance().d("母包调用数据上传接口");
                printLog(extraData);
            }
        } catch (Exception e) {
            // Failures are logged by message only and are not rethrown to the game.
            MNWLogger.getInstance().e("--上报数据错误:--\n" + e.getMessage());
        }
    }

    /**
     * 数据上报调用专用
     *
     * @param extraData 上报的数据
     */
    private void printLog(final UserExtraData extraData) {
        // Types 1 to 5 each log a label and post a tip built from extraData.toString() to the main
        // thread; for example type 3 shows the enter-game tip, while type 7 only logs the default
        // label.
        switch (extraData.getDataType()) {
            case 1:
                MNWLogger.getInstance().t("选择服务器时上传数据");
                MNWSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceHelper.showTipStr(MNWSDK.getInstance().getContext(), "选择服务器时提交用户信息:\n" + extraData.toString());
                    }
                });
                break;
            case 2:
                MNWLogger.getInstance().t("创建角色时上传数据");
                MNWSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceHelper.showTipStr(MNWSDK.getInstance().getContext(), "创建角色时提交用户信息:\n" + extraData.toString());
                    }
                });
                break;
            case 3:
                MNWLogger.getInstance().t("进入游戏时上传数据");
                MNWSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceHelper.showTipStr(MNWSDK.getInstance().getContext(), "进入游戏时提交用户信息:\n" + extraData.toString());
                    }
                });
                break;
            case 4:
                MNWLogger.getInstance().t("角色升级时上传数据");
                MNWSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceHelper.showTipStr(MNWSDK.getInstance().getContext(), "角色升级时提交用户信息:\n" + extraData.toString());
                    }
                });
                break;
            case 5:
                MNWLogger.getInstance().t("退出游戏时上传数据");
                MNWSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceHelper.showTipStr(MNWSDK.getInstance().getContext(), "退出游戏时提交用户信息:\n" + extraData.toString());
                    }
                });
                break;
            default:
                MNWLogger.getInstance().t("其它情况时上传数据");
                break;
        }

        // The field dump runs for every type right after the tip is posted, so it may reach the
        // log before the tip appears.
        MNWLogger.getInstance().t("****UserExtraData Print Begin****");
        MNWLogger.getInstance().t("DataType=" + extraData.getDataType());
        MNWLogger.getInstance().t("ServerID=" + extraData.getServerID());
        MNWLogger.getInstance().t("ServerName=" + extraData.getServerName());
        MNWLogger.getInstance().t("RoleID=" + extraData.getRoleID());
        MNWLogger.getInstance().t("RoleName=" + extraData.getRoleName());
        MNWLogger.getInstance().t("RoleLevel=" + extraData.getRoleLevel());
        MNWLogger.getInstance().t("MoneyNum=" + extraData.getMoneyNum());
        MNWLogger.getInstance().t("RoleGameName=" + extraData.getRoleGameName());
        MNWLogger.getInstance().t("extraDate=" + extraData.getExtraDate());
        MNWLogger.getInstance().t("Others=" + extraData.getOthers());
        MNWLogger.getInstance().t("GameName=" + extraData.getGameName());
        MNWLogger.getInstance().t("roleCreateTime=" + extraData.getRoleCreateTime());
        MNWLogger.getInstance().t("roleLevelUpTime=" + extraData.getRoleLevelUpTime());
        MNWLogger.getInstance().t("****UserExtraData Print End****");
    }

    /**
     * 退出SDK调用平台接口.显示平台退出确认界面
     */
    public void exit() {
        /*打印接口被调用*/
        MNWLogger.getInstance().t("exit方法被CP调用");
        // With no plugin, exit only logs and reports no result.
        if (userPlugin == null) {
            MNWLogger.getInstance().d("userPlugin为空");
            return;
        }
        MNWLogger.getInstance().i("-----------MNWUser exit()-----------");
        userPlugin.exit();
    }

    /**
     * 此接口做为子游戏自定义功能的开放接口
     *
     * @param methodName     方法名
     * @param paramsJson     参数
     * @param customListener 回调
     */
    public void customInterface(String methodName, String paramsJson, CustomListener customListener) {
        /*打印接口被调用*/
        MNWLogger.getInstance().t("customInterface方法被CP调用,methodName:" + methodName);
        // methodName and paramsJson are passed on unchanged; without a plugin the listener is
        // never called.
        if (userPlugin == null) {
            MNWLogger.getInstance().d("userPlugin为空");
            return;
        }
        MNWLogger.getInstance().i("-----------MNWUser customInterface()-----------");
        userPlugin.customInterface(methodName, paramsJson, customListener);
    }

    /**
     * 实名信息注册
     */
    public void realNameRegister() {
        /*打印接口被调用*/
        MNWLogger.getInstance().t("realNameRegister方法被CP调用");
        // Ignored silently when no plugin is loaded.
        if (userPlugin == null) {
            return;
        }
        userPlugin.realNameRegister();
    }

    /**
     * 防沉迷查询
     */
    public void queryAntiAddiction() {
        /*打印接口被调用*/
        MNWLogger.getInstance().t("queryAntiAddiction方法被CP调用");
        if (userPlugin == null) {
            return;
        }
        userPlugin.queryAntiAddiction();
    }

    /**
     * 三方渠道用户账户绑定
     *
     * @param accountInfo 帐号信息
     * @param apiType     账号类型
     */
    public void thirdAccountBind(String accountInfo, String apiType) {
        MNWLogger.getInstance().t("thirdAccountBind方法被CP调用");
        // Without a plugin the binding request is dropped with no callback.
        if (userPlugin == null) {
            return;
        }
        userPlugin.thirdAccountBind(accountInfo, apiType);
    }

    /**
     * 判断接口方法是否实现
     */
    public boolean isUserSupport(String value) {
        // Goes through the singleton rather than this, and returns false whenever the plugin has
        // not been loaded.
        return MNWUser.getInstance().isSupport(value);
    }

    /**
     * 判断是否安装微信
     *
     * @return 是否安装
     */
    public boolean isWXInstalled() {
        // Both install checks return false when there is no plugin, so "not installed" and "no
        // plugin" look the same.
        if (userPlugin != null) {
            return userPlugin.isWxInstalled();
        }
        return false;
    }

    /**
     * 判断是否安装QQ
     *
     * @return 是否安装
     */
    public boolean isQQInstalled() {
        if (userPlugin != null) {
            return userPlugin.isQQInstalled();
        }
        return false;
    }
}

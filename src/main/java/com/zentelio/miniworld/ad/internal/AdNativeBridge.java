/*
 * Static entry points that pass ad events between the Java ad layer and the Lua side of the game.
 * Calls that reach an AdListener handler (user personalization, native ad show and remove) are
 * posted to the MainThread executor, and the handler is fetched from AdServiceFactory only when
 * the task runs. Calls bound for Lua fetch the MiniProvider and are dropped without error when
 * none is registered. javaCallLuaAdEvent turns the ad type and state into integer codes and passes
 * them through javaCallLuaEvent.
 */
package com.zentelio.miniworld.ad.internal;

import com.zentelio.miniworld.ad.AdServiceFactory;
import com.zentelio.miniworld.ad.LogUtils;
import com.zentelio.miniworld.ad.MainThread;

import java.util.concurrent.Executor;

public class AdNativeBridge {

    /**
     * 上报广告异常事件（播放失败）
     *
     * @param platformId
     * @param positionId
     * @param resultCode
     */
    public static void showAdUnusualEvent(int platformId,int positionId,int resultCode){
        LogUtils.i("showAdUnusualEvent ",platformId," ",positionId," "+resultCode);
        // The event carries only the two ids and the play_fair state; resultCode is logged but not
        // stored in the event.
        AdEvent adEvent = new AdEvent(platformId,positionId, AdEvent.State.play_fair);
        AdEvent.eventQueue().notifyEvent(adEvent);
    }

    public static void updateUserPersonalize(final boolean userSet){
        LogUtils.i("updateUserPersonalize ",userSet);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A null handler makes the task a no-op, so a personalization change made before a
                // handler is registered is lost.
                AdListener.AdUserSetHandler adUserSetHandler = AdServiceFactory.getInstance().getAdUserSetHandler();
                if (adUserSetHandler != null){
                    adUserSetHandler.updateUserSet(new AdUserSet(userSet));
                }
            }
        };
        mainThread().execute(runnable);
    }

    /**
     * 以lua的语法拼接成字符串后调用
     * @param method
     * @param value
     */
    public static void javaCallLuaEvent(String method,Object ... value){
        // Builds a Lua call such as javaCallLuaEvent("reportAdEvent",3,7,6,1) giving
        // "reportAdEvent(3,7,6,1);". With no values it gives "method();". String arguments are
        // wrapped in double quotes with their content unchanged, and other values go through
        // append, so null becomes the text null.
        StringBuffer buffer = new StringBuffer();
        buffer.append(method).append("(");
        for (int i = 0; i < value.length; i++) {
            Object o = value[i];
            if (o instanceof String){
                buffer.append("\"").append(o).append("\"");
            }else {
                buffer.append(o);
            }
            // A comma goes only between arguments, never after the last one.
            if (i < value.length -1){
                buffer.append(",");
            }
        }
        buffer.append(");");
        String request = buffer.toString();
        // The string is built before the provider check, and it is discarded if there is no
        // provider.
        AdListener.MiniProvider miniProvider = AdServiceFactory.getInstance().getExtraProvider();
        if (miniProvider != null){
            miniProvider.callLuaString(request);
        }
    }

    public static void javaCallLuaADResult(int code){
        AdListener.MiniProvider miniProvider = AdServiceFactory.getInstance().getExtraProvider();
        if (miniProvider != null){
            miniProvider.onWatchAD(code);
        }
    }

    /**
     * 将广告类型和事件状态转换为lua端的编号后上报

     * @param platformId
     * @param positionId
     * @param iAdType
     * @param state
     */
    public static void javaCallLuaAdEvent(int platformId,int positionId,AdActionWorker.IAdType iAdType,AdEvent.State state){
        int luaAdType;
        // Maps i_image to 2, i_video to 6, native_render to 3, and any other type to 1. A null
        // type throws NullPointerException from the enum switch.
        switch (iAdType){
            case i_image:
                luaAdType = 2;
                break;
            case i_video:
                luaAdType = 6;
                break;
            case native_render:
                luaAdType = 3;
                break;
            default:
                luaAdType = 1;
                break;
        }

        int luaAdState;
        // Maps play_start to 1, ad_click to 2, and every other state to 3. For example, an i_video
        // ad_click event sends reportAdEvent(platformId,positionId,6,2);.
        switch (state){
            case play_start:
                luaAdState = 1;
                break;
            case ad_click:
                luaAdState = 2;
                break;
            default:
                luaAdState = 3;
                break;
        }
        AdNativeBridge.javaCallLuaEvent("reportAdEvent",platformId,positionId,luaAdType,luaAdState);
    }

    /**
     * Shared executor used by every method here that posts work.
     */
    public static Executor mainThread(){
        return MainThread.get();
    }


    /**
     * 显示原生广告
     * @param platformId
     * @param positionId
     * @param width 宽度
     * @param height 高度
     * @param marginLeft 左边距
     * @param topMargin 上边距
     */
    public static void showNativeAd(final int platformId, final int positionId,final int width,final int height,final int marginLeft,final int topMargin) {
        // The handler is looked up when the task runs, not when it is posted, so the handler
        // registered at that moment receives the request.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AdListener.AdEventHandler adEventHandler = AdServiceFactory.getInstance().getAdEventHandler();
                if (adEventHandler != null){
                    adEventHandler.showNativeAd(platformId, positionId, width,height,marginLeft, topMargin);
                }
            }
        };
        mainThread().execute(runnable);
    }

    /**
     * 移除该位置对应的广告显示
     * @param platformId
     * @param positionId
     */
    public static void removeNativeAd(final int platformId, final int positionId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AdListener.AdEventHandler adEventHandler = AdServiceFactory.getInstance().getAdEventHandler();
                if (adEventHandler != null){
                    adEventHandler.removeNativeAd(platformId, positionId);
                }
            }
        };
        mainThread().execute(runnable);
    }
}

/*
 * Singleton wrapper around android.util.Log that writes under the tag "MNWRHSDK". The i, d, v, w
 * and warn methods only log when the static DEBUG_MODES flag is true. e logs every time, and so
 * does t, under the "MNWSDK" tag. getInstance creates the single instance on first use, and the
 * instance keeps a counter used by the separator method.
 */
package com.lorvera.rhsdk;

import android.text.TextUtils;
import android.util.Log;

/**
 * 类：MNWLogger
 * 描述： 将 log（）方法封装，通过boolean值控制是否输出 log
 *        获取 sdk log自定义TAG
 *      警告快速日志输出
 */
public class MNWLogger {

    private static MNWLogger instance;// 声明一个MNWLogger类
    private final String TAG = "MNWRHSDK";// 设置log打印标签
    private final String SDK_TAG = "MNWSDK";// 设置log打印标签

    private final String TAGTEST = "test";// 设置log测试打印标签
    public static boolean DEBUG_MODES; // 控制log输出，默认关闭



    /**
     *  自定义TAG前缀，生成格式： 前缀:类名.方法名(Line:行号)
     */
    public static String customTagPrefix = "logger_ Code";

    private MNWLogger() {
    } // 新增一个私有的构造函数

    public static MNWLogger getInstance() {   // 创建一个log实例的静态公有的上构造方法
        if (instance == null) {
            instance = new MNWLogger();
        }
        return instance;
    }


    /**
     * Separator lines from warn(int) are this text plus "-", giving " MNWRHSDK -".
     */
    private final String TAGMSG = " " + TAG + " "; // 设置debug  打印前后的标签信息
    private final boolean debugFlag = false; // 设置是否开启 警告快速打印信息

    /**
     * 获取调用者的堆栈信息
     */
    private static StackTraceElement getCallerStackTraceElement() {
        // The fixed index counts the frames between this call and the code that called the logger,
        // so adding or removing a wrapper method shifts which frame is returned.
        return Thread.currentThread().getStackTrace()[4];
    }

    /**
     * Produces tags such as "logger_ Code:MNWDataParser.parseLoginResponse(Line:31)". It takes the
     * simple class name after the last dot, the method name and the line number, and prepends
     * customTagPrefix unless that prefix is null or empty.
     */
    private static String generateTag(StackTraceElement caller) {
        String tag = "%s.%s(Line:%d)";
        String callerClazzName = caller.getClassName();
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        //获取了当前类的名字
        tag = String.format(tag, callerClazzName, caller.getMethodName(), caller.getLineNumber());
        //获取了当前所在行数
        tag = TextUtils.isEmpty(customTagPrefix) ? tag : customTagPrefix + ":" + tag;
        //设置了tag  前缀名字，方便查找
        return tag;
    }

    private final int debugNums = 3270;

    public void setTesting(int type, int num, String msg) {
        generateTag(getCallerStackTraceElement());
    }


    /**
     * DEBUG_MODES is static and starts false, so every logger call stays silent until it is set.
     */
    public boolean isOpenLog() { // 用于判断是否可以打印log信息
        return DEBUG_MODES;
    }

    public void i(String msg) {
        if (isOpenLog()) {
            Log.i(TAG, msg);
        }
    }

    public void d(String msg) {
        if (isOpenLog()) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Errors skip the DEBUG_MODES check and always reach logcat.
     */
    public void e(String msg) {
        Log.e(TAG, msg);
    }

    public void v(String msg) {
        if (isOpenLog()) {
            Log.v(TAG, msg);
        }
    }

    public void w(String msg) {
        if (isOpenLog()) {
            Log.w(TAG, msg);
        }
    }


    /**
     * Logs without checking DEBUG_MODES, under the separate "MNWSDK" tag.
     */
    public void t(String msg) {
        Log.d(SDK_TAG, msg);
    }

    /**
     * 快速输出警告日志信息，前后带分隔行。
     *
     * @param msg 日志信息
     */
    public void warn(String msg) {
        if (isOpenLog()) {
            warn(2);
            Log.w(TAG, msg);
            warn(2);
        }
    }


    /**
     * Loop counter shared by warn(int) calls on this instance.
     */
    int count = 1;

    // 按指定次数输出分隔行
    public void warn(int times) {
        // With times 2, count passes 1 and 2 and stops at 3, so two lines are written. The reset
        // to 1 after the loop lets the next call start over; times of 0 or less writes nothing.
        while (count <= times) {
            Log.w(TAG, TAGMSG + "-");
            count++;
        }
        count = 1;
    }
}

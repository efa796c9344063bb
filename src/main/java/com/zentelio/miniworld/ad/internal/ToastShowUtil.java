/*
 * Shows short toasts from any thread by posting toast creation and display to the MainThread
 * executor. show(String) uses the Application stored by init, so before init it does nothing, and
 * a null context is ignored.
 */
package com.zentelio.miniworld.ad.internal;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.zentelio.miniworld.ad.MainThread;

public class ToastShowUtil {

    protected static Application application;
    public static void init(Application application){
        ToastShowUtil.application = application;
    }

    public static void show(String str){
        show(application,str);
    }


    public static void show(final Context context,final String content){
        if (context == null){
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The toast is made inside the task, so Toast.makeText runs on the thread behind
                // the MainThread executor.
                SafeToastUtils.show(Toast.makeText(context,content, Toast.LENGTH_SHORT));
            }
        };
        MainThread.get().execute(runnable);
    }

    static class SafeToastUtils{

        private SafeToastUtils(){

        }
        public static void show(Toast t){
            if (t == null){
                return;
            }
            t.show();
        }
    }
}

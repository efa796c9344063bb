package com.zentelio.open.login.util;

import android.os.Looper;

/**
 * Small helpers: a string for logging whether the current thread is the main-looper thread and
 * what it is called, and a case-insensitive string comparison in which two nulls count as equal.
 */
public class CommonUtil {
	public static String printThreadInfo() {
		boolean isMain = (Looper.myLooper() == Looper.getMainLooper());
		return " 是否主线程: " + isMain + ", current Thread:" + Thread.currentThread().getName();
	}

	public static boolean equalsIgnoreCase(String s1, String s2) {
		return s1 == null ? s2 == null: s1.equalsIgnoreCase(s2);
	}
}

/*
 * Thin wrapper over android.util.Log with one fixed tag. Debug and info messages print only while
 * mEnableDebugLog is true; warnings and errors always print.
 */
package com.tencent.tqm.bugreport;

import android.util.Log;

public class LogUtil {
	public static void d(String msg) {
		if (mEnableDebugLog) {
	        Log.d(LOG_TAG, msg);
		}
    }
	
	public static void w(String msg) {
        Log.w(LOG_TAG, msg);
    }
	
	public static void i(String msg) {
		if (mEnableDebugLog) {
	        Log.i(LOG_TAG, msg);
		}
    }
	
	public static void e(String msg) {
        Log.e(LOG_TAG, msg);
    }
	
	public static boolean mEnableDebugLog = false;
	public static final String LOG_TAG = "BugReport";
}

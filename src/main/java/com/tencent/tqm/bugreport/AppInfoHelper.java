/*
 * Reads facts about the running app from its Context: package name, version name, label, and this
 * process's Dalvik memory use. Each method starts from a fallback ("UNKNOWN" or 0) and returns it
 * when a lookup fails, so callers get a placeholder instead of an exception.
 */
package com.tencent.tqm.bugreport;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

public class AppInfoHelper {

	/**
	 * A null context yields "UNKNOWN" here.
	 */
	public static String getPackageName(Context context) {
        String packageName = "UNKNOWN";
        if (context != null) {
        	packageName = context.getPackageName();
        }

        return packageName;
    }
	
	public static String getAppVersion(Context context) {
		String strVersionName = "UNKNOWN";
		
		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			try {
				// Flags 0 asks for no extra package data. versionName is null when the manifest
				// sets none, and that null is returned unchanged.
				PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
				strVersionName = packageInfo.versionName;
			} catch (Throwable e) {
				strVersionName = "UNKNOWN";
			}
		}

		return strVersionName;
	}
	
	
	public static String getAppLabel(Context context) {
		String strAppLabel = "UNKNOWN";
		
		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			try {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
				if (applicationInfo != null) {
					// The label is a CharSequence, so toString() turns it into the String this
					// method returns.
					strAppLabel = packageManager.getApplicationLabel(applicationInfo).toString();
				}
			} catch (Throwable e) {
				strAppLabel = "UNKNOWN";
			}
		}

		return strAppLabel;
	}
	
	public static long getProcessUsedMemory(Context context) {
		long processUsedMemInMB = 0;
		
		try {
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			// getProcessMemoryInfo takes an array of pids. Passing only this process's pid makes
			// index 0 the entry for this process.
			int pid[] = {android.os.Process.myPid()};
			Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(pid);
			// Dalvik PSS is in KB, so dividing by 1024 gives MB. Stays 0 when any step fails,
			// including an empty result array.
			processUsedMemInMB = memoryInfos[0].dalvikPss/1024;
		} catch (Throwable e) {
		}
		
		return processUsedMemInMB;
	}
}

package com.tencent.tqm.bugreport;

import android.content.Context;

import java.io.File;

/**
 * Static entry point. Context, ids and the debug flag are process-wide and shared by all callers.
 */
public class BugReport {
	
	private static Context mContext;
	private static BugReportExceptionHandler mExceptionHandler;
	
	private static String mUserId = "10000000";
	private static String mAppId = "20000000";
	private static boolean mEnableDebugLog = false;
	
	private static final String mVersion = "1.0.2(2016.06.30)";
	/**
	 * Initialize java log report and native log report
	 */
	public static void init(Context context) {
		if (context == null) {
			LogUtil.e("Initialize fail context is null");
			return;
		}
		LogUtil.d("Jar version:" + mVersion);

		// The context must be stored before initEnvironmentInfo and enableNativeBugReport run,
		// because both read mContext.
		mContext = context;
		initEnvironmentInfo();

		mExceptionHandler = new BugReportExceptionHandler();
		mExceptionHandler.setupUncaughtExceptionHandler();
		LogUtil.d("Init java crash success");

		// The native side is initialised last, after the key/value pairs have already been pushed
		// to it.
		enableNativeBugReport();
	}

	/**
	 * Init native crash save path and debug log switch
	 */
	private static void enableNativeBugReport() {
		// getDir creates the private directory if it is missing, so the mkdirs below is only a
		// fallback.
		File dumpDir = mContext.getDir("bugreport", Context.MODE_PRIVATE);
		if (!dumpDir.exists())
			dumpDir.mkdirs();
		
		// Returns null when external storage is unavailable; in that case it is skipped.
		File external = mContext.getExternalFilesDir("");
		if (external != null && !external.exists()) {
			external.mkdirs();
		}
		
		// The debug flag passed here is its value at init time; later changes go through
		// setEnableLog.
		Native.init(dumpDir.getAbsolutePath(), mEnableDebugLog);
	}

	/**
	 * Get basic app and device info from context
	 */
	private static void initEnvironmentInfo() {
		String pkgName = AppInfoHelper.getPackageName(mContext);
		Native.setKeyValue("PKG_NAME", pkgName);
		
		String appName = AppInfoHelper.getAppLabel(mContext);
		Native.setKeyValue("APP_NAME", appName);
		
		String appVersion = AppInfoHelper.getAppVersion(mContext);
		Native.setKeyValue("APP_VERSION", appVersion);
		
		String osName = DevInfoHelper.getOsName();
		Native.setKeyValue("OS_NAME", osName);
		
		String phoneModel = DevInfoHelper.getPhoneModel();
		Native.setKeyValue("PHONE_MODEL", phoneModel);
		
		String imei = DevInfoHelper.getIMEI(mContext);
		Native.setKeyValue("IMEI", imei);
		
		String macAddress = DevInfoHelper.getMacAddress(mContext);
		Native.setKeyValue("MAC_ADDRESS", macAddress);
	}
	
	/**
	 * Set user id to native crash log
	 */
	public static void setUserId(String userId) {
		if (userId == null || userId.length() == 0) {
			return;
		}
		
		mUserId = userId;
		Native.setKeyValue("USER_ID", mUserId);
	}
	
	/**
	 * Get user id
	 */
	public static String getUserId() {
		return mUserId;
	}

	/**
	 * Set app id
	 */
	public static void setAppId(String appId) {
		if (appId == null || appId.length() == 0) {
			return;
		}
		
		mAppId = appId;
		Native.setKeyValue("APP_ID", mAppId);
	}

	/**
	 * Get app id
	 */
	public static String getmAppId() {
		return mAppId;
	}

	/**
	 * Enable or disable debug log
	 */
	public static void setEnableDebugLog(boolean enableDebugLog) {
		// Keeps the Java log switch and the native log switch in step.
		mEnableDebugLog = enableDebugLog;
		LogUtil.mEnableDebugLog = mEnableDebugLog;
		Native.setEnableLog(mEnableDebugLog);
	}
	
	public static boolean enableDebugLog() {
		return mEnableDebugLog;
	}

	/**
	 * Send current thread stack to native
	 */
	public static void sendCurrentThreadStackToNative() {
		StringBuffer stackBuffer = new StringBuffer();
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		for (int i = 0; i < stackTraceElements.length; i++) {
			// Each frame gets a two-digit index, for example "[03]", followed by a newline.
			stackBuffer.append(String.format("[%02d]", i) + stackTraceElements[i].toString() + "\n");
		}
		String stack = stackBuffer.toString();
		
		Native.setKeyValue("CURRENT_STACK", stack);
	}
	
	/**
	 * Crash with java array index out of bounds, only for java crash test
	 */
	public static void crashJava() {
		// The loop bound <= length deliberately reads index 3 of a 3-element array and throws.
		String[] strings = {"a", "b", "c"};
		for (int i = 0; i <= strings.length; i++) {
			String x = strings[i];
			if (x == "d") {
				break;
			}
		}
	}
	
	/**
	 * Crash with native null pointer, only for native crash test
	 */
	public static void crashNative() {
		Native.crashNullPointer();
	}
	
	/**
	 * Crash with native null pointer called from java, only for native crash test
	 */
	public static void crashNativeFromJava() {
		Native.crashNullPointerFromJava();
	}
}

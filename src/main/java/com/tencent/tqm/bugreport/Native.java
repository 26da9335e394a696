/*
 * Java declarations of functions implemented in the native "bugreport" library. The library loads
 * when the class is first initialized, so if loading fails, the first use of any member throws.
 */
package com.tencent.tqm.bugreport;

public class Native {
	static {
		System.loadLibrary("bugreport");
	}
	
	/**
	 * These codes are the crashType argument of sendCrashStack.
	 */
	public static int CRASH_TYPE_JAVA      = 1;
	public static int CRASH_TYPE_CSHARP    = 2;

    // function for test
    public static native void crashNullPointer();

    public static native void crashNullPointerFromJava();

    public static native void init(String logDir, boolean enableDebugLog);

    public static native void setKeyValue(final String key, final String value);

    public static native void test();
    
    public static native void sendCrashStack(int crashType, final String reason, final String stack);
    
    public static native void setEnableLog(boolean enable);
}

/*
 * Gives one shared entry point that forwards setup, debug-log, user-id and app-id calls to
 * BugReport, and passes C# exceptions to the native layer. The caller does not supply the Context
 * for setup. getAppContext finds the process's Application by reflection on the framework's
 * ActivityThread and caches it. A second helper reads the current Activity from a static
 * currentActivity field of a player class that is looked up by name.
 */
package com.tencent.tqm.bugreport;

import android.app.Activity;
import android.content.Context;

public class BugReportAgent 
{
	private static BugReportAgent mInstance = null;
	
	/**
     * Get instance of the class
     *
     */
    public static synchronized BugReportAgent getInstance()
    {
    	// Creation is lazy. Because the method is synchronized, two threads cannot build separate
    	// instances.
    	if (mInstance == null) {
    		mInstance = new BugReportAgent();
    	}
    	
        return mInstance;
    }
    
    /**
     * Init crash log
     *
     */
    public void init()
    {
    	// If reflection fails, getAppContext returns null, and BugReport.init then logs an error
    	// and returns without setting anything up.
    	BugReport.init(getAppContext());
    }
    
    /**
     * Enable debug log
     *
     */
    public void setEnableDebugLog(boolean enableDebugLog)
    {
    	BugReport.setEnableDebugLog(enableDebugLog);
    }
    
    /**
     * Set user id
     *
     */
    public void setUserId(String userId)
    {
    	BugReport.setUserId(userId);
    }
    
    public void setAppId(String appId)
    {
    	BugReport.setAppId(appId);
    }
    
    /**
     * Report csharp exception
     *
     */
    public void reportCSharpException(String reason, String stack)
    {
    	// A null reason or a null stack drops the report without sending anything.
    	if (reason == null || stack == null) {
    		return ;
    	}
    	
    	Native.sendCrashStack(Native.CRASH_TYPE_CSHARP, reason, stack);
    }
    
    /**
     * Get the activity of Unity which is the current running activity
     * 
     */
	 public static Activity getUnityCurrentActivity() {
	 	try {
	 		Object obj = RefInvoke.getStaticFieldObject("com.unity3d.player.UnityPlayer", "currentActivity");
	 		
	 		if (obj == null || !(obj instanceof Activity)) {
	 			return null;
	 		}
	 		return (Activity) obj; 			
	 	} catch (Exception e) {
	 		// Reached when the player class or its field is absent, as in an app without that
	 		// player, so the caller gets null rather than an exception.
	 		LogUtil.e("Failed to get the current activity from UnityPlayer");
	 		return null;
	 	}
	 	
	 }
	 
	 public static Context getAppContext() {
			// The cache is filled only on success. After a failure mContext stays null, so the
			// next call tries reflection again.
			if (mContext == null) {
				try {
					Object currentActivityThread = RefInvoke.invokeStaticMethod(
							"android.app.ActivityThread", "currentActivityThread",
							new Class[]{}, new Object[]{});
				    Object application = RefInvoke.getFieldObject(
				    		"android.app.ActivityThread", currentActivityThread,
				            "mInitialApplication");
					mContext = (Context)application;
				} catch (Exception e) {
					LogUtil.e("get app context fail");
					mContext = null;
				}
			}
			
			return mContext;
	    }
    
    private static Context mContext = null;
}

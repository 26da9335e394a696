/*
 * Collects device facts for crash reports: OS release and API level, model, CPU, storage, screen
 * size, memory, battery, and phone and Wi-Fi identifiers. Most methods wrap their lookup in a
 * catch-all and return a fallback ("UNKNOWN" or 0), so a missing permission, service or context
 * gives a placeholder rather than an exception. The methods are independent of each other. Those
 * that take a Context need it for system services or resources.
 */
package com.tencent.tqm.bugreport;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DevInfoHelper {

	public static String getOsName() {
        String osName = "UNKNOWN";
        
        try {
            // Produces text such as "Android(6.0_23)": release string, underscore, API level.
            osName = "Android" + "(" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT + ")";
        } catch (Throwable e) {
        }
        
        return osName;
	}

    public static String getPhoneModel() {
        String phoneModel = "UNKOWN";
        try {
        	phoneModel = Build.MODEL;
        } catch (Throwable e) {
        	phoneModel = "UNKNOWN";
        }
        
        return phoneModel;
    }

    public static String getIMEI(Context context) {
        String deviceId = "UNKNOWN";
        try {
            if (context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);                    
                // getDeviceId may return null, which is passed through unchanged. A
                // SecurityException raised without the phone-state permission lands in the catch
                // and gives "UNKNOWN".
                deviceId = tm.getDeviceId();                    
            }
        } catch (Throwable e) {
        	deviceId = "UNKNOWN";
        }
        
        return deviceId;
    }
    
    public static String getIMSI(Context context) {
    	String imsi = "UNKNOWN";
        try {
            if (context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // As with the device id, a null subscriber id passes through, and a permission
                // failure gives "UNKNOWN".
                imsi = tm.getSubscriberId();
            }
        } catch (Throwable e) {
        	imsi = "UNKNOWN";
        }
        
        return imsi;
    }

    public static float getBatteryLevel(Context context) {
        float batteryLevel = 0;
        
        try {
            // Registering a null receiver subscribes to nothing. It just returns the last sticky
            // battery broadcast. If that is null, the next line throws and the catch returns 0.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // When either extra is missing the level cannot be computed, and 50 is reported
            // instead.
            if (level == -1 || scale == -1) {
                batteryLevel = 50.0f;
            } else {
                // The float casts prevent integer division. Level 45 with scale 50 gives 0.9 × 100
                // = 90.0, where int division would give 0.
                batteryLevel = ((float) level / (float) scale) * 100.0f;
            }
        } catch (Throwable e) {
        	batteryLevel = 0;
        }
        
        return batteryLevel;
    }
    
    public static String getCpuAbi() {
    	String abi = "UNKNOWN";
    	
    	try {
    		abi = Build.CPU_ABI;
       	} catch (Throwable e) {
    		abi = "UNKNOWN";
    	}
    	
    	return abi;
    }

    public static String getCpuProductName() {
        String hardwareName = "UNKNOWN";
        try {
            hardwareName = Build.HARDWARE;
        } catch (Throwable e) {
        	hardwareName = "UNKNOWN";
        }
        
        return hardwareName;
    }
    
    public static String getCpuName() {
        // For example "qcom(arm64-v8a)".
        String cpuName = getCpuProductName() + "(" + getCpuAbi() + ")";
        return cpuName;
    }

    public static String getGpuName() {
    	String gpuName = "UNKNOWN";
    	
    	return gpuName;
    }
    
    /**
     * Size of the data partition in KB.
     */
    public static long getRomSize() {
        long romSizeInKB = 0;
        long blockCount = 0;
        long blockSize = 0;
        
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // The Long getters keep large partitions from overflowing an int. They exist from API
            // 18, and on older systems the missing-method error is caught, leaving 0.
            blockCount = stat.getBlockCountLong();
            blockSize = stat.getBlockSizeLong();
            // Example: 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, and dividing by 1024
            // gives 4,000,000 KB.
            romSizeInKB = blockCount * blockSize / 1024;
    	} catch (Throwable e) {
    	}
        
    	return romSizeInKB;
    }

    public static String getResolution(Context context) {
        String resolution = "UNKNOWN";

        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int height = dm.heightPixels;
            int width = dm.widthPixels;

            // Width comes first, e.g. "1080x1920". Both values follow the current orientation of
            // the display.
            resolution =  width+"x"+height;
        } catch (Throwable e) {
        }

        return resolution;
    }

    public static String getMacAddress(Context context) {
    	String macAddress = "UNKNOWN";
    	
    	try {
	        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        
	        if (wm != null) {
	        	WifiInfo wifiInfo = wm.getConnectionInfo();
	        	if (wifiInfo != null) {
	        		// getMacAddress may return null, which is returned as is.
	        		macAddress = wifiInfo.getMacAddress();
	        	}
	        }
    	} catch (Throwable e) {
    		macAddress = "UNKNOWN";
    	}

        return macAddress;
    }
    
    public static long getTotalMemory(Context context) {
    	long totalMem = 0;
    	
    	try {
    		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    		ActivityManager.MemoryInfo outinfo = new ActivityManager.MemoryInfo();
    		am.getMemoryInfo(outinfo);
            // Shifting right by 20 divides by 1,048,576, giving whole MB. For example,
            // 3,221,225,472 >> 20 = 3072.
            totalMem = outinfo.totalMem>>20;
    	} catch (Throwable e) {
    		totalMem = 0;
    	}

    	return totalMem;
    }
    
    public static long getFreeMemory(Context context) {
    	long availMem = 0;
    	
    	try {
    		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    		ActivityManager.MemoryInfo outinfo = new ActivityManager.MemoryInfo();
    		am.getMemoryInfo(outinfo);
            // Same bytes-to-MB shift as getTotalMemory, applied to the available memory.
            availMem = outinfo.availMem>>20;
    	} catch (Throwable e) {
    		availMem = 0;
    	}

    	return availMem;
    }
}

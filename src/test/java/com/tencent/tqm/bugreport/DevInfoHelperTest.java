/*
 * Checks the device and app facts the helpers read from Robolectric's shadowed services. These are
 * the battery percentage from the sticky battery broadcast, memory from ActivityManager in MiB,
 * and data partition size from StatFs in KiB. They also include the screen resolution, the CPU
 * name with its ABI suffix, and the package name, version and label.
 */
package com.tencent.tqm.bugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DevInfoHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void batteryLevelFromStickyIntent() {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 200));
		// A level of 45 on a scale of 200 gives 45 * 100 / 200 = 22.5 percent.
		assertEquals(22.5f, DevInfoHelper.getBatteryLevel(app), 0.001f);

		// This sticky intent carries neither extra, and the helper is then expected to report 50.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		assertEquals(50f, DevInfoHelper.getBatteryLevel(app), 0.001f);
	}

	@Test
	public void deviceFacts() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// 3L << 30 and 1L << 30 are 3 GiB and 1 GiB in bytes, and the helpers are expected to
		// return them in MiB as 3072 and 1024.
		memoryInfo.totalMem = 3L << 30;
		memoryInfo.availMem = 1L << 30;
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
		// The data directory gets 1000 blocks in total, with 10 free and 10 available. With the
		// shadow's 4096-byte blocks, that expects 1000 * 4096 / 1024 = 4000 KiB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10);

		assertEquals("320x470", DevInfoHelper.getResolution(app));
		assertEquals(3072, DevInfoHelper.getTotalMemory(app));
		assertEquals(1024, DevInfoHelper.getFreeMemory(app));
		assertEquals(1000L * 4096 / 1024, DevInfoHelper.getRomSize());
		assertTrue(DevInfoHelper.getCpuName(), DevInfoHelper.getCpuName().endsWith("(" + Build.CPU_ABI + ")"));
		// Requiring a real ABI value keeps the suffix check above from passing on an empty or
		// placeholder string.
		assertTrue(Build.CPU_ABI, !Build.CPU_ABI.isEmpty() && !Build.CPU_ABI.equals("UNKNOWN"));
	}

	@Test
	public void appFacts() {
		// This edits the PackageInfo the package manager shadow holds, so the helpers see this
		// version and label.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionName = "1.0.2";
		info.applicationInfo.nonLocalizedLabel = "Crash Demo";

		assertEquals(app.getPackageName(), AppInfoHelper.getPackageName(app));
		// A null context gives "UNKNOWN" instead of throwing.
		assertEquals("UNKNOWN", AppInfoHelper.getPackageName(null));
		assertEquals("1.0.2", AppInfoHelper.getAppVersion(app));
		assertEquals("Crash Demo", AppInfoHelper.getAppLabel(app));
	}
}

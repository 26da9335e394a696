package com.tencent.tqm.bugreport;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: what an app does with the library, with Robolectric as its Android host.
 * Run it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BugReport.setEnableDebugLog(true);
		BugReport.setAppId("example-app");
		BugReport.setUserId("example-user");
		BugReport.init(app);

		// A separate thread lets the test thread survive the crash; join waits until its log is
		// written.
		Thread worker = new Thread(BugReport::crashJava, "worker");
		worker.start();
		worker.join();

		// This log goes into the same folder as the Java crash log, so both print below.
		BugReportAgent.getInstance().reportCSharpException(
				"NullReferenceException: Object reference not set to an instance of an object",
				"Player.Update () (at Assets/Scripts/Player.cs:42)\n");

		for (String log : CrashLogs.read(app.getDir("bugreport", Context.MODE_PRIVATE))) {
			System.out.println("=== crash log ===\n" + log);
		}
	}
}

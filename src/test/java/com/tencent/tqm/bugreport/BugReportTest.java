/*
 * Drives BugReport's Java crash path end to end. A test sets the ids and calls init, crashes a
 * worker thread, and then reads the log back from the app's "bugreport" folder. One test checks
 * that an earlier default handler still receives the throwable after logging. Another checks that
 * the process is killed when no earlier handler exists. The last checks that the debug switch
 * gates LogUtil's debug and info lines, and that init with a null context is refused with an
 * error.
 */
package com.tencent.tqm.bugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BugReportTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Running before and after each test means every test starts with no default handler, which
	 * the no-previous-handler test depends on.
	 */
	@Before
	@After
	public void clearDefaultHandler() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	private List<String> crashOnWorkerThread() throws Exception {
		// Crashing on a separate thread sends the uncaught exception to the default handler
		// without failing the test thread. join makes sure the log is written before the folder is
		// read.
		Thread worker = new Thread(BugReport::crashJava);
		worker.start();
		worker.join();
		return CrashLogs.read(app.getDir("bugreport", Context.MODE_PRIVATE));
	}

	@Test
	public void javaCrashIsLoggedWithIdsAndStackThenPassedOn() throws Exception {
		List<Throwable> passedOn = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		BugReport.setUserId("user-1");
		BugReport.setAppId("app-1");
		// The empty and null values come after real ones, and the getters below still return
		// user-1 and app-1, so blank ids are expected to be ignored.
		BugReport.setUserId("");
		BugReport.setAppId(null);
		BugReport.init(app);
		// The second init still leads to one log and one passed-on throwable, so repeating init
		// must not chain a second handler.
		BugReport.init(app);
		// This records the calling thread's stack, which later appears in the crash log as the
		// CURRENT_STACK line.
		BugReport.sendCurrentThreadStackToNative();

		List<String> logs = crashOnWorkerThread();

		assertEquals(1, logs.size());
		String log = logs.get(0);
		assertTrue(log, log.startsWith("CRASH_TYPE: JAVA\nREASON: java.lang.ArrayIndexOutOfBoundsException"));
		assertTrue(log, log.contains("\nUSER_ID: user-1\nAPP_ID: app-1\n"));
		assertTrue(log, log.contains("\nPKG_NAME: " + app.getPackageName() + "\n"));
		assertTrue(log, log.contains("\nCURRENT_STACK: [00]"));
		// Frames are numbered from [00], and the top frame is crashJava itself.
		assertTrue(log, log.contains("\nSTACK:\n[00]com.tencent.tqm.bugreport.BugReport.crashJava("));
		assertEquals("user-1", BugReport.getUserId());
		assertEquals("app-1", BugReport.getmAppId());
		assertEquals(1, passedOn.size());
		assertTrue(passedOn.get(0) instanceof ArrayIndexOutOfBoundsException);
	}

	@Test
	public void javaCrashWithoutPreviousHandlerKillsTheProcess() throws Exception {
		BugReport.init(app);

		assertEquals(1, crashOnWorkerThread().size());
		// With no earlier handler the library kills its own process. ShadowProcess records the
		// kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void debugSwitchGatesDebugAndInfoLinesAndNullContextIsRefused() {
		BugReport.setEnableDebugLog(true);
		assertTrue(BugReport.enableDebugLog());
		LogUtil.d("debug on");
		LogUtil.i("info on");
		BugReport.setEnableDebugLog(false);
		LogUtil.d("debug off");
		LogUtil.i("info off");
		LogUtil.w("warning");
		BugReport.init(null);

		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtil.LOG_TAG)) {
			messages.add(item.msg);
		}
		// Only the two lines logged while debug was on survive, followed by the warning and the
		// error from the refused init.
		assertEquals(List.of("debug on", "info on", "warning", "Initialize fail context is null"), messages);
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag(LogUtil.LOG_TAG).get(3).type);
		assertFalse(BugReport.enableDebugLog());
		// The refused init must leave no handler installed.
		assertNull(Thread.getDefaultUncaughtExceptionHandler());
	}
}

/*
 * Checks the Unity bridge on top of BugReport's crash logging. The first test configures the
 * shared agent, runs init, then reports three C# exceptions. It reads the app's "bugreport" folder
 * back and expects exactly one log, with the ids and the given stack. The second test checks that
 * the current activity is read from UnityPlayer's public static field.
 */
package com.tencent.tqm.bugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BugReportAgentTest {
	@After
	public void clearDefaultHandler() {
		// init installs a BugReportExceptionHandler as the JVM-wide default, so removing it here
		// stops the next test from starting with this one's handler.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void unityScriptReportsCSharpExceptions() throws Exception {
		BugReportAgent agent = BugReportAgent.getInstance();
		assertSame(agent, BugReportAgent.getInstance());
		agent.setEnableDebugLog(false);
		agent.setUserId("player-7");
		agent.setAppId("game-3");
		agent.init();
		Application app = RuntimeEnvironment.getApplication();
		// init takes no context argument, yet the agent is expected to report Robolectric's
		// Application as its app context.
		assertSame(app, BugReportAgent.getAppContext());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof BugReportExceptionHandler);

		agent.reportCSharpException("NullReferenceException: boom", "Player.Update () (at Assets/Player.cs:12)\n");
		// These two calls pass a null reason or a null stack, and the single-log assertion below
		// expects neither of them to write a file.
		agent.reportCSharpException(null, "stack");
		agent.reportCSharpException("reason", null);

		List<String> logs = CrashLogs.read(app.getDir("bugreport", Context.MODE_PRIVATE));
		assertEquals(1, logs.size());
		String log = logs.get(0);
		assertTrue(log, log.startsWith("CRASH_TYPE: CSHARP\nREASON: NullReferenceException: boom\n"));
		assertTrue(log, log.contains("\nUSER_ID: player-7\nAPP_ID: game-3\n"));
		// The stack text closes the log exactly as passed, trailing newline included.
		assertTrue(log, log.endsWith("\nSTACK:\nPlayer.Update () (at Assets/Player.cs:12)\n"));
	}

	@Test
	public void currentActivityComesFromUnityPlayer() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		UnityPlayer.currentActivity = activity;
		assertSame(activity, BugReportAgent.getUnityCurrentActivity());

		// Clearing the field and expecting null shows that the getter reads
		// UnityPlayer.currentActivity on each call instead of holding an earlier value.
		UnityPlayer.currentActivity = null;
		assertNull(BugReportAgent.getUnityCurrentActivity());
	}
}

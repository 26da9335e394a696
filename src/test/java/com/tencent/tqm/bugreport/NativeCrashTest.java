package com.tencent.tqm.bugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A native crash ends its JVM, so each one runs in a child JVM started by the test. */
public class NativeCrashTest {
	/**
	 * Runs in the child JVM. args[0] is the log folder and args[1] chooses the crash.
	 */
	public static void main(String[] args) {
		// This is sent before init, so there is nowhere to write it. The parent expects "crash log
		// not written" in the output and only the later native crash in the folder.
		Native.sendCrashStack(Native.CRASH_TYPE_JAVA, "before init", "");
		Native.init(args[0], false);
		// Debug logging is switched on only after init. So the output is expected to hold "set
		// CURRENT_STACK" but no init debug line.
		BugReport.setEnableDebugLog(true);
		BugReport.sendCurrentThreadStackToNative();
		if (args[1].equals("crashNativeFromJava")) {
			BugReport.crashNativeFromJava();
		} else {
			BugReport.crashNative();
		}
	}

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	private void assertNativeCrashLogged(String crash) throws Exception {
		File logDir = temporaryFolder.newFolder();
		// The child reuses this JVM's binary, class path and library path so it loads the same
		// native library. Its hs_err file goes to the temporary folder and core dumps are turned
		// off.
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-XX:ErrorFile=" + temporaryFolder.getRoot() + "/hs_err_%p.txt", "-XX:-CreateCoredumpOnCrash",
				NativeCrashTest.class.getName(), logDir.getPath(), crash)
				.redirectErrorStream(true).start();
		// All output is read before waitFor so the child cannot stall on a full pipe. The output
		// then serves as the message of each assertion.
		String output = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertNotEquals(output, 0, child.waitFor());

		List<String> logs = CrashLogs.read(logDir);
		assertEquals(output, 1, logs.size());
		String log = logs.get(0);
		// Both crash modes are expected to be reported as a SIGSEGV at address 0.
		assertTrue(log, log.startsWith("CRASH_TYPE: NATIVE\nREASON: SIGSEGV at 0x0\n"));
		assertTrue(log, log.contains("\nCURRENT_STACK: [00]"));
		assertTrue(output, output.contains("E/BugReport: crash log not written"));
		assertFalse(output, output.contains("D/BugReport: init"));
		assertTrue(output, output.contains("D/BugReport: set CURRENT_STACK"));
	}

	@Test
	public void nativeCrashOnNativeThreadIsLogged() throws Exception {
		assertNativeCrashLogged("crashNative");
	}

	@Test
	public void nativeCrashInsideJniCallIsLogged() throws Exception {
		assertNativeCrashLogged("crashNativeFromJava");
	}
}

/*
 * Installs itself as the process-wide default uncaught exception handler. Each uncaught Java
 * exception becomes a reason string plus numbered stack text, which is sent to the native layer. A
 * handler that was already installed is kept and called after the report, so it still runs; if
 * there was none, the process is killed.
 */
package com.tencent.tqm.bugreport;

public class BugReportExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler mPrevExceptionHandler;

	@Override
	public final void uncaughtException(Thread thread, Throwable exception) {
		String reason = exception.toString();

		StringBuffer stackBuffer = new StringBuffer();
		StackTraceElement[] stackTraceElements = exception.getStackTrace();
		for (int i = 0; i < stackTraceElements.length; i++) {
			// Each frame gets its zero-padded index as a prefix, e.g. "[03]" for the fourth frame.
			stackBuffer.append(String.format("[%02d]", i) + stackTraceElements[i].toString() + "\n");
		}
		String stack = stackBuffer.toString();
		
		Native.sendCrashStack(Native.CRASH_TYPE_JAVA, reason, stack);
		
		if (mPrevExceptionHandler != null) {
			mPrevExceptionHandler.uncaughtException(thread, exception);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		return;
	}

	public final synchronized void setupUncaughtExceptionHandler() {
		Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (defaultHandler == null) {
			Thread.setDefaultUncaughtExceptionHandler( this );
			return;
		}

		String currentClassName = getClass().getName();
		String defaultHandlerClassName = defaultHandler.getClass().getName();

	
		LogUtil.d("ExceptionHandler class Name:" + defaultHandlerClassName);
		LogUtil.d("ExceptionHandler class Name:" + currentClassName);
		
		// Comparing class names catches a repeated setup from any instance of this class. Without
		// this check the handler could become its own previous handler and report each crash
		// twice.
		if (currentClassName.equals(defaultHandlerClassName)) {
			LogUtil.w("BugReport has initialized");
			return;
		}

		// keep the previous handler so crashes are passed on to it
		mPrevExceptionHandler = defaultHandler;
		Thread.setDefaultUncaughtExceptionHandler( this );
	}
}

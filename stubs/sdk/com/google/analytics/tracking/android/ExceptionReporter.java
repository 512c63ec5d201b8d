// Stand-in for Google Analytics v2's ExceptionReporter: an uncaught-exception handler that sends a fatal exception
// hit through its Tracker, then hands the exception to the handler it wraps.
package com.google.analytics.tracking.android;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Tracker mTracker;
	private final Thread.UncaughtExceptionHandler mOriginalHandler;

	/**
	 * serviceManager is unused here, whereas the library dispatches through it before calling the
	 * wrapped handler.
	 */
	public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager, Thread.UncaughtExceptionHandler originalHandler) {
		mTracker = tracker;
		mOriginalHandler = originalHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		mTracker.sendException(throwable + " (@Thread " + thread.getName() + ")", true);
		if (mOriginalHandler != null) {
			mOriginalHandler.uncaughtException(thread, throwable);
		}
	}
}

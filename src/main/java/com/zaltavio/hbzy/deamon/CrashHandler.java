/*
 * Uncaught-exception handler that prints the stack trace and forwards the throwable to LogTracker
 * and ErrorReporter; a null exception is ignored.
 */
package com.zaltavio.hbzy.deamon;

import android.app.Application;

import com.ixmelor.android.ErrorReporter;
import com.ixmelor.android.LogTracker;

public class CrashHandler implements java.lang.Thread.UncaughtExceptionHandler {
	private Application application;
	public CrashHandler(Application application) {
		this.application = application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		if (exception != null) {
			exception.printStackTrace();
			LogTracker.INSTANCE.exceptionReport(exception);
			ErrorReporter.reportUncaughtException(exception);
		}
	}
}

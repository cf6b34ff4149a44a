/*
 * Logs every uncaught exception in the process through SMLog and then passes it on. getInstance
 * returns one object that is made when the class loads. init makes that object the default handler
 * and keeps the handler that was there before. uncaughtException writes the stack trace and then
 * calls the kept handler, if there is one.
 */
package com.norrifen.yhd.utils;

import android.content.Context;
import android.util.Log;

/**
 * Crash 处理类: the process's handler of uncaught exceptions. It logs each one and hands it on to
 * the handler that was there before.
 */
public class CrashLogger implements Thread.UncaughtExceptionHandler {
	private static CrashLogger instance = new CrashLogger();
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashLogger() {
	}

	public static CrashLogger getInstance() {
		return instance;
	}

	/** 注册为默认的异常处理器 */
	public void init(Context context) {
		// A second init keeps the first previous handler, so it never hands on to itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			// The old handler has to be read before it is replaced. After the replacement, the
			// default handler is this object.
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		SMLog.e(Log.getStackTraceString(ex));
		// This is null when no handler was set before init. In that case the exception is only
		// logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}

/*
 * Shared exception handler that only prints the stack trace.
 */
package com.obvatro.utils;

public class ExceptionUtil {
	public static void handleException(Throwable e) {
		e.printStackTrace();
	}
}

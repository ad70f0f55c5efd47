/*
 * Prints a throwable's stack trace to standard error without rethrowing it.
 */
package com.obtezo.utils;

public class ExceptionUtil {
    public static void handleException(Throwable ex) {
        ex.printStackTrace();
    }
}

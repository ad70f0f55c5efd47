package com.obvatro.tool;

/**
 * The same handling under the name the verification screens import.
 */
public class ExceptionHandle extends com.obvatro.http.ExceptionHandle {
}

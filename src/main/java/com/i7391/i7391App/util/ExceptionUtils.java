/*
 * Wraps a cause in an IOException whose message appends the cause's message in brackets and whose
 * stack trace copies the cause's.
 */
package com.i7391.i7391App.util;

import java.io.IOException;

public class ExceptionUtils {
    @SuppressWarnings("deprecation")
    public static IOException wrapException(String message, Throwable cause) {
        IOException newCause = new IOException(message + " [" + cause.getMessage() + "]", cause);
        newCause.setStackTrace(cause.getStackTrace());
        return newCause;
    }
}

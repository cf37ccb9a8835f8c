package com.talnora.vbu.testrecorder.helper;

/**
 * This interface is a dependency injection interface for logging.
 * 
 *
 */
public interface ILogger {
    /**
     * Logs a message in the Error Log.
     * @param message the message
     * @param cause You may set the exception that caused the error.
     * You may set null if it does not apply.
     */
    public void logError(String message, Throwable cause);
    /**
     * Log messages with a specific type.
     * @param type the type
     * @param message the logged message
     */
    public void log(int type, String message);
}

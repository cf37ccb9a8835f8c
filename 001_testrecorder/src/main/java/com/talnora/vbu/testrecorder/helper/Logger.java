package com.talnora.vbu.testrecorder.helper;

/**
 * Static holder for the injected ILogger. setLogger must be called first: logError and log call
 * the held instance directly, so an unset logger throws NullPointerException.
 */
public class Logger {

    private static ILogger logger;
    
    public static ILogger getLogger() {
        return Logger.logger;
    }
    
    public static void setLogger(ILogger newLogger) {
        Logger.logger = newLogger;
    }
    
    /**
     * Logs a message in the Error Log.
     * @param message the message
     * @param cause You may set the exception that caused the error.
     * You may set null if it does not apply.
     */
    public static void logError(String message, Throwable cause) {
        getLogger().logError(message, cause);
    }

    /**
     * Log messages with a specific type.
     * @param type the type
     * @param message the logged message
     */
    public static void log(int type, String message) {
        getLogger().log(type, message);
    }
    
}

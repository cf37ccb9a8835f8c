/*
 * Keeps each message as a string in arrival order: an error as "error: ", the message and the
 * cause's simple class name, anything else as the type number, a colon and the message, which is
 * what the tests compare.
 */
package com.talnora.vbu.testrecorder.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what is logged, for tests; {@link #install()} hands it to {@link Logger}.
 */
public class RecordingLogger implements ILogger {

    public final List<String> messages = new ArrayList<>();

    public static RecordingLogger install() {
        RecordingLogger logger = new RecordingLogger();
        Logger.setLogger(logger);
        return logger;
    }

    @Override
    public void logError(String message, Throwable cause) {
        messages.add("error: " + message + (cause == null ? "" : " " + cause.getClass().getSimpleName()));
    }

    @Override
    public void log(int type, String message) {
        messages.add(type + ": " + message);
    }
}

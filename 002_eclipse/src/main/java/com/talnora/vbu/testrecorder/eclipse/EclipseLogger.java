package com.talnora.vbu.testrecorder.eclipse;

import com.talnora.vbu.testrecorder.helper.ILogger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The {@link ILogger} of the plugin: writes to the plugin's Eclipse log.
 */
public class EclipseLogger implements ILogger {

	/**
	 * Logs an error status carrying the cause.
	 */
	@Override
	public void logError(String message, Throwable cause) {
		// Always an ERROR severity, whatever the message.
		Activator.log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, message, cause));
	}

	/**
	 * Logs the message with the type as the status severity.
	 */
	@Override
	public void log(int type, String message) {
		// The type is passed on as an IStatus severity, so callers use those values; 0 is
		// IStatus.OK.
		Activator.log(type, message);
	}
}

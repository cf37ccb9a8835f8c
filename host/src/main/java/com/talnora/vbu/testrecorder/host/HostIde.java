package com.talnora.vbu.testrecorder.host;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

/**
 * The IDE's part, run inside the framework: each public static method is a command of {@link HostMain}.
 */
public class HostIde {

	/**
	 * What the workbench does at start-up: creates each contribution to org.eclipse.ui.startup, which
	 * activates its plug-in, and calls earlyStartup; then waits for the jobs the plug-ins scheduled.
	 */
	public static void start(String[] args) throws Exception {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup")) {
			((IStartup) element.createExecutableExtension("class")).earlyStartup();
		}
		waitForJobs();
	}

	/**
	 * Waits, at most a minute, until no job runs or waits to run.
	 */
	static void waitForJobs() throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
	}
}

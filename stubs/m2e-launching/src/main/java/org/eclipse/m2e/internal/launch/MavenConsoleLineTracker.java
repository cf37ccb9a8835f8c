/*
 * Stand-in for m2e (not served by any registry): only the hyperlink that the Maven console gets for
 * each "Running <test class>" line of a Maven build.
 */
package org.eclipse.m2e.internal.launch;

import org.eclipse.ui.console.IHyperlink;

/**
 * Tracks the lines of a Maven console.
 */
public class MavenConsoleLineTracker {

	/**
	 * Link from a "Running <test class>" line to the test's report under the build's base directory.
	 */
	public static class MavenConsoleHyperLink implements IHyperlink {

		private final String baseDir;

		private final String testName;

		/**
		 * @param baseDir the base directory of the build, possibly holding variables
		 * @param testName the name of the test class
		 */
		public MavenConsoleHyperLink(String baseDir, String testName) {
			this.baseDir = baseDir;
			this.testName = testName;
		}

		@Override
		public void linkEntered() {
		}

		@Override
		public void linkExited() {
		}

		@Override
		public void linkActivated() {
		}

		@Override
		public String toString() {
			return testName + " in " + baseDir;
		}
	}
}

/*
 * Stand-in for Subversive (not served by any registry): a folder of an SVN working copy, read with
 * Debian's svn command line client.
 */
package org.eclipse.team.svn.core.svnstorage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.eclipse.team.svn.core.connector.SVNConnectorException;

/**
 * The repository folder behind a working copy folder.
 */
public class SVNRepositoryFolder {

	private final File workingCopy;

	/**
	 * @param workingCopy the working copy folder
	 */
	public SVNRepositoryFolder(File workingCopy) {
		this.workingCopy = workingCopy;
	}

	/**
	 * @return the revision in which the folder last changed, or -1 if it has none yet
	 * @throws SVNConnectorException if svn cannot read the working copy
	 */
	public long getRevision() throws SVNConnectorException {
		String revision = info(workingCopy, "last-changed-revision");
		return revision.isEmpty() ? -1 : Long.parseLong(revision);
	}

	/**
	 * @return the revision the working copy was checked out or updated at, or HEAD if svn cannot tell
	 */
	public String getPegRevision() {
		try {
			String revision = info(workingCopy, "revision");
			return revision.isEmpty() ? "HEAD" : revision;
		} catch (SVNConnectorException e) {
			return "HEAD";
		}
	}

	/**
	 * Runs "svn info --show-item item" on a working copy.
	 * @return the item, trimmed; empty when svn has no value for it
	 * @throws SVNConnectorException if svn fails
	 */
	public static String info(File workingCopy, String item) throws SVNConnectorException {
		try {
			Process process = new ProcessBuilder("svn", "info", "--show-item", item, workingCopy.getAbsolutePath())
					.redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (process.waitFor() != 0) {
				throw new SVNConnectorException(output);
			}
			return output;
		} catch (IOException e) {
			throw new SVNConnectorException("svn cannot be run: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SVNConnectorException("svn was interrupted");
		}
	}
}

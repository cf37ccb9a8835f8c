/*
 * Stand-in for Subversive (not served by any registry): the team provider of projects shared with
 * SVN, reading the project's working copy with Debian's svn command line client.
 */
package org.eclipse.team.svn.core;

import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.eclipse.team.svn.core.svnstorage.SVNRepositoryFolder;

/**
 * The SVN team provider, mapped to a project with RepositoryProvider.map.
 */
public class SVNTeamProvider extends RepositoryProvider {

	/** The id under which the provider is registered. */
	public static final String ID = "org.eclipse.team.svn.core.svnnature";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public void configureProject() {
	}

	@Override
	public void deconfigure() {
	}

	/**
	 * @return the repository URL of the project's working copy, or null if svn cannot read it
	 */
	public String getRepositoryLocation() {
		try {
			return SVNRepositoryFolder.info(getProject().getLocation().toFile(), "url");
		} catch (SVNConnectorException e) {
			return null;
		}
	}

	/**
	 * @return the repository folder of the project's working copy
	 */
	public SVNRepositoryFolder getRepositoryResource() {
		return new SVNRepositoryFolder(getProject().getLocation().toFile());
	}
}

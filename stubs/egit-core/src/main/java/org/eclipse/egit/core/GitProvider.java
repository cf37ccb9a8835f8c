/*
 * Stand-in for EGit (not served by any registry): the team provider of projects shared with Git.
 */
package org.eclipse.egit.core;

import org.eclipse.team.core.RepositoryProvider;

/**
 * The Git team provider, mapped to a project with RepositoryProvider.map.
 */
public class GitProvider extends RepositoryProvider {

	/** The id under which the provider is registered. */
	public static final String ID = "org.eclipse.egit.core.GitProvider";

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
}

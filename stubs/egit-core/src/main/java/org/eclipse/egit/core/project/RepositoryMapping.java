/*
 * Stand-in for EGit (not served by any registry): finds the Git repository of a project with JGit.
 */
package org.eclipse.egit.core.project;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

/**
 * The mapping of a project to the Git repository that holds it.
 */
public class RepositoryMapping {

	private final File gitDir;

	private RepositoryMapping(File gitDir) {
		this.gitDir = gitDir;
	}

	/**
	 * @param project a project
	 * @return the mapping of the repository found at or above the project's location, or null if none
	 */
	public static RepositoryMapping getMapping(IProject project) {
		if (project.getLocation() == null) {
			return null;
		}
		FileRepositoryBuilder builder = new FileRepositoryBuilder().findGitDir(project.getLocation().toFile());
		return builder.getGitDir() == null ? null : new RepositoryMapping(builder.getGitDir());
	}

	/**
	 * @return the repository, opened on its Git directory
	 */
	public Repository getRepository() {
		try {
			// This stub opens a new Repository on each call, unlike EGit, which returns a cached
			// one.
			return new FileRepositoryBuilder().setGitDir(gitDir).build();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot open the Git repository " + gitDir, e);
		}
	}
}

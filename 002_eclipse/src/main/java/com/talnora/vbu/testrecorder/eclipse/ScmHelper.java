/*
 * Copies source-control facts about an Eclipse project into an Execution: repository URLs are
 * added to the execution's parent project, and the checked-out version is stored as its SCM
 * version. The team provider attached to the project chooses the path, either Git through EGit's
 * repository mapping or Subversion through the SVN team provider. A project with no provider, or
 * with any other provider, leaves the execution unchanged.
 */
package com.talnora.vbu.testrecorder.eclipse;

import com.talnora.vbu.testrecorder.helper.Logger;
import com.talnora.vbu.testrecorder.model.Execution;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.egit.core.project.RepositoryMapping;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.svn.core.SVNTeamProvider;
import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.eclipse.team.svn.core.svnstorage.SVNRepositoryFolder;

public class ScmHelper {

	public static void addRepositoryInformationFrom(IProject iProject, Execution exec) {
		
		RepositoryProvider provider = RepositoryProvider.getProvider(iProject);
		if (provider == null) {
			return;
		}
		
		if (provider.getID().equals("org.eclipse.egit.core.GitProvider")) {
			
			RepositoryMapping gitMapping = RepositoryMapping.getMapping(iProject);
			Repository repo = gitMapping.getRepository();
			
			// Every configured remote adds its url, so a clone with "origin" and "upstream" adds
			// two URLs.
			for (String aRemote : repo.getConfig().getSubsections("remote")) {
				String url = repo.getConfig().getString("remote", aRemote, "url");
				exec.getParentProject().addRepoUrl(url);
			}
			
			try {
				Ref ref = repo.getRef("HEAD");
				// The full commit hash of HEAD serves as the SCM version; a repository with no
				// commit yet has none.
				if (ref != null && ref.getObjectId() != null) {
					String headHash = ref.getObjectId().getName();
					exec.setScmVersion(headHash);
				}
			} catch (IOException e) {
				Logger.logError("Cannot access git repo info...", e);
			}
			
		}
		
		// Both ID checks run on their own, but one provider ID can match at most one of them.
		if (provider.getID().equals("org.eclipse.team.svn.core.svnnature")) {
			
			SVNTeamProvider svnProvider = (SVNTeamProvider) provider;
			exec.getParentProject().addRepoUrl(svnProvider.getRepositoryLocation().toString());
			SVNRepositoryFolder folder = (SVNRepositoryFolder) svnProvider.getRepositoryResource();
			
			// "-1" marks that no revision is known yet.
			String revision = "-1";
			//1 Try to get revision
			try {
				revision = String.valueOf(folder.getRevision());
			} catch (SVNConnectorException e) {
				e.printStackTrace();
			}
			// The peg revision is used when getRevision throws, which leaves "-1", or when it
			// returns -1 itself.
			if (revision.equals("-1")) {
				//2 Try to get peg revision if revision is not available
				revision = folder.getPegRevision().toString();
			}

			exec.setScmVersion(revision);
		}
	}
	
}

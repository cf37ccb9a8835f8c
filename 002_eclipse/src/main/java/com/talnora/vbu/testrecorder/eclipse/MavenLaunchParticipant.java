package com.talnora.vbu.testrecorder.eclipse;

import com.talnora.vbu.testrecorder.helper.Logger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.m2e.internal.launch.IMavenLaunchParticipant;

/**
 * Hooks into m2e Maven launches to find the launched project, record its startup and ask for plain
 * surefire and failsafe reports.
 */
public class MavenLaunchParticipant implements IMavenLaunchParticipant {

	@Override
	/**
	 * Finds the project of the Maven launch from its working directory
	 * and records the new Maven startup for it.
	 * @param configuration
	 * @param launch
	 * @param monitor
	 */
	public String getProgramArguments(ILaunchConfiguration configuration,
			ILaunch launch, IProgressMonitor monitor) {
		try {

			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			// The working directory may hold variables, so it is substituted before comparing; an
			// unset attribute yields an empty string.
			String wd = configuration.getAttribute("org.eclipse.jdt.launching.WORKING_DIRECTORY", "");

			String newwd = MavenExecutionManager.makeStringSubstitution(wd);

			IProject currentProject = null;
			try {
				for(IProject iProject : projects) {
					// Backslashes become slashes, a leading slash is dropped and "file:/" is prefixed, so a
					// Windows path like C:\ws\app compares as file:/C:/ws/app and a Unix path like /ws/app
					// as file:/ws/app against the location URI; a space is quoted as %20, as in that URI.
					if(iProject.getLocationURI().equals(new URI("file", null, "/" + newwd.replaceAll("\\\\", "/").replaceFirst("^/", ""), null))) {
						currentProject = iProject;
						break;
					}
				}
				//If we didn't find the current project by the uri, we search by name
				if(currentProject == null) {
					// Fallback match compares the whole substituted directory, slashes normalised,
					// against bare project names.
					for(IProject iProject : projects) {
						if(iProject.getName().equals(newwd.replaceAll("\\\\", "/"))) {
							currentProject = iProject;
							break;
						}
					}
				}

				if(currentProject == null) {
					Logger.log(IStatus.ERROR, "The current project cannot be found...");
					// Returning an empty string adds no arguments and skips recording the startup.
					return "";
				}
			} catch (URISyntaxException e) {
				// After this path currentProject is still null, yet the startup is recorded with
				// it.
				Logger.logError("That should not happen!", e);
			}

			//Record the new maven startup
			MavenExecutionManager.setNewMavenStartupAt_WithAttributes_andProject(
					new Date(),
					configuration.getAttributes(), 
					currentProject);

			// Plain report format is requested whether or not recording worked, so the launch
			// itself is never blocked.
			return "-Dsurefire.reportFormat=\"plain\" -Dfailsafe.reportFormat=\"plain\"";

		} catch (CoreException e) {
			Logger.logError("Cannot access maven attributes", e);
			return "-Dsurefire.reportFormat=\"plain\" -Dfailsafe.reportFormat=\"plain\"";
		} 
	}

	@Override
	public String getVMArguments(ILaunchConfiguration configuration,
			ILaunch launch, IProgressMonitor monitor) {
		// Null here means this participant adds no VM arguments.
		return null;
	}

	@Override
	public List<ISourceLookupParticipant> getSourceLookupParticipants(
			ILaunchConfiguration configuration, ILaunch launch,
			IProgressMonitor monitor) {
		return null;
	}

}

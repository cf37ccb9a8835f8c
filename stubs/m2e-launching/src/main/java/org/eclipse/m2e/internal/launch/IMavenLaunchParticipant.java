/*
 * Stand-in for m2e (not served by any registry): the interface of the participants contributed to
 * org.eclipse.m2e.launching.mavenLaunchParticipants, asked for extra arguments when Maven is launched.
 */
package org.eclipse.m2e.internal.launch;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

/**
 * A participant in Maven launches.
 */
public interface IMavenLaunchParticipant {

	/**
	 * @return the program arguments to add to the Maven command line, or null for none
	 */
	String getProgramArguments(ILaunchConfiguration configuration, ILaunch launch, IProgressMonitor monitor);

	/**
	 * @return the VM arguments to add to the Maven JVM, or null for none
	 */
	String getVMArguments(ILaunchConfiguration configuration, ILaunch launch, IProgressMonitor monitor);

	/**
	 * @return the source lookup participants to add to the launch, or null for none
	 */
	List<ISourceLookupParticipant> getSourceLookupParticipants(ILaunchConfiguration configuration, ILaunch launch,
			IProgressMonitor monitor);
}

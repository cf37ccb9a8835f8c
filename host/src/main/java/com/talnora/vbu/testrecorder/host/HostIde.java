package com.talnora.vbu.testrecorder.host;

import com.talnora.vbu.testrecorder.eclipse.Activator;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.junit.JUnitCorePlugin;
import org.eclipse.jdt.internal.junit.model.JUnitModel;
import org.eclipse.jdt.internal.junit.model.TestRunSession;
import org.eclipse.jdt.junit.TestRunListener;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.IStartup;

/**
 * The IDE's part, run inside the framework: each public static method is a command of {@link HostMain}.
 */
public class HostIde {

	/**
	 * Starts the IDE, then waits for the jobs the plug-ins scheduled.
	 */
	public static void start(String[] args) throws Exception {
		startup();
		waitForJobs();
	}

	/**
	 * A JUnit run of a project, as JDT does it: opens the project folder (args[0]) as a Java project,
	 * shared with Git or SVN where it holds .git or .svn, fills a test run session from a test-run XML
	 * in the JUnit view's export format (args[1]) and hands it to the test run listeners. With a
	 * governor (args[2]), the test selector registers the run just before it starts.
	 */
	public static void junit(String[] args) throws Exception {
		startup();
		IJavaProject javaProject = JavaCore.create(openProject(new File(args[0])));
		// jdt.ui answers this adapter in the IDE.
		Platform.getAdapterManager().registerAdapters(new IAdapterFactory() {
			@Override
			public <T> T getAdapter(Object adaptable, Class<T> adapterType) {
				return adapterType.cast(((IJavaProject) adaptable).getProject());
			}

			@Override
			public Class<?>[] getAdapterList() {
				return new Class<?>[] { IProject.class };
			}
		}, IJavaProject.class);
		TestRunSession session = new TestRunSession(new File(args[1]).getName(), javaProject);
		JUnitModel.importIntoTestRunSession(new File(args[1]), session);
		if (args.length > 2) {
			Map<String, Object> infos = new HashMap<>();
			infos.put("date", new Date());
			infos.put("governor", args[2]);
			Activator.getDefault().addSelectedTestExecution(javaProject.getProject(), infos);
		}
		ListenerList<TestRunListener> listeners = JUnitCorePlugin.getDefault().getNewTestRunListeners();
		for (TestRunListener listener : listeners) {
			listener.sessionStarted(session);
		}
		for (TestRunListener listener : listeners) {
			listener.sessionFinished(session);
		}
		waitForJobs();
	}

	/**
	 * Opens a folder in the workspace as a Java project, mapped to the Git or SVN team provider as
	 * EGit and Subversive do on import when the folder holds .git or .svn.
	 */
	static IProject openProject(File folder) throws Exception {
		folder = folder.getAbsoluteFile();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(folder.getName());
		if (!project.exists()) {
			IProjectDescription description = workspace.newProjectDescription(folder.getName());
			if (!folder.getParentFile().equals(workspace.getRoot().getLocation().toFile())) {
				description.setLocation(new Path(folder.getPath()));
			}
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			project.create(description, null);
		}
		project.open(null);
		if (new File(folder, ".git").exists()) {
			RepositoryProvider.map(project, "org.eclipse.egit.core.GitProvider");
		} else if (new File(folder, ".svn").exists()) {
			RepositoryProvider.map(project, "org.eclipse.team.svn.core.svnnature");
		}
		return project;
	}

	/**
	 * What the workbench does at start-up: creates each contribution to org.eclipse.ui.startup, which
	 * activates its plug-in, and calls earlyStartup.
	 */
	static void startup() throws Exception {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup")) {
			((IStartup) element.createExecutableExtension("class")).earlyStartup();
		}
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

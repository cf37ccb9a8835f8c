package com.talnora.vbu.testrecorder.host;

import com.talnora.vbu.testrecorder.eclipse.Activator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.junit.JUnitCorePlugin;
import org.eclipse.jdt.internal.junit.model.JUnitModel;
import org.eclipse.jdt.internal.junit.model.TestRunSession;
import org.eclipse.jdt.junit.TestRunListener;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.m2e.internal.launch.IMavenLaunchParticipant;
import org.eclipse.m2e.internal.launch.MavenConsoleLineTracker.MavenConsoleHyperLink;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleDocumentPartitioner;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.TextConsole;
import org.osgi.framework.FrameworkUtil;

/**
 * The IDE's part, run inside the framework: each public static method is a command of {@link HostMain}.
 */
public class HostIde {

	/**
	 * Starts the IDE, then waits for the jobs the plug-ins scheduled.
	 */
	public static void start(String[] args) throws Exception {
		startup();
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
		// The session is named after the XML file.
		TestRunSession session = new TestRunSession(new File(args[1]).getName(), javaProject);
		JUnitModel.importIntoTestRunSession(new File(args[1]), session);
		// Dated now, just before the session starts, so it falls in the governor's one-second
		// window.
		if (args.length > 2) {
			Map<String, Object> infos = new HashMap<>();
			infos.put("date", new Date());
			infos.put("governor", args[2]);
			Activator.getDefault().addSelectedTestExecution(javaProject.getProject(), infos);
		}
		// Every listener hears the start before any hears the end, as for one real run.
		ListenerList<TestRunListener> listeners = JUnitCorePlugin.getDefault().getNewTestRunListeners();
		for (TestRunListener listener : listeners) {
			listener.sessionStarted(session);
		}
		for (TestRunListener listener : listeners) {
			listener.sessionFinished(session);
		}
		// Lets the jobs the listeners scheduled finish before the command returns.
		waitForJobs();
	}

	/**
	 * A Maven run of a project, as m2e does it: a launch configuration whose working directory is the
	 * project folder (args[0]), the participants' program arguments added to the goals (args[1..]), the
	 * real mvn run in that folder with its output in a process console that has the console manager's
	 * pattern-match listeners, and a link for each "Running &lt;test class&gt;" line.
	 */
	public static void maven(String[] args) throws Exception {
		startup();
		IProject project = openProject(new File(args[0]));
		// Never saved: the working copy lives only for this run.
		ILaunchConfigurationWorkingCopy configuration = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("org.eclipse.jdt.launching.localJavaApplication").newInstance(null, project.getName());
		// The same string is the working directory and the base of each console link.
		String workingDirectory = "${workspace_loc:/" + project.getName() + "}";
		configuration.setAttribute("org.eclipse.jdt.launching.WORKING_DIRECTORY", workingDirectory);
		// The goals are the arguments after the folder.
		configuration.setAttribute("M2_GOALS", String.join(" ", Arrays.asList(args).subList(1, args.length)));
		Launch launch = new Launch(configuration, "run", null);
		List<String> command = new ArrayList<>(Arrays.asList(args));
		// The folder's slot becomes the program; the goals follow unchanged.
		command.set(0, "mvn");
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.m2e.launching.mavenLaunchParticipants")) {
			String arguments = ((IMavenLaunchParticipant) element.createExecutableExtension("class")).getProgramArguments(configuration, launch, null);
			// A participant answering null adds nothing.
			if (arguments != null) {
				// Split as a command line, so quoted arguments stay whole.
				command.addAll(Arrays.asList(DebugPlugin.parseArguments(arguments)));
			}
		}
		// The process console type makes the manager's pattern-match listeners for process
		// consoles apply; with no partitioner the document holds plain text.
		TextConsole console = new TextConsole("Maven " + project.getName(), "org.eclipse.debug.ui.ProcessConsoleType", null, false) {
			@Override
			protected IConsoleDocumentPartitioner getPartitioner() {
				return null;
			}
		};
		// Added before any output, so every line is matched.
		IPatternMatchListener[] listeners = ConsolePlugin.getDefault().getConsoleManager().createPatternMatchListeners(console);
		for (IPatternMatchListener listener : listeners) {
			console.addPatternMatchListener(listener);
		}
		System.out.println("Launching " + command);
		// Errors merge into the output, so one loop drains both and the process cannot block on a
		// full error pipe.
		Process process = new ProcessBuilder(command).directory(project.getLocation().toFile()).redirectErrorStream(true).start();
		IDocument document = console.getDocument();
		Pattern running = Pattern.compile("Running (\\S+)");
		try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			for (String line = output.readLine(); line != null; line = output.readLine()) {
				System.out.println(line);
				// The length before appending is where this line starts; the link adds the class
				// name's place within the line.
				int offset = document.getLength();
				document.replace(offset, 0, line + "\n");
				Matcher matcher = running.matcher(line);
				if (matcher.find()) {
					console.addHyperlink(new MavenConsoleHyperLink(workingDirectory, matcher.group(1)), offset + matcher.start(1),
							matcher.group(1).length());
				}
			}
		}
		// Waited for only after the output has been read to its end.
		System.out.println("Maven ended with " + process.waitFor());
		for (IPatternMatchListener listener : listeners) {
			console.removePatternMatchListener(listener);
		}
		waitForJobs();
	}

	/**
	 * Window &gt; Preferences, as the workbench opens it: a preference dialog holding the page the
	 * plug-in contributes to org.eclipse.ui.preferencePages. Without arguments it waits for the user; else each
	 * argument is the label of a button that is clicked, as a user would, once the dialog shows (such as
	 * "Disable plugin", then "Apply and Close"). The check boxes are printed at the start and after each click.
	 */
	public static void preferences(String[] args) throws Exception {
		startup();
		// The display has to exist before the dialog builds its shell.
		Display display = new Display();
		PreferenceManager manager = new PreferenceManager();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.preferencePages")) {
			if (!element.getContributor().getName().equals(Activator.PLUGIN_ID)) {
				continue;
			}
			IWorkbenchPreferencePage page = (IWorkbenchPreferencePage) element.createExecutableExtension("class");
			// No workbench runs here, so the page is initialised without one.
			page.init(null);
			page.setTitle(element.getAttribute("name"));
			manager.addToRoot(new PreferenceNode(element.getAttribute("id"), page));
		}
		PreferenceDialog dialog = new PreferenceDialog(null, manager);
		if (args.length > 0) {
			// Queued until open() runs the dialog's event loop, that is once the dialog shows.
			display.asyncExec(() -> {
				printCheckBoxes(dialog.getShell());
				for (String label : args) {
					// Each label has to match a button's text, mnemonic markers dropped.
					Button button = findButton(dialog.getShell(), label);
					if ((button.getStyle() & SWT.CHECK) != 0) {
						// notifyListeners leaves a check box as it was, so the selection is
						// toggled first, as a real click does.
						button.setSelection(!button.getSelection());
					}
					System.out.println("Clicked " + label);
					button.notifyListeners(SWT.Selection, new Event());
					// A button such as "Apply and Close" closes the dialog, leaving no shell to
					// print.
					if (dialog.getShell() != null) {
						printCheckBoxes(dialog.getShell());
					}
				}
			});
		}
		dialog.open();
		// open() returns only once the dialog closed.
		display.dispose();
		waitForJobs();
	}

	private static Button findButton(Control control, String label) {
		// Mnemonic markers are dropped, so "&Apply" matches "Apply"; the first match in
		// depth-first order wins.
		if (control instanceof Button && ((Button) control).getText().replace("&", "").equals(label)) {
			return (Button) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button button = findButton(child, label);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	private static void printCheckBoxes(Control control) {
		if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0) {
			System.out.println("[" + (((Button) control).getSelection() ? "x" : " ") + "] " + ((Button) control).getText());
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				printCheckBoxes(child);
			}
		}
	}

	/**
	 * Opens a folder in the workspace as a Java project, mapped to the Git or SVN team provider as
	 * EGit and Subversive do on import when the folder holds .git or .svn.
	 */
	static IProject openProject(File folder) throws Exception {
		// Absolute, so the parent folder exists to compare with the workspace location.
		folder = folder.getAbsoluteFile();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(folder.getName());
		if (!project.exists()) {
			IProjectDescription description = workspace.newProjectDescription(folder.getName());
			// A folder directly in the workspace location uses the default location; any other
			// folder needs it set.
			if (!folder.getParentFile().equals(workspace.getRoot().getLocation().toFile())) {
				description.setLocation(new Path(folder.getPath()));
			}
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			project.create(description, null);
		}
		// Opened also when it already existed, as it may be closed.
		project.open(null);
		// A folder holding both is mapped to Git.
		if (new File(folder, ".git").exists()) {
			RepositoryProvider.map(project, "org.eclipse.egit.core.GitProvider");
		} else if (new File(folder, ".svn").exists()) {
			RepositoryProvider.map(project, "org.eclipse.team.svn.core.svnnature");
		}
		return project;
	}

	/**
	 * What the workbench does at start-up: creates each contribution to org.eclipse.ui.startup, which
	 * activates its plug-in, and calls earlyStartup. As in the IDE, where a user starts a run well after
	 * start-up, it then waits for the jobs the plug-ins scheduled.
	 */
	static void startup() throws Exception {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup")) {
			((IStartup) element.createExecutableExtension("class")).earlyStartup();
		}
		waitForJobs();
	}

	/**
	 * Waits, at most a minute, until no job of the plug-in runs or waits to run.
	 */
	static void waitForJobs() throws InterruptedException {
		// A minute at most, so a job that never ends cannot hang the command.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end && Arrays.stream(Job.getJobManager().find(null))
				.anyMatch(job -> FrameworkUtil.getBundle(job.getClass()) == Activator.getDefault().getBundle())) {
			Thread.sleep(100);
		}
	}
}

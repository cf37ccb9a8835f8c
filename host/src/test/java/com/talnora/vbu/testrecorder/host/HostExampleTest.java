/*
 * Runs each HostMain command in a child JVM against a RecorderServer child process on port 18080,
 * which saves every upload as upload-n.json in the uploads folder. A test counts those files
 * before a run and reads back only the executions uploaded after it. The static uploads, appdata
 * and server fields are shared by every test, and the offline test stops the server and starts it
 * again partway through the class. Every child gets the same APPDATA folder, so the plug-in's
 * backlog lasts from one run to the next.
 */
package com.talnora.vbu.testrecorder.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnora.vbu.testrecorder.server.RecorderServer;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.StoredConfig;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job as a user runs it: the host example boots Equinox with the plug-in, and the recorder server
 * stand-in runs on the port that config.properties names.
 */
public class HostExampleTest {

	/**
	 * Created once for the whole class; every workspace, project, log and uploads folder lives
	 * under it.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Replaced by each startServer call, and the new server numbers its uploads from 1 again, so
	 * the file count stays equal to the highest upload number.
	 */
	private static File uploads;

	/**
	 * Passed as APPDATA to every child process; the offline test finds the plug-in's backlog in
	 * its TestRecorderPlugin folder.
	 */
	private static File appdata;

	private static Process server;

	@BeforeClass
	public static void setUp() throws Exception {
		appdata = temp.newFolder("appdata");
		startServer();
	}

	/** Starts the server, writing the uploads to a new folder. */
	private static void startServer() throws Exception {
		uploads = temp.newFolder();
		// Uses the test's own class path so that RecorderServer can be found, and sends all server
		// output to server.log.
		server = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), RecorderServer.class.getName(), "18080",
				uploads.getPath()).redirectErrorStream(true).redirectOutput(new File(temp.getRoot(), "server.log")).start();
		// Polls for up to about 100 × 100 ms = 10 s until the port accepts a connection; if it
		// never does, the loop ends without an error and the later upload counts fail instead.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("localhost", 18080)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroy();
		// Waits for the process to exit so that the port is free before startServer binds it
		// again.
		server.waitFor();
	}

	private static String run(File directory, String... command) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(command).directory(directory).redirectErrorStream(true);
		builder.environment().put("APPDATA", appdata.getPath());
		Process process = builder.start();
		// Reads all output before waitFor, so the child cannot block on a full output pipe.
		String output = new String(process.getInputStream().readAllBytes());
		// The child's output is the failure message, so a nonzero exit shows its log.
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	private static String host(File workspace, String... args) throws Exception {
		// These class path entries are relative, which is why host runs the child in the current
		// directory.
		List<String> command = new ArrayList<>(Arrays.asList("java", "-cp", "target/classes" + File.pathSeparator
				+ "target/lib/org.eclipse.osgi.jar", HostMain.class.getName(), workspace.getPath()));
		command.addAll(Arrays.asList(args));
		return run(new File("."), command.toArray(new String[0]));
	}

	private static int uploadCount() {
		// Assumes the folder holds only the server's upload files.
		return uploads.list().length;
	}

	/** The executions of the given upload and all later ones that carry an id. */
	private static List<JsonObject> executionsSince(int upload) throws Exception {
		List<JsonObject> executions = new ArrayList<>();
		// The range includes both ends: with before = 3 and one new upload, only upload-4.json is
		// read.
		for (int n = upload; n <= uploadCount(); n++) {
			JsonObject user = JsonParser.parseString(Files.readString(new File(uploads, "upload-" + n + ".json").toPath())).getAsJsonObject();
			for (JsonElement project : user.getAsJsonArray("eclipseProjects")) {
				for (JsonElement execution : project.getAsJsonObject().getAsJsonArray("executions")) {
					if (execution.getAsJsonObject().has("id")) {
						// Copies the project's repoUrl onto each execution so that tests can
						// assert it from the execution alone.
						execution.getAsJsonObject().add("repoUrl", project.getAsJsonObject().get("repoUrl"));
						executions.add(execution.getAsJsonObject());
					}
				}
			}
		}
		return executions;
	}

	private static String methods(JsonObject execution) {
		StringBuilder text = new StringBuilder();
		for (JsonElement testClass : execution.getAsJsonArray("testClasses")) {
			text.append(testClass.getAsJsonObject().get("name").getAsString()).append(':');
			for (JsonElement method : testClass.getAsJsonObject().getAsJsonArray("testMethods")) {
				JsonObject m = method.getAsJsonObject();
				// Builds lines such as "com.example.CalcTest: testAdd=PASS/0.001
				// testSub=FAIL/0.004".
				text.append(' ').append(m.get("name").getAsString()).append('=').append(m.get("status").getAsString()).append('/')
						.append(m.get("duration").getAsDouble());
			}
			text.append('\n');
		}
		return text.toString();
	}

	private static JsonObject junitRun(File workspace, File project, String... governor) throws Exception {
		int before = uploadCount();
		// The result file is always the fixed testrun.xml resource; a governor argument is
		// appended only when one is given.
		List<String> args = new ArrayList<>(Arrays.asList("junit", project.getPath(), "src/test/resources/testrun.xml"));
		args.addAll(Arrays.asList(governor));
		host(workspace, args.toArray(new String[0]));
		List<JsonObject> executions = executionsSince(before + 1);
		assertEquals(1, executions.size());
		JsonObject execution = executions.get(0);
		assertEquals("junit", execution.get("type").getAsString());
		assertEquals("project", execution.get("scope").getAsString());
		assertEquals("4.34.0.host-example", execution.get("ideName").getAsString());
		assertTrue(execution.has("startDate") && execution.has("endDate"));
		// These durations and this method order come from testrun.xml.
		assertEquals("com.example.CalcTest: testAdd=PASS/0.001 testSub=FAIL/0.004 testDiv=ERROR/0.002\n"
				+ "com.example.OtherTest: testIgnored=SKIPPED/0.0 testOk=PASS/0.003\n", methods(execution));
		return execution;
	}

	@Test
	public void startPingsTheServerAndSyncs() throws Exception {
		int before = uploadCount();
		String output = host(temp.newFolder(), "start");
		assertTrue(output, output.contains("server url set to http://localhost:18080"));
		assertTrue(output, output.contains("Server ready!"));
		// "!STACK" begins a stack trace in the Eclipse console log, which HostMain turns on.
		assertFalse(output, output.contains("!STACK"));
		// The start command syncs exactly once.
		assertEquals(before + 1, uploadCount());
	}

	@Test
	public void junitRunOfAGitProjectWithAGovernor() throws Exception {
		File project = temp.newFolder("gitproject");
		String head;
		try (Git git = Git.init().setDirectory(project).call()) {
			StoredConfig config = git.getRepository().getConfig();
			// This remote URL is what the execution's repoUrl must hold, wrapped in a JSON array.
			config.setString("remote", "origin", "url", "https://git.example/gitproject.git");
			config.save();
			Files.writeString(new File(project, "README").toPath(), "demo");
			git.add().addFilepattern("README").call();
			head = git.commit().setMessage("first").call().getName();
		}
		JsonObject execution = junitRun(temp.newFolder(), project, "governor-1");
		assertEquals(head, execution.get("scmVersion").getAsString());
		assertEquals("[\"https://git.example/gitproject.git\"]", execution.get("repoUrl").toString());
		assertEquals("governor-1", execution.get("governor").getAsString());
		assertTrue(execution.get("isSelectionPluginUsed").getAsBoolean());
	}

	@Test
	public void junitRunOfAnSvnWorkingCopy() throws Exception {
		File repository = temp.newFolder("svnrepo");
		File project = new File(temp.getRoot(), "svnproject");
		run(temp.getRoot(), "svnadmin", "create", repository.getPath());
		run(temp.getRoot(), "svn", "checkout", repository.toURI().toString().replace("file:/", "file:///"), project.getPath());
		Files.writeString(new File(project, "README").toPath(), "demo");
		run(project, "svn", "add", "README");
		run(project, "svn", "commit", "-m", "first");
		// The update brings the working copy folder itself to revision 1, the scmVersion asserted
		// below.
		run(project, "svn", "update");
		JsonObject execution = junitRun(temp.newFolder(), project);
		assertEquals("1", execution.get("scmVersion").getAsString());
		assertTrue(execution.get("repoUrl").toString().contains(repository.getPath()));
		// With no governor argument, the execution records an empty governor.
		assertEquals("", execution.get("governor").getAsString());
		assertFalse(execution.get("isSelectionPluginUsed").getAsBoolean());
	}

	@Test
	public void mavenRunReachesTheServer() throws Exception {
		// A working directory with a space, as many users' workspaces have.
		File project = new File(temp.getRoot(), "maven project");
		// Copies the project with the Unix cp command into a path that contains a space.
		run(temp.getRoot(), "cp", "-r", new File("src/test/resources/mavenproject").getAbsolutePath(), project.getPath());
		int before = uploadCount();
		host(temp.newFolder(), "maven", project.getPath(), "test");
		List<JsonObject> executions = executionsSince(before + 1);
		assertEquals(1, executions.size());
		JsonObject execution = executions.get(0);
		assertEquals("maven", execution.get("type").getAsString());
		JsonObject attributes = execution.getAsJsonObject("executionAttributes").getAsJsonObject("mavenAttributes");
		assertEquals("${workspace_loc:/maven project}", attributes.get("org.eclipse.jdt.launching.WORKING_DIRECTORY").getAsString());
		assertEquals("test", attributes.get("M2_GOALS").getAsString());
		// Strips the durations, which vary in a real Maven run: "testAdd=PASS/0.012" becomes
		// "testAdd=PASS". Maven also reports the methods in a different order than testrun.xml.
		String methods = methods(execution).replaceAll("/-?[0-9.]+", "");
		assertEquals("com.example.CalcTest: testAdd=PASS testDiv=ERROR testSub=FAIL\n"
				+ "com.example.OtherTest: testOk=PASS testIgnored=SKIPPED\n", methods);
	}

	@Test
	public void runRecordedWhileTheServerIsDownIsUploadedLater() throws Exception {
		// Stops the shared server; the finally block starts a new one on a fresh uploads folder
		// even when an assertion fails.
		stopServer();
		File backlog = new File(appdata, "TestRecorderPlugin");
		try {
			String output = host(temp.newFolder(), "junit", temp.newFolder("offline").getPath(), "src/test/resources/testrun.xml");
			assertTrue(output, output.contains("The server is not available"));
			try (Stream<Path> files = Files.list(backlog.toPath())) {
				// Exactly one saved execution must be waiting in the backlog.
				assertEquals(1, files.filter(file -> file.getFileName().toString().matches("serializedJson-.*\\.json")).count());
			}
		} finally {
			startServer();
		}
		int before = uploadCount();
		// Starting the host while the server is up must upload the backlog and empty it.
		host(temp.newFolder(), "start");
		assertEquals(0, backlog.list().length);
		List<JsonObject> executions = executionsSince(before + 1);
		assertEquals(1, executions.size());
		// Counts '=' signs: five methods give six split parts, so the result is 5.
		assertEquals(5, methods(executions.get(0)).split("=").length - 1);
	}

	@Test
	public void preferencesDisableAndEnableRecording() throws Exception {
		// Skipped rather than failed when there is no display for the preference page.
		Assume.assumeTrue("needs an X display (xvfb-run)", System.getenv("DISPLAY") != null);
		File workspace = temp.newFolder();
		File project = temp.newFolder("preferences");
		// The output shows the checkbox state around each click, so the asserted text proves that
		// Restore Defaults cleared the box and the next click ticked it.
		String output = host(workspace, "preferences", "Restore Defaults", "Disable plugin", "Apply and Close");
		assertTrue(output, output.contains("Clicked Restore Defaults\n[ ] Disable plugin\nClicked Disable plugin\n[x] Disable plugin"));
		int before = uploadCount();
		host(workspace, "junit", project.getPath(), "src/test/resources/testrun.xml");
		// No upload while recording is disabled.
		assertEquals(before, uploadCount());

		output = host(workspace, "preferences", "Disable plugin", "Apply and Close");
		assertTrue(output, output.contains("[x] Disable plugin\nClicked Disable plugin\n[ ] Disable plugin"));
		// junitRun asserts that exactly one execution is uploaded again.
		junitRun(workspace, project);
	}
}

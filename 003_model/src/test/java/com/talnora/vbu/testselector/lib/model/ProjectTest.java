/*
 * Checks Project and its model files on a timeline counted in minutes; change and add register
 * with the project at once, and setUp installs a logger that drops everything. JUnit makes a new
 * instance for each test, so every test starts from an empty project.
 */
package com.talnora.vbu.testselector.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.talnora.vbu.testrecorder.helper.ILogger;
import com.talnora.vbu.testrecorder.helper.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class ProjectTest {

	private Project<String> project = new Project<String>("calculator");

	@Before
	public void setUp() {
		Logger.setLogger(new ILogger() {
			@Override
			public void logError(String message, Throwable cause) {
			}

			@Override
			public void log(int type, String message) {
			}
		});
	}

	private static Date at(long minute) {
		// Minute 10 is 600000 ms after the epoch.
		return new Date(minute * 60000);
	}

	private FileChange<String, String> change(String file, long minute) {
		FileChange<String, String> change = new FileChange<String, String>(ChangeType.CHANGE, file, at(minute), project);
		project.addChange(change);
		return change;
	}

	private <T extends MSEFile> T add(T file, long minute, String selectedTests) {
		file.setTimestamp(at(minute));
		file.setTestSelectedFromString(selectedTests);
		project.addMseFile(file);
		return file;
	}

	@Test
	public void changesStrictlyAfterTheNewestModelFileOldestFirst() {
		change("A.java", 5);
		// A change made before any model file exists is not listed.
		assertEquals(Collections.emptyList(), project.getFilesChangedSinceLastMseGeneration());
		RootMSEFile root = add(new RootMSEFile(), 10, "");
		PartialMSEFile newest = add(new PartialMSEFile(), 20, "");
		// B.java shares minute 20 with the newest file and so is left out; D.java, added after
		// C.java, still comes first by time.
		change("B.java", 20);
		FileChange<String, String> late = change("C.java", 30);
		FileChange<String, String> between = change("D.java", 25);

		// Newest first by timestamp, though the root file was added first.
		assertEquals(Arrays.asList(newest, root), Arrays.asList(project.getMseFiles().toArray()));
		assertEquals(Arrays.asList(between, late), project.getFilesChangedSinceLastMseGeneration());
		assertEquals("{\"list\":[]}", root.getFilesChangedAsString());
	}

	@Test
	public void historyStopsAtTheNewestFileWithTestsOrAtARootFile() {
		add(new PartialMSEFile(), 10, "testOld");
		add(new RootMSEFile(), 20, "");
		add(new PartialMSEFile(), 30, "");
		// From the newest file the walk meets the empty partial at 30, then stops at the root at
		// 20 and never reaches testOld at 10.
		assertEquals(Collections.emptyList(), project.getTestHistoryList());

		add(new PartialMSEFile(), 40, "testNew");
		assertEquals(1, project.getTestHistoryList().size());
		// The entry for the partial at 40 holds its tests at index 1 and the project name at index
		// 2.
		assertEquals("testNew", project.getTestHistoryList().get(0).get(1));
		assertEquals("calculator", project.getTestHistoryList().get(0).get(2));
	}

	@Test
	public void oneSelectedTestPerLineOfTheResultString() {
		PartialMSEFile file = add(new PartialMSEFile(), 10, "testA\r\ntestB\n\ntestC");
		// Lines split on both \r\n and \n, a blank line gives a test with an empty name, and every
		// status starts as Undefined.
		assertEquals(Arrays.asList("testA - Undefined", "testB - Undefined", " - Undefined", "testC - Undefined"),
				file.getSelectedTestNames());
		assertSame(file, file.findTestNamed("testC").getRelatedMse());
		assertNull(file.findTestNamed("testD"));
		// An empty string gives no test at all, unlike the blank line above.
		assertEquals(0, add(new PartialMSEFile(), 20, "").getSelectedTests().size());
	}

	@Test
	public void modelFileFoundBySessionName() {
		PartialMSEFile file = add(new PartialMSEFile(), 10, "testA");
		file.setTestSessionName("session 1");
		assertSame(file, MSEFile.findMseFileFromSession("session 1"));
		assertEquals("session 1", file.getTestSessionName());
		assertNull(MSEFile.findMseFileFromSession("session 2"));
	}

	@Test
	public void latestFileWithSelectedTestsFallsBackToTheNewestFile() {
		assertNull(project.getLastestMseFileWithSelectedTests());
		add(new RootMSEFile(), 10, "");
		PartialMSEFile newest = add(new PartialMSEFile(), 20, "");
		// With no file holding tests, the newest file is returned.
		assertSame(newest, project.getLastestMseFileWithSelectedTests());
		PartialMSEFile withTests = add(new PartialMSEFile(), 15, "testA");
		// A file with tests wins even though it is older than the newest.
		assertSame(withTests, project.getLastestMseFileWithSelectedTests());
	}
}

/*
 * Runs the test selector library on a made-up project: a logger that prints to standard output
 * goes in first, then file changes and model files with fixed times are added in turn, and the
 * library's answers are printed. Each PartialMSEFile takes the changes since the newest model file
 * before it is added itself. The order of the addChange and addMseFile calls therefore decides
 * what each file holds.
 */
package com.talnora.vbu.testselector.lib.example;

import com.talnora.vbu.testrecorder.helper.ILogger;
import com.talnora.vbu.testrecorder.helper.Logger;
import com.talnora.vbu.testselector.lib.model.ChangeType;
import com.talnora.vbu.testselector.lib.model.FileChange;
import com.talnora.vbu.testselector.lib.model.MSEFile;
import com.talnora.vbu.testselector.lib.model.PartialMSEFile;
import com.talnora.vbu.testselector.lib.model.Project;
import com.talnora.vbu.testselector.lib.model.RootMSEFile;

import java.util.Calendar;
import java.util.Date;

/**
 * Uses the library as the test selector does: hands in a logger, records the changes of a project,
 * adds a root model file and partial model files with the tests selected for them, and prints what the
 * library answers.
 */
public class ModelExample {

	/**
	 * Runs the example; it takes no arguments.
	 */
	public static void main(String[] args) {
		Logger.setLogger(new ILogger() {
			@Override
			public void logError(String message, Throwable cause) {
				System.out.println("log error: " + message + (cause == null ? "" : " (" + cause + ")"));
			}

			@Override
			public void log(int type, String message) {
				System.out.println("log " + type + ": " + message);
			}
		});
		Project<String> project = new Project<String>("calculator");
		// With no model file yet, the list is empty.
		System.out.println("Changes before any model file: " + project.getFilesChangedSinceLastMseGeneration());

		RootMSEFile root = new RootMSEFile();
		root.setTimestamp(at(9, 0));
		project.addMseFile(root);
		project.addChange(new FileChange<String, String>(ChangeType.CHANGE, "src/Calc.java", at(9, 10), project));
		// Added out of time order; the list read next holds src/Div.java (9:05) before
		// src/Calc.java (9:10), both later than the root file at 9:00.
		project.addChange(new FileChange<String, String>(ChangeType.ADD, "src/Div.java", at(9, 5), project));

		PartialMSEFile first = new PartialMSEFile();
		first.setTimestamp(at(9, 20));
		first.setFilesChanged(project.getFilesChangedSinceLastMseGeneration());
		// Split into one selected test per line: testAdd and testDiv.
		first.setTestSelectedFromString("testAdd\r\ntestDiv");
		first.setTestSessionName("calculator run 1");
		project.addMseFile(first);

		// At 14:30 this change is later than first (9:20), so second gets only src/Old.java.
		project.addChange(new FileChange<String, String>(ChangeType.REMOVE, "src/Old.java", at(14, 30), project));
		PartialMSEFile second = new PartialMSEFile();
		second.setTimestamp(at(14, 40));
		second.setFilesChanged(project.getFilesChangedSinceLastMseGeneration());
		// An empty string leaves second without selected tests.
		second.setTestSelectedFromString("");
		project.addMseFile(second);
		// Later than second at 14:40, so it is the only pending change printed after the loop.
		project.addChange(new FileChange<String, String>(ChangeType.CHANGE, "src/Calc.java", at(15, 0), project));

		System.out.println("Model files, newest first: " + project.getMseFiles().size());
		// Visits second, first, then root.
		for (MSEFile file : project.getMseFiles()) {
			System.out.println("  " + file.getTypeName() + " " + file.getFileNameFromTimestamp() + " - " + file.getTitleLabel());
			System.out.println("    changes as JSON: " + file.getFilesChangedAsString());
			System.out.println("    selected tests: " + file.getSelectedTestNames());
		}
		System.out.println("Changes since the last model file: " + project.getFilesChangedSinceLastMseGeneration());
		System.out.println("Selected test items of the first partial file: " + first.getSelectedTestItems());
		System.out.println("Selected tests as array: " + String.join(", ", first.getSelectedTestNamesAsArray()));
		System.out.println("Test named testDiv: " + first.findTestNamed("testDiv").getName() + " - " + first.findTestNamed("testDiv").getTestStatus());
		System.out.println("Test history: " + project.getTestHistoryList());
		// Prints first's name although second is newer, since second has no selected tests.
		System.out.println("Latest file with selected tests: " + project.getLastestMseFileWithSelectedTests().getFileNameFromTimestamp());
		System.out.println("File of session \"calculator run 1\": " + MSEFile.findMseFileFromSession("calculator run 1").getFileNameFromTimestamp());
	}

	private static Date at(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds, so equal hours and minutes give equal times
		// in the default time zone.
		calendar.clear();
		calendar.set(2026, Calendar.MARCH, 2, hour, minute);
		return calendar.getTime();
	}
}

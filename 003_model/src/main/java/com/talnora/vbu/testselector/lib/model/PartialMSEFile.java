/*
 * Holds an MSE file generated from a partial set of changes. It keeps the file changes that led to
 * it and the tests selected for it. Selected tests are usually created from a newline-separated
 * result string, and each one points back to this file. The getters present those tests as plain
 * names, as "name - status" labels, as an array, or as rows of display fields.
 */
package com.talnora.vbu.testselector.lib.model;

import com.talnora.vbu.testrecorder.helper.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * A partial MSE File
 *
 */
public class PartialMSEFile extends MSEFile {

	protected List<FileChange> filesChanged = new ArrayList<FileChange>();
	protected List<SelectedTest> selectedTests = new ArrayList<SelectedTest>();

	@Override
	public List<FileChange> getFilesChanged() {
		return filesChanged;
	}

	public void setFilesChanged(List<FileChange> filesChanged) {
		this.filesChanged = filesChanged;
	}

	@Override
	public List<SelectedTest> getSelectedTests() {
		return selectedTests;
	}

	/**
	 * Each entry is the test name followed by " - " and its status, for example "testFoo -
	 * Undefined".
	 */
	@Override
	public List<String> getSelectedTestNames() {
		List<String> listOfTests = new ArrayList<String>();
		for (SelectedTest test : selectedTests) {
			listOfTests.add(test.getName() +" - " +test.getTestStatus());
		}
		return listOfTests;
	}

	/**
	 * Each row holds the status, the test name, the owning project's name and the MSE timestamp,
	 * in that order. Every test needs an MSE file whose project is set.
	 */
	@Override
	public List<List<String>> getSelectedTestItems() {
		List<List<String>> listOfTests = new ArrayList<List<String>>();
		for (SelectedTest test : selectedTests) {
			List<String> itemList = new ArrayList<String>();
			itemList.add(test.getTestStatus().toString());
			itemList.add(test.getName());
			itemList.add(test.getMseFile().getProject().getName());
			itemList.add(test.getMseFile().getTimestamp().toString());
			listOfTests.add(itemList);
		}
		return listOfTests;
	}

	public void setSelectedTests(List<SelectedTest> selectedTests) {
		this.selectedTests = selectedTests;
	}

	public void addSelectedTest(SelectedTest selectedTest) {
		this.selectedTests.add(selectedTest);
	}

	/**
	 * Splits on LF or CRLF and appends one SelectedTest per line, linked back to this file.
	 * Existing tests are kept. For example, "a\r\nb" adds tests a and b, while an empty string
	 * adds nothing.
	 */
	@Override
	public void setTestSelectedFromString(String resultString) {
		Logger.log(0,"Tests to Relaunch: " + resultString);
		if(resultString.isEmpty()) {
			return;
		}
		String [] list = resultString.split("\\r?\\n");
		for(String testName : list) {
			SelectedTest selectedTest = new SelectedTest();
			addSelectedTest(selectedTest);
			selectedTest.setName(testName);
			selectedTest.setRelatedMse(this);
			System.out.println("Test Named:" + testName);
		}
	}



	@Override
	public String getTypeName() {
		return "partial";
	}

	/**
	 * Returns bare names without the status suffix used by getSelectedTestNames.
	 */
	@Override
	public String[] getSelectedTestNamesAsArray() {
		String[] listOfTests = new String[selectedTests.size()];
		for(int i=0;i<selectedTests.size();i++) {
			listOfTests[i]=selectedTests.get(i).getName();
		}
		return listOfTests;
	}

}

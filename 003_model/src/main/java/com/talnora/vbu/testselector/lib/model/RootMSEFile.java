/*
 * Stands for a full MSE file. It marks the point before which Project.getTestHistoryList stops
 * looking. It has no changes or selected tests: each getter returns a new empty collection, and
 * setTestSelectedFromString ignores its input.
 */
package com.talnora.vbu.testselector.lib.model;

import java.util.ArrayList;
import java.util.List;

public class RootMSEFile extends MSEFile {


	/**
	 * Returning true here is what makes history walks in Project stop at this file.
	 */
	@Override
	public boolean isRoot() {
		return true;
	}

	@Override
	public String getTypeName() {
		return "full";
	}

	@Override
	public List<FileChange> getFilesChanged() {
		return new ArrayList<FileChange>();
	}

	@Override
	public void setTestSelectedFromString(String resultString) {

	}

	@Override
	public List<SelectedTest> getSelectedTests() {
		return new ArrayList<SelectedTest>();
	}

	@Override
	public List<String> getSelectedTestNames() {
		return new ArrayList<String>();
	}

	@Override
	public String[] getSelectedTestNamesAsArray() {
		return new String[0];
	}

	@Override
	public List<List<String>> getSelectedTestItems() {
		return new ArrayList<List<String>>();
	}

}

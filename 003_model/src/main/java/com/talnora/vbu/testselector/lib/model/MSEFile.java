/*
 * Base type for an MSE artefact produced for a project at a given moment, with subclasses
 * supplying the changed files and selected tests. Instances sort newest first, so Project's sorted
 * set of MSE files yields the most recent one as its first element. A static map shared by every
 * instance links test session names to MSE files. setTestSessionName fills that map and
 * findMseFileFromSession reads it. The remaining helpers build file names, labels and a JSON-like
 * list of changes from the timestamp, project and subclass data.
 */
package com.talnora.vbu.testselector.lib.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A model MSEFile object that allows to represent artefact generate by the AST
 * (mse MOOSE compatible file)
 *
 * All generic objects are IDEs specific
 *
 */
public abstract class MSEFile<GenericIDEProject, GenericIDEPath, GenericIDEResource>
		implements Comparable<MSEFile<GenericIDEProject, GenericIDEPath, GenericIDEResource>> {

	protected GenericIDEPath pathOnDisk;
	/**
	 * Starts false until setOnServer is called.
	 */
	protected boolean isOnServer=false;
	protected boolean isToSyncOnServer;
	protected Date timestamp;
	protected Project<GenericIDEProject> project;
	protected String testSessionName;

	/**
	 * Shared by every MSEFile instance. Registering the same session name twice keeps only the
	 * file registered last.
	 */
	private static Map<String, MSEFile> sessionNameMseMap = new HashMap<String,MSEFile>();

	public abstract List<SelectedTest> getSelectedTests();

	public abstract List<String> getSelectedTestNames();

	public abstract List<List<String>> getSelectedTestItems();

	public abstract String[] getSelectedTestNamesAsArray();

	public abstract void setTestSelectedFromString(String resultString);


	/**
	 * Compares the other timestamp against this one, which reverses the natural order so that
	 * newer files come first. Two files with equal timestamps compare as 0, and a TreeSet keeps
	 * only one of them.
	 */
	@Override
	public int compareTo(MSEFile<GenericIDEProject, GenericIDEPath, GenericIDEResource> other) {
		return other.getTimestamp().compareTo(timestamp);
	}

	public static MSEFile findMseFileFromSession(String sessionName) {
		return sessionNameMseMap.get(sessionName);
	}

	public GenericIDEPath getPathOnDisk() {
		return pathOnDisk;
	}

	public void setPathOnDisk(GenericIDEPath pathOnDisk) {
		this.pathOnDisk = pathOnDisk;
	}

	public boolean isOnServer() {
		return isOnServer;
	}

	public void setOnServer(boolean isOnServer) {
		this.isOnServer = isOnServer;
	}

	public boolean isToSyncOnServer() {
		return isToSyncOnServer;
	}

	public void setToSyncOnServer(boolean isToSyncOnServer) {
		this.isToSyncOnServer = isToSyncOnServer;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public Project<GenericIDEProject> getProject() {
		return project;
	}

	public void setProject(Project<GenericIDEProject> project) {
		this.project = project;
	}

	public abstract List<FileChange<GenericIDEProject, GenericIDEResource>> getFilesChanged();

	public boolean isRoot() {
		return false;
	}

	public String getFileNameFromTimestamp() {
		// "HH" is the 24-hour clock, so 01:05:00 and 13:05:00 give different names.
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss'.mse'").format(getTimestamp());
	}

	public abstract String getTypeName();

	/**
	 * Wraps the comma-joined toString output of each change as {"list":[...]}. With no changes it
	 * gives {"list":[]}.
	 */
	public String getFilesChangedAsString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("{\"list\":[");
		stringBuilder.append(StringUtils.join(getFilesChanged().toArray(), ','));
		stringBuilder.append("]}");
		return stringBuilder.toString();
	}

	/**
	 * Requires the project to be set, because its name is read.
	 */
	public String getTitleLabel() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Updated on ");
		stringBuilder.append(getTimestamp());
		stringBuilder.append(" for module: ");
		stringBuilder.append(getProject().getName());
		return stringBuilder.toString();
	}

	/**
	 * Also records this file in the shared map, so findMseFileFromSession can find it later by the
	 * same name.
	 */
	public void setTestSessionName(String sessionName) {
		this.testSessionName=sessionName;
		sessionNameMseMap.put(sessionName, this);
	}

	public String getTestSessionName() {
		return testSessionName;
	}

	/**
	 * Scans the selected tests in order and returns the first whose name equals testName, or null
	 * if none matches.
	 */
	public SelectedTest findTestNamed(String testName) {
		for(SelectedTest test : getSelectedTests()) {
			if(test.getName().equals(testName)) {
				return test;

			}
		}
		return null;
	}

}

/*
 * Describes a test chosen for one partial MSE file. It records its name, the file it belongs to,
 * whether and when it was launched, and a free-form status string.
 */
package com.talnora.vbu.testselector.lib.model;

import java.util.Date;

/**
 *
 * A test that has been selected by the test selector program
 *
 * GenericTestResult is CUT (Class Under Test) specific
 *
 */
public class SelectedTest<GenericTestResult> {
	protected String name;
	protected PartialMSEFile mseFile;
	protected boolean hasBeenLaunched;
	protected Date launchTimestamp;
	/**
	 * Remains "Undefined" until setTestStatus is called, and appears as such in PartialMSEFile's
	 * labels and rows.
	 */
	protected String testStatus = "Undefined";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * setRelatedMse and setMseFile write the same field, so either getter returns the file set by
	 * either setter.
	 */
	public void setRelatedMse(PartialMSEFile mseFile) {
		this.mseFile=mseFile;
	}

	public PartialMSEFile getRelatedMse() {
		return mseFile;
	}

	public PartialMSEFile getMseFile() {
		return mseFile;
	}

	public void setMseFile(PartialMSEFile mseFile) {
		this.mseFile = mseFile;
	}

	public boolean isHasBeenLaunched() {
		return hasBeenLaunched;
	}

	public void setHasBeenLaunched(boolean hasBeenLaunched) {
		this.hasBeenLaunched = hasBeenLaunched;
	}

	public Date getLaunchTimestamp() {
		return launchTimestamp;
	}

	public void setLaunchTimestamp(Date launchTimestamp) {
		this.launchTimestamp = launchTimestamp;
	}

	public String getTestStatus() {
		return testStatus;
	}

	public void setTestStatus(String newState) {
		this.testStatus = newState;
	}

}

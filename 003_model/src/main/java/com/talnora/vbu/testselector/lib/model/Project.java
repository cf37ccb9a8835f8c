/*
 * Tracks one IDE project: the file changes recorded for it and the MSE files generated for it. The
 * MSE files are kept newest first, so the first element is the latest. Changes recorded after that
 * latest file define what is new. filesChangedLock guards the sorting and filtering of the change
 * list. A static field remembers the last project that received an MSE file.
 */
package com.talnora.vbu.testselector.lib.model;

import com.talnora.vbu.testrecorder.helper.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

public class Project<GenericIDEProject> {
	protected String name;
	protected GenericIDEProject project;
	protected List<FileChange> filesChanged = new ArrayList<FileChange>();
	/**
	 * Ordered by MSEFile.compareTo, newest first, so first() is the most recent file.
	 */
	protected TreeSet<MSEFile> mseFiles = new TreeSet<MSEFile>();
	public ReentrantLock mseListLock = new ReentrantLock();

	public ReentrantLock filesChangedLock = new ReentrantLock();
	protected boolean modelIsTooHeavy = false;

	/**
	 * Set by addMseFile to the project that most recently received an MSE file.
	 */
	public static Project lastestProjectWithMSEGenerated;

	@SuppressWarnings("unused")
	private Project() {
	}

	public void reset() {
		mseFiles.clear();
		try {
			filesChangedLock.lock();
			filesChanged.clear();
		} finally {
			filesChangedLock.unlock();
		}
	}

	public Project(String name) {
		this.name = name;
	}

	public GenericIDEProject getProject() {
		return project;
	}

	public void setProject(GenericIDEProject project) {
		this.project = project;
	}

	public List<FileChange> getFilesChanged() {
		return filesChanged;
	}

	public void setFilesChanged(List<FileChange> resourcesChanged) {
		this.filesChanged = resourcesChanged;
	}

	public SortedSet<MSEFile> getMseFiles() {
		return mseFiles;
	}

	/**
	 * Returns the newest file. TreeSet.first throws NoSuchElementException when the set is empty.
	 */
	public MSEFile getLastestMseFile() {
		return mseFiles.first();
	}

	public void addChange(FileChange fileChange) {
		this.filesChanged.add(fileChange);

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean hasMSEGenerated() {
		return !getMseFiles().isEmpty();
	}

	/**
	 * Also sets the file's back-reference to this project. A file whose timestamp equals one
	 * already in the set is not added.
	 */
	public void addMseFile(MSEFile mseFileGenerated) {
		this.mseFiles.add(mseFileGenerated);
		mseFileGenerated.setProject(this);
		lastestProjectWithMSEGenerated = this;
	}

	/**
	 * Sorts the stored list in place, oldest first, under the lock. It then keeps only changes
	 * strictly after the newest MSE timestamp. For example, with the newest MSE at t=10 and
	 * changes at 5, 10 and 12, only 12 is returned. With no MSE files it returns an empty list.
	 */
	public List<FileChange> getFilesChangedSinceLastMseGeneration() {
		try {
			filesChangedLock.lock();

			Collections.sort(getFilesChanged());
			List<FileChange> result = new ArrayList<FileChange>();
			if (mseFiles.isEmpty()) {
				Logger.log(2, "No MSE for project " + this.name);
				return result;
			}

			MSEFile lastMseGenerated = getLastestMseFile();
			for (FileChange fileChange : getFilesChanged()) {
				if (fileChange.getTimestamp().after(lastMseGenerated.getTimestamp())) {
					result.add(fileChange);
				}
			}
			return result;
		} finally {
			filesChangedLock.unlock();
		}

	}

	@Override
	public String toString() {
		return "Project [name=" + name + ", project=" + project + ", filesChanged=" + filesChanged + ", mseFiles="
				+ mseFiles + "]";
	}

	/**
	 * Walks from newest to oldest and returns the items of the first file that has selected tests.
	 * It stops early at a root file, so older history is never reached.
	 */
	public List<List<String>> getTestHistoryList() {
		List<List<String>> result = new ArrayList<List<String>>();
		for (MSEFile mseFile : mseFiles) {
			if (mseFile.isRoot()) {
				// We do not go further than the Root File in time
				break;
			}
			if (!mseFile.getSelectedTests().isEmpty()) {
				result.addAll(mseFile.getSelectedTestItems());
				break;
			}
		}
		return result;
	}

	/**
	 * Falls back to the newest file when none has selected tests, and returns null when there are
	 * no files.
	 */
	public MSEFile getLastestMseFileWithSelectedTests() {

		if(mseFiles.isEmpty()) {
			return null;
		}

		for (MSEFile mseFile : mseFiles) {
			if (!mseFile.getSelectedTests().isEmpty()) {
				return mseFile;
			}
		}
		return mseFiles.first();
	}

	public void setModelIsTooHeavy(boolean modelIsTooHeavy) {
		this.modelIsTooHeavy = modelIsTooHeavy;
	}

	public boolean getModelIsTooHeavy() {
		return this.modelIsTooHeavy;
	}
}

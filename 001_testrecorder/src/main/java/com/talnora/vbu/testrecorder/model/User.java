/*
 * Holds one user's recorded test executions, grouped by Eclipse project, and tracks which
 * executions have been synchronized or serialized. Executions are found by walking the projects in
 * list order. findNotSyncExecutions feeds markAsSerialized and isContainingExecutions, and
 * cleanSyncAndSerializedExecutions drops an execution once either flag is set. The @Expose fields
 * are the ones Gson includes when it is set to honour that annotation.
 */
package com.talnora.vbu.testrecorder.model;

import com.google.gson.annotations.Expose;
import com.talnora.vbu.testrecorder.helper.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class User extends AbstractModelEntity {
	@Expose
	protected String userId;
	
	/**
	 * Starts empty rather than null, so adds and lookups work on a freshly built User.
	 */
	@Expose
	protected List<EclipseProject> eclipseProjects = new ArrayList<EclipseProject>();

	@Expose
	private String ideId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIdeId() {
		return ideId;
	}

	public void setIdeId(String ideId) {
		this.ideId = ideId;
	}

	public List<EclipseProject> getEclipseProjects() {
		return eclipseProjects;
	}

	/**
	 * Keeps the given list itself, so later adds and clears act on the caller's list.
	 */
	public void setEclipseProject(List<EclipseProject> eclipseProject) {
		this.eclipseProjects = eclipseProject;
	}
	
	public void addEclipseProject(EclipseProject eclipseProject) {
		eclipseProjects.add(eclipseProject);
	}
	
	public String toString() {
		return userId+" has:"+eclipseProjects;
	}

	/**
	 * Drops every project, and with them every execution, from this user.
	 */
	public void reset() {
		eclipseProjects.clear();
	}

	/**
	 * Never returns null. The first project whose name equals projectName wins; if none matches, a
	 * new project with that name is appended and returned, so asking for "core" twice yields the
	 * same object.
	 */
	public EclipseProject findProjectNamed(String projectName) {
		for (EclipseProject eclipseProject: getEclipseProjects()) {
			if (eclipseProject.name.equals(projectName))
				return eclipseProject;
		}
		EclipseProject newEclipseProject = new EclipseProject();
		newEclipseProject.setName(projectName);
		addEclipseProject(newEclipseProject);
		return newEclipseProject;
	}
	
	/**
	 * Find the execution with the given id among all projects of this user.
	 * @throws NotFoundElement if no execution has this id
	 */
	public Execution findExecutionWithId(int id) throws NotFoundElement {
		// Projects are searched in list order, so if two executions share an id, the one in the
		// earliest project is returned.
		for (EclipseProject eclipseProject: getEclipseProjects()) {
			for (Execution execution: eclipseProject.getExecutions()) {
				if (execution.id == id)
					return execution;
			}
		}
		throw new NotFoundElement(id);
	}
	
	/**
	 * Get all the not yet synchronized executions of this user (all projects)
	 */
	public Collection<Execution> findNotSyncExecutions() {
		// Builds a new list that includes unfinished executions, so callers can iterate it while
		// the projects' own lists change.
		Collection<Execution> res = new ArrayList<Execution>();
		for (EclipseProject eclipseProject: getEclipseProjects()) {
			for (Execution execution: eclipseProject.getExecutions()) {
				if (!execution.isSynchronized())
					res.add(execution);
			}
		}
		return res;
	}
	
	@Override
	public List<? extends AbstractModelEntity> getElements() {
		return eclipseProjects;
	}

	public void markAsSynchronized(int syncExecutionInt) {
		try {
			// An unknown id is only logged, and nothing is changed.
			findExecutionWithId(syncExecutionInt).setSynchronized(true);
		} catch (NotFoundElement e) {
			Logger.logError("Synchronized id "+syncExecutionInt+" not found...", e);
		}
	}

	/**
	 * Only executions that are not yet synchronized get the serialized flag, and of those only the
	 * finished ones, since toJson writes an execution still being recorded as {}.
	 */
	public void markAsSerialized() {
		for (Execution exec: findNotSyncExecutions()) {
			if (exec.isWritingFinished())
				exec.setSerialized(true);
		}
	}
	/**
	 * Matches are collected first and removed after the loop, because removing from a list inside
	 * its for-each would throw ConcurrentModificationException. The method locks on this User
	 * while it runs.
	 */
	public synchronized void cleanSyncAndSerializedExecutions() {
		for (EclipseProject eclipseProject: getEclipseProjects()) {
			ArrayList<Execution> toRemove = new ArrayList<Execution>();
			for (Execution execution: eclipseProject.getExecutions()) {
				if (execution.isSynchronized() || execution.isSerialized())
					toRemove.add(execution);
			}
			eclipseProject.getExecutions().removeAll(toRemove);
		}
	}

	/**
	 * True while any execution, whether finished or still being recorded, lacks the synchronized
	 * flag; serialized ones still count until they are cleaned.
	 */
	public boolean isContainingExecutions() {
		return !findNotSyncExecutions().isEmpty();
	}



}

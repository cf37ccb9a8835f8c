/*
 * Records one edit made in the IDE: what kind of change it was, which IDE resource it touched,
 * when it happened and which Project it belongs to. Changes sort by timestamp, so a list of them
 * can be ordered in time. Project relies on this ordering to find the changes made after its
 * newest MSE file. toString renders one change as a JSON-like object, and MSEFile joins these into
 * its change list.
 */
package com.talnora.vbu.testselector.lib.model;

import java.util.Date;

/**
 * A model FileChange object that allows to model what occur in the IDE when a
 * source code editing occurs.
 *
 * All generic objects are IDEs specific
 *
 */
public class FileChange<GenericIDEProject, GenericIDEResource> implements Comparable<FileChange<GenericIDEProject, GenericIDEResource>> {

	protected ChangeType typeOfChange;
	protected GenericIDEResource resource;
	protected Date timestamp;
	protected Project<GenericIDEProject> project;

	public FileChange(ChangeType typeOfChange, GenericIDEResource resource, Date timestamp, Project<GenericIDEProject> project) {
		this.typeOfChange = typeOfChange;
		this.resource = resource;
		this.timestamp = timestamp;
		this.project = project;
	}

	public Project<GenericIDEProject> getProject() {
		return project;
	}

	public void setProject(Project<GenericIDEProject> project) {
		this.project = project;
	}

	public ChangeType getTypeOfChange() {
		return typeOfChange;
	}

	public void setTypeOfChange(ChangeType typeOfChange) {
		this.typeOfChange = typeOfChange;
	}

	public GenericIDEResource getResource() {
		return resource;
	}

	public void setResource(GenericIDEResource resource) {
		this.resource = resource;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Orders changes oldest first by delegating to Date.compareTo, so Collections.sort in
	 * Project.getFilesChangedSinceLastMseGeneration puts earlier edits first.
	 */
	@Override
	public int compareTo(FileChange<GenericIDEProject, GenericIDEResource> other) {
		return timestamp.compareTo(other.getTimestamp());
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder=new StringBuilder("{ ");
		stringBuilder.append("\"changeType\" : ");
		stringBuilder.append("\"");
		stringBuilder.append(typeOfChange);
		stringBuilder.append("\"");
		stringBuilder.append(" , ");
		stringBuilder.append("\"fileName\" : \"");
		stringBuilder.append(resource);
		stringBuilder.append("\"");
		stringBuilder.append(" , ");
		stringBuilder.append("\"timestamp\" : \"");
		stringBuilder.append(timestamp);
		stringBuilder.append("\"");
		stringBuilder.append("}");
		return stringBuilder.toString();
	}




}

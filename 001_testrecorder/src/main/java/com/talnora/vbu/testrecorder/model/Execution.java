/*
 * Records one test run: its start and end dates, kind, attributes and the test classes it ran,
 * plus a numeric id and a back link to its project. Fields marked @Expose are what
 * ExecutionSerializer writes, while the three unexposed flags decide whether it writes anything at
 * all. getElements hands the test classes to the count aggregation in AbstractModelEntity.
 */
package com.talnora.vbu.testrecorder.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Execution  extends AbstractModelEntity {

    /**
     * Shared by all instances and bumped in the constructor, so ids follow creation order: the
     * first Execution gets 0, the next 1, and so on.
     */
    protected static int idCounter = 0; 
    
    public Execution() {
        this.id = idCounter;
        idCounter++;
    }
    
    protected EclipseProject parentProject;
    
    @Expose
    protected int id;
    
    @Expose
    protected Date startDate;
    
    @Expose
    protected Date endDate;
    
    @Expose
    protected List<TestClassExecution> testClasses = new ArrayList<TestClassExecution>();
    
    @Expose
    protected ExecutionType type;

    @Expose
    protected ExecutionAttributes executionAttributes;
    
    @Expose
    protected String scmVersion;

    @Expose
    protected String scope;
    
    /**
     * Defaults to an empty string rather than null, as does ideName, so a fresh execution has
     * non-null values for both.
     */
    @Expose
    protected String governor = "";

    @Expose
    protected boolean isSelectionPluginUsed = false;

    @Expose
    protected String ideName = "";

    public EclipseProject getParentProject() {
        return parentProject;
    }

    public void setParentProject(EclipseProject parentProject) {
        this.parentProject = parentProject;
    }

    
    public int getId() {
        return id;
    }

    public ExecutionAttributes getExecutionAttributes() {
        return executionAttributes;
    }

    public void setExecutionAttributes(ExecutionAttributes executionAttributes) {
        this.executionAttributes = executionAttributes;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<TestClassExecution> getTestClasses() {
        return testClasses;
    }

    public void setTestClasses(List<TestClassExecution> tests) {
        this.testClasses = tests;
    }

    /**
     * Appends without setting any back link on the test class.
     */
    public void addTestClass(TestClassExecution test) {
        this.testClasses.add(test);
    }

    public ExecutionType getType() {
        return type;
    }

    public void setType(ExecutionType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Execution [startDate=" + startDate + ", endDate=" + endDate + ", tests=" + testClasses + ", type=" + type + "]";
    }

    /**
     * Counts for an execution are the sums over its test classes, e.g. two classes with 3 and 1
     * failures give numberOfFailedTests of 4.
     */
    @Override
    public List<? extends AbstractModelEntity> getElements() {
        return this.getTestClasses();
    }

    // used by serializer to test if this object must be serialized
    private boolean isSynchronized = false;

    // used by serializer to test if this object must be serialized
    private boolean writingFinished = false;

    private boolean isSerialized = false;

    public boolean isSynchronized() {
        return this.isSynchronized;
    }

    public void setSynchronized(boolean isSynchronized) {
        this.isSynchronized = isSynchronized;
    }

    public boolean isWritingFinished() {
        return this.writingFinished;
    }

    public void setWritingFinished(boolean writingFinished) {
        this.writingFinished = writingFinished;
    }

    public boolean isSerialized() {
        return this.isSerialized;
    }

    public void setSerialized(boolean isSerialized) {
        this.isSerialized = isSerialized;
    }

    public void setScmVersion(String headHash) {
        this.scmVersion = headHash;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setGovernor(String governor) {
        this.governor = governor;
    }

    public String getGovernor() {
        return this.governor;
    }

    public void setIsSelectionPluginUsed(boolean isSelectionPluginUsed) {
        this.isSelectionPluginUsed = isSelectionPluginUsed;
    }

    public boolean isSelectionPluginUsed() {
        return this.isSelectionPluginUsed;
    }

    public String getIdeName() {
        return ideName;
    }

    public void setIdeName(String ideName) {
        this.ideName = ideName;
    }
}

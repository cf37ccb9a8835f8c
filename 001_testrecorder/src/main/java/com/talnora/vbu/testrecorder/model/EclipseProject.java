/*
 * Holds one project's test executions and repository URLs, and is a root of the count aggregation
 * in AbstractModelEntity: getElements returns the execution list, so testResult sums the counts
 * over its executions. Its toJson output sends each Execution through ExecutionSerializer.
 */
package com.talnora.vbu.testrecorder.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class EclipseProject extends AbstractModelEntity {

    @Expose
    protected String name;
    
    @Expose
    protected List<Execution> executions = new ArrayList<Execution>();
    
    @Expose
    protected List<String> repoUrl = new ArrayList<String>();
    
    public List<String> getRepoUrl() {
        return repoUrl;
    }

    public void setRepoUrl(List<String> repoUrl) {
        this.repoUrl = repoUrl;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Execution> getExecutions() {
        return executions;
    }

    /**
     * Replaces the list as given; unlike addExecution it does not set each Execution's parent
     * project.
     */
    public void setExecutions(List<Execution> executions) {
        this.executions = executions;
    }

    /**
     * Keeps the two-way link: the execution is appended and pointed back at this project.
     */
    public void addExecution(Execution exec) {
        this.executions.add(exec);
        exec.setParentProject(this);
    }

    @Override
    public String toString() {
        return "EclipseProject name=" + name + ", executions=" + executions;
    }

    public List<Execution> getJunitExecutions() {
        return getExecutionsWithType(ExecutionType.junit);
    }

    public List<Execution> getMavenExecutions() {
        return getExecutionsWithType(ExecutionType.maven);
    }

    /**
     * Builds a new list in the original order, e.g. executions of type junit, maven, junit with
     * type junit gives the first and third; adding to or removing from it leaves this project's
     * list unchanged.
     */
    private List<Execution> getExecutionsWithType(ExecutionType type) {
        List<Execution> result = new ArrayList<Execution>();
        for (Execution execution : this.executions) {
            if (execution.getType() == type) {
                result.add(execution);
            }
        }
        return result;
    }

    @Override
    public List<? extends AbstractModelEntity> getElements() {
        return executions;
    }

    /**
     * Adds url only if an equal string is not already present, so repeated calls keep one copy.
     */
    public void addRepoUrl(String url) {
        if (!repoUrl.contains(url)) {
            repoUrl.add(url);
        }
    }
    
}

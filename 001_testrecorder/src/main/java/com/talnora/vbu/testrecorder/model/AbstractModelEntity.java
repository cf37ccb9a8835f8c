package com.talnora.vbu.testrecorder.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * Base of the result tree. Each count sums the same count over getElements(), so an entity without
 * elements reports 0 for all four.
 */
public abstract class AbstractModelEntity {

    /**
     * Get the number of failed tests for this element and all its sub-element.
     * @return the number of failed test for this Execution.
     */
    public int numberOfFailedTests() {
        int sum = 0;
        for (AbstractModelEntity testClassExecution : getElements()) {
            sum += testClassExecution.numberOfFailedTests();
        }
        return sum;
    }

    /**
     * Get the number of skipped tests for this element and all its sub-element.
     * @return the number of skipped test for this Execution.
     */
    public int numberOfSkippedTests() {
        int sum = 0;
        for (AbstractModelEntity testClassExecution : getElements()) {
            sum += testClassExecution.numberOfSkippedTests();
        }
        return sum;
    }

    /**
     * Get the number of passed tests for this element and all its sub-element.
     * @return the number of passed test for this Execution.
     */
    public int numberOfPassedTests() {
        int sum = 0;
        for (AbstractModelEntity testClassExecution : getElements()) {
            sum += testClassExecution.numberOfPassedTests();
        }
        return sum;
    }

    /**
     * Get the number of error tests for this element and all its sub-element.
     * @return the number of error test for this Execution.
     */
    public int numberOfErrorTests() {
        int sum = 0;
        for (AbstractModelEntity testClassExecution : getElements()) {
            sum += testClassExecution.numberOfErrorTests();
        }
        return sum;
    }

    /**
     * Children used by the counting methods. An override that returns the entity itself must also
     * override all four counts, or the recursion never ends.
     */
    public abstract List<? extends AbstractModelEntity> getElements();

    /**
     * Get a String that contains the results of the tests on this element and its sub-element.
     * @return
     */
    public String testResult() {
        // For example "fail=1 skip=0 pass=3 error=0".
        return "fail=" + numberOfFailedTests() + " skip=" + numberOfSkippedTests() + " pass=" + numberOfPassedTests() + " error=" + numberOfErrorTests();
    }
    
    public String toJson() {
        Gson gson = new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .registerTypeAdapter(Execution.class, new ExecutionSerializer())
        .create();
        
        return gson.toJson(this);
    }

}

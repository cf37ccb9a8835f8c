/*
 * One test class in a run, holding its test methods and counting results either from them or, when
 * it has none, from its own status.
 */
package com.talnora.vbu.testrecorder.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TestClassExecution extends AbstractTestExecution {

    @Expose
    protected List<TestMethodExecution> testMethods = new ArrayList<>();
    
    /**
     * Replaces the list without setting parent links, so the methods keep whatever parent they
     * had.
     */
    public void setTestMethods(List<TestMethodExecution> testMethods) {
        this.testMethods = testMethods;
    }
    
    /**
     * Sets the method's parent to this class, which TestMethodExecution needs in order to count a
     * method whose status is UNDEFINED.
     */
    public void addTestMethod(TestMethodExecution testMethod) {
        this.testMethods.add(testMethod);
        testMethod.setParent(this);
    }
    
    public List<TestMethodExecution> getTestMethods() {
        return this.testMethods;
    }
    
    @Override
    public String toString() {
        return super.toString() + " testMethods=" + testMethods;
    }

    @Override
    public List<? extends AbstractModelEntity> getElements() {
        return testMethods;
    }
    
    @Override
    public int numberOfFailedTests() {
        // A class without methods counts as one test by its own status, e.g. a failed class with
        // no methods gives 1; with methods, their summed counts are used and the class's own
        // status is not counted.
        if (testMethods.isEmpty()) {
            return isFailure() ? 1 : 0;
        } else {
            return super.numberOfFailedTests();
        }
    }
    @Override
    public int numberOfSkippedTests() {
        if (testMethods.isEmpty()) {
            return isSkipped() ? 1 : 0;
        } else {
            return super.numberOfSkippedTests();
        }
    }
    @Override
    public int numberOfPassedTests() {
        if (testMethods.isEmpty()) {
            return isPassed() ? 1 : 0;
        } else {
            return super.numberOfPassedTests();
        }
    }
    @Override
    public int numberOfErrorTests() {
        if (testMethods.isEmpty()) {
            return  isError() ? 1 : 0;
        } else {
            return super.numberOfErrorTests();
        }
    }

    /**
     * Add a number of Stubs with a specific result.
     * @param result
     * @param numberOfTimes
     */
    public void addTestMethodStubsResult_Number(TestResult result, int numberOfTimes) {
        // Creates numberOfTimes stubs, none when it is zero or negative; CHOOSEN falls to default
        // and leaves the stub in its initial PASS status. E.g. (FAIL, 3) adds three failed stubs,
        // so numberOfFailedTests becomes 3, while UNDEFINED stubs take their counts from this
        // class's status.
        for (int i=0; i < numberOfTimes ; i++){
            TestMethodExecution methodExec = new TestMethodExecution();
            switch (result) {
            case PASS:
                methodExec.setPassed();
                break;
            case FAIL:
                methodExec.setFailure();
                break;
            case ERROR:
                methodExec.setError();
                break;
            case SKIPPED:
                methodExec.setSkipped();
                break;
            case UNDEFINED:
                methodExec.setUndefined();
                break;
            default:
                break;
            }
            this.addTestMethod(methodExec);
        }
        
    }
}

package com.talnora.vbu.testrecorder.model;

import com.google.gson.annotations.Expose;

/**
 * Status and duration shared by test classes and methods. A new instance is PASS with duration -1
 * until a finite duration is set.
 */
public abstract class AbstractTestExecution extends AbstractModelEntity {

    @Expose
    protected String name;
    
    @Expose
    protected TestResult status = TestResult.PASS;
    
    @Expose
    protected double duration = -1;
    
    /**
     * Get the duration of the test(s) for this element.
     * @return
     */
    public double getDuration() {
        return this.duration;
    }

    /**
     * Set the duration of the test(s) for this element. NaN and infinite values are ignored.
     * @param duration the duration
     */
    public void setDuration(double duration) {
        // Rejecting NaN and infinity also keeps the value writable, since Gson throws on them by
        // default; the previous value, such as -1, is kept.
        if (!Double.isNaN(duration) && !Double.isInfinite(duration))
            this.duration = duration;
    }

    /**
     * Get the name of this element.
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Set the name of this element.
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set this element to a choosen status.
     */
    public void setChoosenTest() {
        // CHOOSEN matches none of the is… checks, so a chosen element counts as neither passed,
        // failed, skipped nor error.
        this.status = TestResult.CHOOSEN;
    }

    /**
     * Get if this element failed.
     * @return <code>true</code> if failed, <code>false</code>  otherwise.
     */
    public boolean isFailure() {
        if (this.status == TestResult.FAIL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set this element to a failed status.
     */
    public void setFailure() {
        this.status = TestResult.FAIL;
    }

    /**
     * Get if this element generated an error.
     * @return <code>true</code> if an error, <code>false</code>  otherwise.
     */
    public boolean isError() {
        if (this.status == TestResult.ERROR) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set this element to a erroneous status.
     */
    public void setError() {
        this.status = TestResult.ERROR;
    }

    /**
     * Get if this element has been skipped.
     * @return <code>true</code> if skipped, <code>false</code>  otherwise.
     */
    public boolean isSkipped() {
        if (this.status == TestResult.SKIPPED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set this element to a skipped status.
     */
    public void setSkipped() {
        this.status = TestResult.SKIPPED;
    }

    /**
     * Set this element to a unknown status.
     */
    public void setUndefined() {
        // An undefined test method takes its counts from its parent's status instead; see
        // TestMethodExecution.
        this.status = TestResult.UNDEFINED;
    }

    /**
     * Get if this element is in an undefined state.
     * @return <code>true</code> if undefined, <code>false</code>  otherwise.
     */
    public boolean isUndefined() {
        if (this.status == TestResult.UNDEFINED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get if this element is in a passed state.
     * @return <code>true</code> if passed, <code>false</code>  otherwise.
     */
    public boolean isPassed() {
        if (this.status == TestResult.PASS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set this element to a passed state.
     */
    public void setPassed() {
        this.status = TestResult.PASS;
    }

    /**
     * Get the state of this element.
     * @return the state
     */
    public TestResult getState() {
        return this.status;
    }

    @Override
    public String toString() {
        return name + " " + getState() + " duration=" + duration;
    }
}

/*
 * A single test method; an UNDEFINED method reports its counts from its parent's status, so an
 * unrun method inside a failed class counts as one failure.
 */
package com.talnora.vbu.testrecorder.model;

import java.util.ArrayList;
import java.util.List;

public class TestMethodExecution extends AbstractTestExecution {

    protected AbstractTestExecution parent;

    public AbstractTestExecution getParent() {
        return parent;
    }

    public void setParent(AbstractTestExecution parent) {
        this.parent = parent;
    }
    
    @Override
    public int numberOfFailedTests() {
        // When UNDEFINED, getParent() is dereferenced, so a parent must be set first, as
        // addTestMethod does; each counter returns only 0 or 1.
        if (isUndefined()) {
            return getParent().isFailure() ? 1 : 0;
        } else {
            return isFailure() ? 1 : 0;
        }
    }

    @Override
    public int numberOfSkippedTests() {
        if (isUndefined()) {
            return getParent().isSkipped() ? 1 : 0;
        } else {
            return isSkipped() ? 1 : 0;
        }
    }

    @Override
    public int numberOfPassedTests() {
        if (isUndefined()) {
            return getParent().isPassed() ? 1 : 0;
        } else {
            return isPassed() ? 1 : 0;
        }
    }

    @Override
    public int numberOfErrorTests() {
        if (isUndefined()) {
            return getParent().isError() ? 1 : 0;
        } else {
            return isError() ? 1 : 0;
        }
    }

    /**
     * A list holding only this method; all four counters are overridden here, so the base-class
     * summation over this list is not used by them.
     */
    @Override
    public List<? extends AbstractModelEntity> getElements() {
        ArrayList<TestMethodExecution> l = new ArrayList<>();
        l.add(this);
        return l;
    }
}

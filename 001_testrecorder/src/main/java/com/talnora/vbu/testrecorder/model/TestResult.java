package com.talnora.vbu.testrecorder.model;

/**
 * The possible results of a JUnit Test.
 *
 */
public enum TestResult {
    /**
     *  The test passed.
     */
    PASS,

    /**
     * The test failed. The test made an assertion error.
     */
    FAIL,

    /**
     * An error occurred. The test threw an exception.
     */
    ERROR,
    
    /**
     * The test has been skipped or pending.
     */
    SKIPPED,
    
    /**
     * The test has not been yet executed.
     */
    UNDEFINED,
    
    /**
     * The test has been selected.
     */
    CHOOSEN;
}

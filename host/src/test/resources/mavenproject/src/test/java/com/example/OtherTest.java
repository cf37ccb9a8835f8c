/*
 * Adds a passing test and an ignored one, which is reported as SKIPPED.
 */
package com.example;

import static org.junit.Assert.assertTrue;

import org.junit.Ignore;
import org.junit.Test;

public class OtherTest {
    @Test
    public void testOk() {
        assertTrue(true);
    }

    @Ignore
    @Test
    public void testIgnored() {
    }
}

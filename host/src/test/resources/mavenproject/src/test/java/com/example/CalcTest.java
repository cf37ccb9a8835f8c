/*
 * Yields one PASS, one FAIL and one ERROR outcome, as HostExampleTest expects for this class.
 */
package com.example;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalcTest {
    @Test
    public void testAdd() {
        assertEquals(2, 1 + 1);
    }

    @Test
    public void testSub() {
        assertEquals(1, 3 - 1);
    }

    @Test
    public void testDiv() {
        int zero = 0;
        assertEquals(1, 1 / zero);
    }
}

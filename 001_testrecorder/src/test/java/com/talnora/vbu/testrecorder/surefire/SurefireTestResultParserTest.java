package com.talnora.vbu.testrecorder.surefire;

import static org.junit.Assert.assertEquals;

import com.talnora.vbu.testrecorder.helper.RecordingLogger;
import com.talnora.vbu.testrecorder.model.TestClassExecution;
import com.talnora.vbu.testrecorder.model.TestMethodExecution;
import com.talnora.vbu.testrecorder.model.TestResult;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SurefireTestResultParserTest {

    /**
     * The separator line around the test set header.
     */
    private static final String DASHES = "-------------------------------------------------------------------------------";

    @Before
    public void setUp() {
        RecordingLogger.install();
    }

    /**
     * A report of one class: the separator, header and summary lines, then the given test lines.
     */
    private static TestClassExecution parse(String... testLines) {
        List<String> lines = new java.util.ArrayList<>(Arrays.asList(DASHES, "Test set: com.example.CalcTest", DASHES,
                "Tests run: 4, Failures: 1, Errors: 1, Skipped: 1, Time elapsed: 0.034 sec <<< FAILURE!"));
        lines.addAll(Arrays.asList(testLines));
        return new SurefireTestResultParser(lines).parseLines();
    }

    @Test
    public void methodLinesWithAndWithoutStatusSkippedLinesAndDurations() {
        TestClassExecution testClass = parse(
                "testAdd(com.example.CalcTest)  Time elapsed: 0.001 sec",
                "testDiv(com.example.CalcTest)  Time elapsed: 0.004 sec  <<< ERROR!",
                "java.lang.ArithmeticException: / by zero",
                "\tat com.example.CalcTest.testDiv(CalcTest.java:19)",
                "testSub(com.example.CalcTest)  Time elapsed: 0.25 sec  <<< FAILURE!",
                "testIgnored(com.example.CalcTest) skipped");

        assertEquals("com.example.CalcTest", testClass.getName());
        // The class duration comes from the summary line.
        assertEquals(0.034, testClass.getDuration(), 0);
        List<TestMethodExecution> methods = testClass.getTestMethods();
        assertEquals(4, methods.size());
        assertEquals("testAdd PASS duration=0.001", methods.get(0).toString());
        assertEquals("testDiv ERROR duration=0.004", methods.get(1).toString());
        assertEquals("testSub FAIL duration=0.25", methods.get(2).toString());
        // A skipped line carries no time, so the duration stays -1.0.
        assertEquals("testIgnored SKIPPED duration=-1.0", methods.get(3).toString());
        assertEquals("fail=1 skip=1 pass=1 error=1", testClass.testResult());
    }

    @Test
    public void classLevelLineSetsTheClassStatus() {
        // A line naming only the class sets the class's status and adds no method, yet still
        // counts as one error test.
        TestClassExecution testClass = parse("com.example.CalcTest  Time elapsed: 0.5 sec  <<< ERROR!");

        assertEquals(TestResult.ERROR, testClass.getState());
        assertEquals(0, testClass.getTestMethods().size());
        assertEquals(1, testClass.numberOfErrorTests());
    }

    @Test
    public void skippedLineWithoutAClassIsASkippedTest() {
        // A skipped line without a method in parentheses still counts as a skipped test.
        TestClassExecution testClass = parse("com.example.CalcTest skipped",
                "testAdd(com.example.CalcTest)  Time elapsed: 0.001 sec");

        assertEquals("fail=0 skip=1 pass=1 error=0", testClass.testResult());
    }

    @Test
    public void summaryLineGivesCountsAndDuration() {
        // No lines are needed to read one summary line.
        Dictionary<String, Double> summary = new SurefireTestResultParser(null)
                .parseSummary("Tests run: 5, Failures: 1, Errors: 2, Skipped: 1, Time elapsed: 1.5 sec");

        // Pass is derived: 5 run minus 1 failure, 2 errors and 1 skipped = 1.
        assertEquals(1.0, summary.get(TestResult.PASS.toString()), 0);
        assertEquals(1.0, summary.get(TestResult.FAIL.toString()), 0);
        assertEquals(2.0, summary.get(TestResult.ERROR.toString()), 0);
        assertEquals(1.0, summary.get(TestResult.SKIPPED.toString()), 0);
        assertEquals(5.0, summary.get("total"), 0);
        assertEquals(1.5, summary.get("duration"), 0);
    }
}

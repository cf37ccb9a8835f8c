/*
 * Reads the lines of one Surefire plain-text report into a TestClassExecution with its
 * TestMethodExecution children. parseLines takes the class name from the "Test set:" line and the
 * counts and total time from the summary line via parseSummary. It then matches each later line
 * against a timed pattern or a skipped pattern. Timed lines get a duration from parseDuration and
 * a failure or error status from setStatus_toTestExecution; lines that match neither pattern are
 * ignored.
 */
package com.talnora.vbu.testrecorder.surefire;

import com.talnora.vbu.testrecorder.helper.Logger;
import com.talnora.vbu.testrecorder.model.AbstractTestExecution;
import com.talnora.vbu.testrecorder.model.TestClassExecution;
import com.talnora.vbu.testrecorder.model.TestMethodExecution;
import com.talnora.vbu.testrecorder.model.TestResult;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SurefireTestResultParser extends TestClassExecution{

	private List<String> lines;
	/**
	 * Group 1 is the test name, group 3 the class inside parentheses if any, group 4 the duration
	 * text, and group 7 the status between "<<< " and "!". For "testFoo(com.x.FooTest)  Time
	 * elapsed: 0.01 sec  <<< FAILURE!" they are testFoo, com.x.FooTest, "0.01 sec" and FAILURE.
	 */
	private static Pattern p = Pattern.compile("(.*?)(\\((.*)\\))?  Time elapsed[:] (.*?)(  ([<]){3} (.*)!)?");

	public SurefireTestResultParser(List<String> lines) {
		this.lines = lines;
	}
	
	public TestClassExecution parseLines() {
		// Needs at least four lines: index 1 holds "Test set: <class>" and index 3 the summary,
		// and a shorter list throws IndexOutOfBoundsException.
		Dictionary<String, Double> summary = this.parseSummary(lines.get(3));
		String testClassName = lines.get(1).substring("Test set: ".length());
		TestClassExecution testClass = new TestClassExecution();
		testClass.setName(testClassName);
		for (int i=4;i<lines.size();i++) {
			String line = lines.get(i);
			parseLine_withTestClass(line, testClass);
			// Set after each line, so the class ends with the summary's duration even when a class
			// line gave its own.
			testClass.setDuration(summary.get("duration"));
			// A summary counting zero tests calls createStubMethods once for each remaining line.
			if (summary.get("total")==0) {
				System.out.println(lines);
				createStubMethods(summary);
			}
		}
		return testClass;
	}

	private void parseLine_withTestClass(String line, TestClassExecution testClass) {
		Matcher m = p.matcher(line);
		if (m.matches()) {
			// No class in parentheses means the line times the class itself rather than a method.
			if (m.group(3)==null) {
				if (!m.group(1).equals(testClass.getName()))
					Logger.log(2, "Found inside file: "+testClass.getName()+" differs from "+m.group(1));
				testClass.setDuration(parseDuration(m.group(4)));
				setStatus_toTestExecution(m.group(7), testClass);
			} else {
				TestMethodExecution testMethod = parseNameAndClass(testClass, m);
				testMethod.setDuration(parseDuration(m.group(4)));
				setStatus_toTestExecution(m.group(7), testMethod);
				testClass.addTestMethod(testMethod);
			}
		} else {
			// Lines such as "testBar(com.x.FooTest) skipped" become skipped methods; any other
			// line, such as a stack trace, adds nothing.
			Matcher mSkipped = Pattern.compile("(.*?)(\\((.*)\\))? skipped").matcher(line);
			if (mSkipped.matches()) {
				TestMethodExecution testMethod = parseNameAndClass(testClass, mSkipped);
				testMethod.setSkipped();
				testClass.addTestMethod(testMethod);
			}
		}
	}

	private TestMethodExecution parseNameAndClass(TestClassExecution testClass,
			Matcher m) {
		// A skipped line may name no class in parentheses, as Surefire writes for an ignored class.
		if (m.group(3)!=null && !m.group(3).equals(testClass.getName()))
			Logger.log(2, "Found inside file: "+testClass.getName()+" differs from "+m.group(3));
		TestMethodExecution testMethod = new TestMethodExecution();
		testMethod.setName(m.group(1));
		return testMethod;
	}

	private void setStatus_toTestExecution(String status, AbstractTestExecution testExecution) {
		// A null status means the line had no "<<< ...!" suffix, so the execution keeps its
		// default status.
		if (status!=null) {
			if (status.equals("FAILURE"))
				testExecution.setFailure();
			else if (status.equals("ERROR"))
				testExecution.setError();
			else Logger.log(4, "Another kind of status found: "+status);
		}
	}

	private void createStubMethods(Dictionary<String, Double> summary) {
		// Stub: only prints the raw report lines.
		System.out.println(lines);
	}

	private double parseDuration(String durationText) {
		// Only durations given as "<number> sec" are supported.
		if (durationText.endsWith("sec")){
			// Cuts off the four characters of " sec", so "0.01 sec" parses as 0.01.
			return Double.parseDouble(durationText.substring(0, durationText.length()-" sec".length()));
		} else Logger.log(4, "parseDuration: NOT IMPLEMENTED on "+durationText);
		return 0;
	}

	public Dictionary<String, Double> parseSummary(String summaryString) {
		// Splitting "Tests run: 3, Failures: 1, Errors: 0, Skipped: 0, Time elapsed: 0.5 sec" on
		// these separators puts the counts at indexes 2, 4, 6 and 8 and the time at 11.
		String[] results = summaryString.split(", |: | ");
		Dictionary<String, Double> res = new Hashtable<String, Double>();

		Double total = Double.parseDouble(results[2]);
		Double fail = Double.parseDouble(results[4]);
		Double error = Double.parseDouble(results[6]);
		Double skipped = Double.parseDouble(results[8]);
		Double duration = Double.parseDouble(results[11]);
		
		// Pass is derived as total minus the other three, so the example gives 3-1-0-0 = 2; the
		// map keys are the TestResult names plus "total" and "duration".
		res.put(TestResult.PASS.toString(), total-fail-error-skipped);
		res.put(TestResult.FAIL.toString(), fail);
		res.put(TestResult.ERROR.toString(), error);
		res.put(TestResult.SKIPPED.toString(), skipped);
		res.put("total", total);
		res.put("duration", duration);
		
		return res;
	}
}

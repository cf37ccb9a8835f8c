/*
 * Feeds a JUnitTestListener a started and a finished test run session built from proxy fakes of
 * the JDT model, then reads the first execution stored for project demo. setUp installs a logger
 * that does nothing, turns server sync off and puts in a new Activator with a new User. A test
 * calls setUp again before each further run, so the next execution is the one at index 0.
 */
package com.talnora.vbu.testrecorder.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnora.vbu.testrecorder.helper.ILogger;
import com.talnora.vbu.testrecorder.helper.Logger;
import com.talnora.vbu.testrecorder.model.Execution;
import com.talnora.vbu.testrecorder.model.User;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.junit.model.ITestCaseElement;
import org.eclipse.jdt.junit.model.ITestElement;
import org.eclipse.jdt.junit.model.ITestElement.Result;
import org.eclipse.jdt.junit.model.ITestRunSession;
import org.eclipse.jdt.junit.model.ITestSuiteElement;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of a recorded JUnit run: the scope, the result of each test and the governor's window.
 */
public class JUnitExecutionManagerTest {

	/**
	 * One fake project is the adapter of the Java project in every run and the key under which the
	 * governor test registers its selection.
	 */
	private final IProject project = fake(IProject.class, new HashMap<>());

	/** An instance of the interface answering each method from the map by name, else false or null. */
	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Map<String, Object> answers) {
		// A fixed hash code here and identity for equals let proxies serve as map keys and compare
		// as distinct objects.
		answers.put("hashCode", 0);
		// An unlisted method with a boolean result answers false, because an invocation handler
		// that returns null for a primitive result type throws NullPointerException; any other
		// primitive the listener reads, such as the elapsed time, must be in the map.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> method.getName()
				.equals("equals") ? proxy == args[0] : answers.getOrDefault(method.getName(), method.getReturnType() == boolean.class ? Boolean.FALSE : null));
	}

	private static ITestCaseElement testCase(String className, String name, Result result) {
		Map<String, Object> answers = new HashMap<>();
		answers.put("getTestClassName", className);
		answers.put("getTestMethodName", name);
		answers.put("getElapsedTimeInSeconds", 0.5);
		answers.put("getTestResult", result);
		return fake(ITestCaseElement.class, answers);
	}

	private static ITestSuiteElement suite(String className, ITestElement... children) {
		Map<String, Object> answers = new HashMap<>();
		answers.put("getSuiteTypeName", className);
		answers.put("getChildren", children);
		answers.put("getTestResult", Result.UNDEFINED);
		return fake(ITestSuiteElement.class, answers);
	}

	private Execution run(ITestElement... children) {
		Map<String, Object> javaProject = new HashMap<>();
		javaProject.put("getElementName", "demo");
		// getAdapter answers the project whatever adapter type is asked for.
		javaProject.put("getAdapter", project);
		Map<String, Object> session = new HashMap<>();
		session.put("getLaunchedProject", fake(IJavaProject.class, javaProject));
		session.put("getChildren", children);
		JUnitTestListener listener = new JUnitTestListener();
		listener.sessionStarted(fake(ITestRunSession.class, session));
		listener.sessionFinished(fake(ITestRunSession.class, session));
		return Activator.getDefault().findProjectNamed("demo").getExecutions().get(0);
	}

	@Before
	public void setUp() {
		Logger.setLogger(fake(ILogger.class, new HashMap<>()));
		ServerSyncManager.desactivateSync();
		Activator.plugin = new Activator();
		Activator.plugin.user = new User();
	}

	@Test
	public void scopeIsClassProjectOrMethod() {
		// A suite with one test case records scope class, a suite with two records project, and a
		// lone test case records method.
		assertEquals("class", run(suite("A", testCase("A", "a", Result.OK))).getScope());
		setUp();
		assertEquals("project", run(suite("A", testCase("A", "a", Result.OK), testCase("A", "b", Result.OK))).getScope());
		setUp();
		Execution method = run(testCase("B", "b", Result.OK));
		assertEquals("method", method.getScope());
		assertEquals("B", method.getTestClasses().get(0).getName());
		assertTrue(method.isWritingFinished());
	}

	@Test
	public void eachResultIsMapped() {
		Execution execution = run(suite("A", testCase("A", "ok", Result.OK), testCase("A", "failure", Result.FAILURE),
				testCase("A", "error", Result.ERROR), testCase("A", "ignored", Result.IGNORED),
				suite("A$Inner", testCase("A$Inner", "undefined", Result.UNDEFINED))));
		// OK, FAILURE, ERROR, IGNORED and UNDEFINED become PASS, FAIL, ERROR, SKIPPED and
		// UNDEFINED, and the case in the nested suite A$Inner is listed under class A, with no
		// class of its own.
		assertEquals("[A UNDEFINED duration=-1.0 testMethods=[ok PASS duration=0.5, failure FAIL duration=0.5, "
				+ "error ERROR duration=0.5, ignored SKIPPED duration=0.5, undefined UNDEFINED duration=0.5]]",
				execution.getTestClasses().toString());
	}

	@Test
	public void governorCountsOnlyWithinOneSecondOfTheStart() {
		Map<String, Object> infos = new HashMap<>();
		infos.put("governor", "g1");
		// Dated 400 ms after now, the selection lies within a second of the run's start, so the
		// execution takes its governor and has its selection-plugin flag set.
		infos.put("date", new Date(System.currentTimeMillis() + 400));
		Activator.getDefault().addSelectedTestExecution(project, infos);
		Execution selected = run(testCase("A", "a", Result.OK));
		assertEquals("g1", selected.getGovernor());
		assertTrue(selected.isSelectionPluginUsed());

		setUp();
		// The same map, now dated 1500 ms before the run, is registered again after setUp and
		// falls outside the window.
		infos.put("date", new Date(System.currentTimeMillis() - 1500));
		Activator.getDefault().addSelectedTestExecution(project, infos);
		Execution late = run(testCase("A", "a", Result.OK));
		assertEquals("", late.getGovernor());
		assertFalse(late.isSelectionPluginUsed());
	}
}

/*
 * Creates a JUnitExecutionManager at each JUnit session start, recording the execution on its
 * project. At finish, it imports results and syncs only while the plugin is activated.
 */
package com.talnora.vbu.testrecorder.eclipse;

import org.eclipse.jdt.junit.TestRunListener;
import org.eclipse.jdt.junit.model.ITestRunSession;

/**
 * Listen JUnit run and record the information on a AbstractTestExecution object
 */
public class JUnitTestListener extends TestRunListener {

	private JUnitExecutionManager executionManager;
	
	@Override
	public void sessionStarted(ITestRunSession session) {
		super.sessionStarted(session);
		executionManager = new JUnitExecutionManager(session);
	}
	
	@Override
	public void sessionFinished(ITestRunSession session) {
		super.sessionFinished(session);
		if (Activator.getDefault().isActivated()) {
			executionManager.importSession(session);
		}
	}	

}

package com.talnora.vbu.testrecorder.eclipse;

import com.talnora.vbu.testrecorder.model.AbstractTestExecution;
import com.talnora.vbu.testrecorder.model.EclipseProject;
import com.talnora.vbu.testrecorder.model.Execution;
import com.talnora.vbu.testrecorder.model.ExecutionType;
import com.talnora.vbu.testrecorder.model.TestClassExecution;
import com.talnora.vbu.testrecorder.model.TestMethodExecution;

import java.util.Date;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.junit.model.TestElement;
import org.eclipse.jdt.junit.model.ITestCaseElement;
import org.eclipse.jdt.junit.model.ITestElement;
import org.eclipse.jdt.junit.model.ITestElement.Result;
import org.eclipse.jdt.junit.model.ITestRunSession;
import org.eclipse.jdt.junit.model.ITestSuiteElement;

/**
 * Create and modify objects representing information of a JUnit exceution.
 */
public class JUnitExecutionManager {

	/**
	 * The execution created for this session; importSession fills it in.
	 */
	Execution exec;
	
	public JUnitExecutionManager(ITestRunSession session) {
		
		IJavaProject project = session.getLaunchedProject();
			// The adapter result and the project lookup are used without null checks.
			IProject iProject = project.getAdapter(IProject.class);
			EclipseProject eclipseProject = Activator.getDefault().findProjectNamed(project.getElementName());
			exec = new Execution();
			eclipseProject.addExecution(exec);
			ScmHelper.addRepositoryInformationFrom(iProject, exec);
		exec.setStartDate(new Date());
		
		exec.setType(ExecutionType.junit);
		//Check if the execution has been started from the right plugin
		Map<String,Object> infos = Activator.getDefault().getSelectedTestExecutionInfos(iProject);	
		// Governor data counts only if the selection was registered within one second of this
		// start, e.g. 400 ms before or after; an older entry for the same project is ignored.
		if (infos != null && (Math.abs(((Date)infos.get("date")).getTime() - exec.getStartDate().getTime()) < 1000)) {
			exec.setGovernor((String)infos.get("governor"));	
			exec.setIsSelectionPluginUsed(true);
		}
		exec.setIdeName(Activator.ideId);
	}	
	
	/**
	 * Imports in Execution object a TestSession of JUnit.
	 * 
	 * @param session all the information about a junit test session is stored here
	 */
	public void importSession(ITestRunSession session) {
		// Each top-level child becomes one TestClassExecution, even if it holds no methods.
		for (ITestElement child: session.getChildren()) {
        	TestClassExecution testClassExec = new TestClassExecution();
        	exec.addTestClass(testClassExec);
        	if (child instanceof ITestSuiteElement) { //This is when the scope is project or package
            	ITestSuiteElement testClass = (ITestSuiteElement) child;
            	testClassExec.setName(testClass.getSuiteTypeName());
            	
            	for (ITestElement testMethod: testClass.getChildren()) {
            		// Nested suites are flattened one level, so their cases count as methods of
            		// the outer class.
            		if (testMethod instanceof ITestSuiteElement) {
	            		
	        			ITestSuiteElement testElementSuite = ((ITestSuiteElement)testMethod);
	        			
	        			for (ITestElement testSuiteElement: testElementSuite.getChildren()) {
	        				TestMethodExecution testMethodExec = createTestMethodExecutionFrom(testSuiteElement);
        					testClassExec.addTestMethod(testMethodExec);
	        			}
	        			
            		} else {
	            		TestMethodExecution testMethodExec = createTestMethodExecutionFrom(testMethod);
            			testClassExec.addTestMethod(testMethodExec);
            		}
            	}
            	// Exactly one child is taken as a single class run; any other count, zero
            	// included, is recorded as "project". Each suite child overwrites the scope, so
            	// the last one wins.
            	if (testClass.getChildren().length==1) { //This is when a class is selected in package explorer
            		exec.setScope("class");
            	} else {
	            	exec.setScope("project");
            	}
            }
            else if(child instanceof ITestCaseElement) { //This is when a method is selected in package explorer
            	ITestCaseElement testMethod = (ITestCaseElement)child;
            	testClassExec.setName(testMethod.getTestClassName());
            	TestMethodExecution testMethodExec = createTestMethodExecutionFrom(testMethod);
        		testClassExec.addTestMethod(testMethodExec);
        		exec.setScope("method");
            }
            else {
            	// Any other element type is assumed to be the internal JUnit TestElement; anything
            	// else would throw ClassCastException here.
            	TestElement castedChild = (TestElement)child;
            	testClassExec.setName(castedChild.getTestName());
            }
            importResult_in(child.getTestResult(false),testClassExec);
        }
		exec.setEndDate(new Date());
        // Marks the execution complete only after all classes are added, so the sync sends it
        // finished.
        exec.setWritingFinished(true);
        ServerSyncManager.getInstance().sync();      
	}

	/**
	 * Delete all launch configurations of a launch type
	 * 
	 * @param launchType a ILaunchConfigurationType object to be searched 
	 * @throws CoreException
	 */
	private void deleteConfigurationsOfLaunchType(ILaunchConfigurationType launchType) throws CoreException {
		ILaunchConfiguration[] listOfConfigurations = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(launchType);
		for (ILaunchConfiguration confToDelete: listOfConfigurations) {
				try {
					confToDelete.delete();
				} catch (DebugException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Get in information from a ITestElement and added to a TestMethodExecution
	 * 
	 * @param testMethod a ITestElement with the JUnit information
	 * @return The TestMethodExecution object
	 */
	private TestMethodExecution createTestMethodExecutionFrom(ITestElement testMethod) {
		TestMethodExecution testMethodExec = new TestMethodExecution();
		testMethodExec.setDuration(testMethod.getElapsedTimeInSeconds());
		// The cast assumes every leaf is a test case; a deeper nested suite would throw
		// ClassCastException.
		testMethodExec.setName(((ITestCaseElement) testMethod).getTestMethodName());
		importResult_in(testMethod.getTestResult(false),testMethodExec);
		return testMethodExec;
	}
	
	/**
	 * This method sets a status in AbstractTestExecution based on the test result
	 * 
	 * @param testResult the result to be checked
	 * @param testExecution the abstract execution to be set
	 */
	private void importResult_in(Result testResult,AbstractTestExecution testExecution) {
		// Result.OK sets nothing, so the execution keeps whatever status it had at construction.
		if (testResult == Result.ERROR) {
			testExecution.setError();
		}
		if (testResult == Result.FAILURE) {
			testExecution.setFailure();
		}
		if (testResult == Result.IGNORED) {
			testExecution.setSkipped();
		}
		if (testResult == Result.UNDEFINED) {
			testExecution.setUndefined();
		}
	}

}

package com.talnora.vbu.testrecorder.eclipse;

import com.talnora.vbu.testrecorder.helper.Logger;
import com.talnora.vbu.testrecorder.model.EclipseProject;
import com.talnora.vbu.testrecorder.model.Execution;
import com.talnora.vbu.testrecorder.model.ExecutionAttributes;
import com.talnora.vbu.testrecorder.model.ExecutionType;
import com.talnora.vbu.testrecorder.model.TestClassExecution;
import com.talnora.vbu.testrecorder.surefire.SurefireTestResultParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.codehaus.plexus.util.DirectoryScanner;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.m2e.internal.launch.MavenConsoleLineTracker;
import org.eclipse.ui.console.TextConsole;

/**
 * Create and modify objects representing information of a Maven exceution.
 */
public class MavenExecutionManager {

	private static MavenExecutionManager instance = new MavenExecutionManager();
	static Date mavenStartupDate;
	static Date consoleConnectionDate;
	/**
	 * Maps each accepted console to its execution; entries are never removed.
	 */
	static Dictionary<TextConsole,Execution> validMavenConsoles = new Hashtable<TextConsole,Execution>();
	private static Map<String, Object> mavenAttributes;
	private static IProject mavenProject;
	
	public static MavenExecutionManager getInstance() {
		return instance;
	}

	/**
	 * Set the parameter for a new maven exceution.
	 * 
	 * @param mavenJobStartup the start date of the jobs
	 * @param attributes the attributes configured on the extension for Maven
	 * @param project the project launched in Maven
	 */
	public static void setNewMavenStartupAt_WithAttributes_andProject(Date mavenJobStartup, Map<String, Object> attributes, IProject project) {
		mavenStartupDate = mavenJobStartup;
		mavenAttributes = attributes;
		mavenProject = project;
	}
	
	/**
	 * Starts a new Execution of type Maven based in console information and the last mavenStartupDate setted.
	 * 
	 * @param consoleJobConnection the connection date for console
	 * @param console the console where the maven jobs are running
	 */
	public static void newConsoleConnectionAt_withConsole(Date consoleJobConnection, TextConsole console) {
		boolean isValidMavenConsole = false;
		try {
			// A console counts as Maven only if it connects less than one second after the last
			// recorded Maven startup; a missing startup date raises NullPointerException and
			// leaves it invalid. Consoles connecting before the startup also pass, since the
			// difference is negative.
			isValidMavenConsole = consoleJobConnection.getTime() - mavenStartupDate.getTime()<1000;
		}
		catch(NullPointerException e) {
			//do nothing
		}
		if (isValidMavenConsole) {
			Execution exec = new Execution();
			// Maven runs are always recorded with scope "project".
			exec.setScope("project");
			ExecutionAttributes execAttr = new ExecutionAttributes();
			execAttr.setMavenAttributes(mavenAttributes);
			exec.setStartDate(mavenStartupDate);
			exec.setExecutionAttributes(execAttr);
			exec.setType(ExecutionType.maven);
			String projectName = mavenProject.getName();
			EclipseProject eclipseProject =Activator.getDefault().findProjectNamed(projectName);
			eclipseProject.addExecution(exec);
			ScmHelper.addRepositoryInformationFrom(mavenProject, exec);
			validMavenConsoles.put(console, exec);
		}
	}
	
	/**
	 * Make string subsitution on IStringVariableManager
	 * 
	 * @param strToSubtitute a String with variable to be changed
	 * @return a String with the ougth String
	 */
	public static String makeStringSubstitution(String strToSubtitute) {
		IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		String newString = strToSubtitute; //Copy and substitute
		try {
			newString = manager.performStringSubstitution(strToSubtitute);
		} catch (CoreException e) {
			Logger.logError("Impossible to translate the working dir", e);
		} 
		return newString;
	}
	
	/**
	 * Sets the ending date for a execution.
	 * 
	 * @param date Date with the execution end
	 * @param console Maven TextConsole from m2e plugin
	 */
	public void setEndDate_withConsole(Date date, TextConsole console) {
		Execution exec = validMavenConsoles.get(console);
		
		if (exec != null) {			
			exec.setEndDate(date);
			exec.setWritingFinished(true);
			ServerSyncManager.getInstance().sync();
		}
	}
	
	/**
	 * Parse test reports from Maven hyperlinks of the console and insert information on Execution object.
	 * 
	 * @param hyperlink a MavenConsoleHyperLink with hiperlinks with include files inside
	 * @param console a MavenTextConsole for m2e plugin
	 */
	public void addNewHyperlink_Console(MavenConsoleLineTracker.MavenConsoleHyperLink hyperlink, TextConsole console) {			
		String baseDir = "";
		String testName = "";
		try {
			// Reads private fields of the m2e hyperlink by reflection; a renamed field ends up in
			// NoSuchFieldException below.
			Field baseDirField = MavenConsoleLineTracker.MavenConsoleHyperLink.class.getDeclaredField("baseDir");
			baseDirField.setAccessible(true);
			Field testNameField = MavenConsoleLineTracker.MavenConsoleHyperLink.class.getDeclaredField("testName");
			testNameField.setAccessible(true);
		
			baseDir = (String)baseDirField.get(hyperlink);
			testName = (String)testNameField.get(hyperlink);
		
			//convert variables like "${selected_resource_loc}" to an actual path
			String substitutedBaseDir = baseDir;
			try {
				IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
				// If substitution fails the raw baseDir is kept.
				substitutedBaseDir = manager.performStringSubstitution(baseDir);
			} catch (CoreException e1) {
			}
			
			// This variable yields only a name, so the project location is used instead.
			if (baseDir.equals("${selected_resource_name}")) {
				substitutedBaseDir = mavenProject.getLocation().toString();
			}
			
			DirectoryScanner ds = new DirectoryScanner();
			ds.setBasedir(substitutedBaseDir);
			// Looks for "<testName>.txt" anywhere under the base dir; only the first match is
			// parsed.
			ds.setIncludes(new String[]{"**/"+testName+".txt"});
			ds.scan();
			String[] includedFiles = ds.getIncludedFiles();
			if (includedFiles!=null && includedFiles.length>0) {
				File reportFile = new File(substitutedBaseDir,includedFiles[0]);
				try {
					parseReportFile(console, reportFile);
				} catch (IndexOutOfBoundsException e2) { //retries reading the report after a short delay
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					try {
						parseReportFile(console, reportFile);
					} catch (IndexOutOfBoundsException e3) {
						Logger.logError("Incomplete test report " + reportFile, e3);
					}
				}
			}
		} catch (SecurityException e) {
			Logger.logError("Security Error to access field of the hyperlink" , e);
		} catch (NoSuchFieldException e) {
			Logger.logError("Field Not Found on the hyperlink" , e);
		} catch (IllegalAccessException e) {
			Logger.logError("Illegal Access on the hyperlink" , e);
		}
	}

	/**
	 * Parses the report file, creates a test execution object, and adds test execution to the current execution
	 * @param console
	 * @param reportFile
	 */
	private void parseReportFile(TextConsole console, File reportFile){
		try {
			List<String> lines = FileUtils.readLines(reportFile);
			SurefireTestResultParser parser = new SurefireTestResultParser(lines);
			TestClassExecution result= parser.parseLines();
			// Results are added only for consoles that were accepted in
			// newConsoleConnectionAt_withConsole.
			Execution exec = validMavenConsoles.get(console);
			if (exec != null) {
				exec.addTestClass(result);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

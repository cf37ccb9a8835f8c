package com.talnora.vbu.testrecorder.eclipse;

import com.talnora.vbu.testrecorder.helper.Logger;

import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.m2e.internal.launch.MavenConsoleLineTracker;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

/**
 * Pattern match listener for Maven console to start Maven executions.
 * 
 * Get information about test and insert it on Execution object.
 */
public class MavenConsolePatternMatcher implements IPatternMatchListener {

	TextConsole ivConsole;
	int idExecution = 0;

	@Override
	public void connect(TextConsole console) {
		// When deactivated no console is stored, so disconnect returns early while ivConsole is
		// null, even if the plugin was activated in between.
		if (!Activator.getDefault().isActivated()) return;
		
		MavenExecutionManager.newConsoleConnectionAt_withConsole(new Date(),console);
		this.ivConsole = console;	
	}

	@Override
	public void disconnect() {
		if (!Activator.getDefault().isActivated() || ivConsole == null) return;
		
		try {
			for (IHyperlink hyperlink: ivConsole.getHyperlinks()) {
				if (hyperlink instanceof MavenConsoleLineTracker.MavenConsoleHyperLink) {
					MavenExecutionManager.getInstance().addNewHyperlink_Console((MavenConsoleLineTracker.MavenConsoleHyperLink) hyperlink,ivConsole);
				}
			}
			
			MavenExecutionManager.getInstance().setEndDate_withConsole(new Date(),ivConsole); 
			
			Logger.log(IStatus.OK,"Console Disconnected");
		} catch(Error e) {//catches any error produced while monitoring the maven console
			Logger.logError("An error occured in Maven pattern matching:",e);
		}
	}

	@Override
	public String getLineQualifier() {
		// Null pattern and qualifier mean matchFound is never used; only connect and disconnect do
		// work.
		return null;
	}
	
	@Override
	public void matchFound(PatternMatchEvent event) {
	}
	
	@Override
	public String getPattern() {
		return null;
	}
	
	@Override
	public int getCompilerFlags() {
		return 0;
	}
	
	
}

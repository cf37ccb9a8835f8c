package com.talnora.vbu.testrecorder.eclipse;

import com.talnora.vbu.testrecorder.helper.Logger;
import com.talnora.vbu.testrecorder.helper.PluginCommons;
import com.talnora.vbu.testrecorder.helper.PluginHelper;
import com.talnora.vbu.testrecorder.model.EclipseProject;
import com.talnora.vbu.testrecorder.model.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Manages the activation and deactivation of the plugin
 */
public class Activator extends AbstractUIPlugin implements IStartup{

	/**
	 * Guards listOfSelectedTestExecution, which callers may reach from different threads.
	 */
	private ReentrantLock listOfSelectedTestExecutionLock;
	private Map<IProject,Map<String,Object>> listOfSelectedTestExecution;
	protected static Activator plugin;
	protected User user;
	
	public static PluginHelper pluginHelperInstance; //Shared instance of PluginHelper
	public static String PLUGIN_ID = "com.talnora.vbu.testrecorder.plugin";
	protected static boolean isActivated = true;

	/**
	 * Computed once at class load from the upper-cased OS user name; the encrypted result is
	 * lower-cased.
	 */
	public static String userId = PluginHelper.getEncryptedUserId(System.getProperty("user.name").toUpperCase()).toLowerCase();
	
	public static String ideId = System.getProperty("eclipse.buildId");
	

	public static Activator getDefault() {
		return plugin;
	}

	public Activator() {
		listOfSelectedTestExecutionLock = new ReentrantLock();
		listOfSelectedTestExecution = new HashMap<IProject,Map<String,Object>>();
	}
	
	/**
	 * This function is executed automatically when the IDE starts.
	 */
	@Override
	public void earlyStartup() {
	}
	
	/**
	 * Register the infos of a selected Test Execution for a project
	 * 
	 * @param eclipseProject IProject where the Test Execution will be set
	 * @param infos Map<String,Object> object to be assign to the new execution
	 */
	public void addSelectedTestExecution(IProject eclipseProject,Map<String,Object> infos){
		// lock() sits inside the try, so if it ever threw, the finally would call unlock() on a
		// lock not held.
		try{
			listOfSelectedTestExecutionLock.lock();
			listOfSelectedTestExecution.put(eclipseProject, infos);
		} finally{
			listOfSelectedTestExecutionLock.unlock();
		}
	}

	/**
	 * Reset all selected Test Executions
	 */
	public void resetSelectedTestExecution() {
		try{
			listOfSelectedTestExecutionLock.lock();
			listOfSelectedTestExecution.clear();
		} finally{
			listOfSelectedTestExecutionLock.unlock();
		}
	}

	/**
	 * Get attached executions on an IProject
	 * 
	 * @param iProject IProject with the execution
	 * @return Map<String,Object> with the execution attributes
	 */
	public Map<String,Object> getSelectedTestExecutionInfos(IProject iProject) {
		try{
			listOfSelectedTestExecutionLock.lock();
			// Returns null when no execution was registered for the project.
			return listOfSelectedTestExecution.get(iProject);
		} finally{
			listOfSelectedTestExecutionLock.unlock();
		}
	}

	/**
	 * This method is called when plugin will be started
	 * 
	 * If the plugin is activated it syncs executions to the server
	 * 
	 *	@param context
	 * @throws Exception
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before the helpers below run, since later steps reach the plugin through
		// getDefault().
		plugin = this;
		Logger.setLogger(new EclipseLogger()); //assign the logger class
		PluginCommons.setInstance(new PluginCommonsEclipse(), this.getClass());
		// Must follow PluginCommons.setInstance because the helper is built from that instance.
		pluginHelperInstance = new PluginHelper(PluginCommons.getInstance(this.getClass()));
		getLog().log(new Status(Status.OK, Activator.PLUGIN_ID, "Plugin Started:"+new Date()));
		// The preference stores "disabled", so it is negated; with no stored value the default
		// false leaves the plugin activated.
		isActivated = !getPreferenceStore().getBoolean("isPluginDisabled");
		// Needs pluginHelperInstance, created above, to receive the server URL.
		loadProperties();
		user = new User();
		user.setUserId(userId);
		user.setIdeId(ideId);
		// The user must exist before syncing, so this stays last.
		if (Activator.getDefault().isActivated()) {
			ServerSyncManager.getInstance().sync();
		}
	}

	/**
	 * Stops the Activator
	 * 
	 * @param context BundleContext
	 * @throws Exception
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		getLog().log(new Status(Status.OK, Activator.PLUGIN_ID, "Plugin Stopped:"+new Date()));
		// After this, getDefault() returns null, so static log() calls would throw.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Print information on plugin logFile
	 * 
	 * @param status Status to be printed
	 */
	public static void log(Status status) {
		getDefault().getLog().log(status);
	}

	/**
	 * Print information on plugin logFile
	 * 
	 * @param status int with the level of status
	 * @param message String with the message to be printed
	 */
	public static void log(int status, String message) {
		log(new Status(status, PLUGIN_ID, message));
	}

	/**
	 * Indicate if plugin is activated 
	 * 
	 * @return true if plugin is activated, false if is deactivated 
	 */
	public boolean isActivated(){
		return isActivated;
	}

	/**
	 * Set default preferences on the Activation Preference Page
	 * 
	 * @param store the store to be modified
	 */
	protected void initializeDefaultPreferences(IPreferenceStore store) {
		store.setDefault("isPluginDisabled", false);
	}

	/**
	 * Manage the plugin activation and deactivation 
	 * 
	 * @param shouldBeDisabled Boolean if the plugin should be Disabled or false if not
	 */
	public void managePlugin(boolean shouldBeDisabled) {
		// The argument means "disabled" while the field means "activated", so equal values mean
		// the state must change; otherwise nothing happens.
		if (shouldBeDisabled == isActivated) {
			if (shouldBeDisabled) {
				// Syncing while still activated lets pending data go out before recording stops.
				ServerSyncManager.getInstance().sync();
				isActivated = false; //deactivated only after the sync
			} else {
				isActivated = true;
				// Activated first so the sync runs with the plugin enabled.
				ServerSyncManager.getInstance().sync();
			}
		}
	}

	/**
	 * Find a project of the user by its name
	 * 
	 * @param projectName String with the project name
	 * @return EclipseProject found
	 */
	public EclipseProject findProjectNamed(String projectName) {
		return getUser().findProjectNamed(projectName);
	}

	/**
	 * Loads the default configuration for operating the plugin
	 * 
	 */
	private void loadProperties() {
		Properties prop = new Properties();
		InputStream input = null;
		try {
			String filename = "config.properties";
			// Read from the plugin's class loader; when missing, serverURL keeps its previous
			// value.
			input = Activator.class.getClassLoader().getResourceAsStream(filename);
			if (input == null) {
				System.out.println("Unable to find file: " + filename);
				return;
			}
			//load a master properties file
			prop.load(input);
			// assign the new values
			pluginHelperInstance.serverURL = prop.getProperty("serverUrl");
			log(Status.INFO,"server url set to "+pluginHelperInstance.serverURL);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Return the user owner of plugin running
	 * 
	 * @return User object 
	 */
	public User getUser() {
		return user;
	}


}

/*
 * Starts a background ServerSyncJob when asked, unless the plugin is not activated or syncing has
 * been switched off. The switch is a static flag, so turning it off stops syncing for every caller
 * of the shared instance.
 */
package com.talnora.vbu.testrecorder.eclipse;

import com.talnora.vbu.testrecorder.helper.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class ServerSyncManager {
	
	public static ServerSyncManager instance = new ServerSyncManager();
	private static boolean isSyncActivated = true ;

	private ServerSyncManager(){}
	
	public static ServerSyncManager getInstance(){
		return instance;
	}
	
	public void sync(){
		if(! Activator.getDefault().isActivated())
			return;
		if(! isSyncActivated)
			return;
		// Each call schedules a new job, and the job's shared scheduling rule keeps two of them
		// from running at the same time.
		Job job = new ServerSyncJob();
		Logger.log(IStatus.OK, "Synchronisation job launched");
		job.schedule();
	}

	public static void desactivateSync() {
		setSyncActivated(false);
	}

	public static boolean isSyncActivated() {
		return isSyncActivated;
	}

	public static void setSyncActivated(boolean isSyncActivatedArg) {
		ServerSyncManager.isSyncActivated = isSyncActivatedArg;
	}

}

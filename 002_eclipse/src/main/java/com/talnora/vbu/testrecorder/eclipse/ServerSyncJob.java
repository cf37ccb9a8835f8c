package com.talnora.vbu.testrecorder.eclipse;

import com.talnora.vbu.testrecorder.helper.Logger;
import com.talnora.vbu.testrecorder.helper.PluginCommons;
import com.talnora.vbu.testrecorder.model.User;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Background job that uploads disk backlog and in-memory executions, falling back to JSON files
 * when the server cannot take them.
 */
public class ServerSyncJob extends Job {
	
	/**
	 * The retry counter is shared by disk and memory sync and never reset, so one job makes at
	 * most four retries in total.
	 */
	private int retryCount = 0,retryMax = 4;
	/**
	 * The TestRecorderPlugin folder under the APPDATA variable, with the system's path separator.
	 */
	private static String userFolder = System.getenv("APPDATA") + File.separator + "TestRecorderPlugin" + File.separator;
	
	static{
		//ensure directory exists for serialization
		File dir = new File(userFolder);
		// mkdir creates only the last level and does nothing if the folder already exists.
		dir.mkdir();
	}

	/**
	 * Held by each sync job while it runs, so that two jobs never upload the same execution.
	 */
	private static final ISchedulingRule oneSyncAtATime = new ISchedulingRule() {
		@Override
		public boolean contains(ISchedulingRule rule) {
			return rule == this;
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			return rule == this;
		}
	};

	public ServerSyncJob(){
		super("Server sync Job");
		setPriority(Job.SHORT);
		setRule(oneSyncAtATime);
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// get the current user
		User user = Activator.getDefault().getUser();

		// ping the server
		Activator.pluginHelperInstance.pingServer(user.getUserId());
		// With the server down, executions go to disk for a later job to upload.
		if (Activator.pluginHelperInstance.isServerUnavailable()) {
			serializeToDisk(user);
			return Status.OK_STATUS;
		}
		else {
			// The disk backlog is sent before the current memory state.
			syncDiskWithServer();
			try {
				syncUserWithServer(user);
			} catch (IOException | HttpException e) {
				Logger.logError("Request not accepted... Should not happen!", e);
				serializeToDisk(user);
			}

			//Deleting the synchronized and serialized executions
			user.cleanSyncAndSerializedExecutions();
			return Status.OK_STATUS;
		}		
	}	
	
	/**
	 * Reads each serialized files and tries to upload them
	 */
	private synchronized void syncDiskWithServer() {
		
		// Get all files in the serialization directory
		File dir = new File(userFolder);
		// listFiles returns null when the folder is missing or unreadable.
		for( File file: dir.listFiles()){
			try {
				//read the json from file
				String json = new String(Files.readAllBytes(file.toPath()));
				HttpResponse httpMethodResult = synchronizeJsonStringWithServer(Activator.getDefault().getUser().getUserId(),json);
				if(httpMethodResult.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED){
					// Only a 201 reply deletes the file; any other status leaves it for the next
					// run.
					file.delete();
					Logger.log(IStatus.OK, "Sync disk successful");
				}
				if(httpMethodResult.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED){
					Logger.log(IStatus.WARNING, "Retrying Sync Job...");
					if(retryCount < retryMax){
						retryCount++;
						// The retry rescans the whole folder and takes over the rest of this list.
						syncDiskWithServer();
						return;
					}
					else{
						Logger.log(IStatus.WARNING, "Stop Retrying and wait next time...");
					}
				}
				if(httpMethodResult.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST){
					Logger.log(IStatus.ERROR, "Request not accepted... Should not happen!");
				}
			} catch (HttpException | IOException e) {
				Logger.logError("Server not reacheable", e);
			}
		}
		
	}

	private void syncUserWithServer(User user) throws HttpException, IOException {
		HttpResponse httpMethodResult = synchronizeJsonStringWithServer(user.getUserId(), user.toJson());
		if(httpMethodResult.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED){
			//Mark the returned execution ids as synchronized
			String[] ids = EntityUtils.toString(httpMethodResult.getEntity()).split(";");
			for(String id: ids){
				if(!id.isEmpty()){
					user.markAsSynchronized(Integer.parseInt(id));
				}
			}
			Logger.log(IStatus.OK, "Sync memory successful");
		}

		if(httpMethodResult.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED){
			Logger.log(IStatus.WARNING, "Retrying Sync Job...");
			if(retryCount < retryMax){
				retryCount++;
				syncUserWithServer(user);
			}
			else{
				Logger.log(IStatus.WARNING, "Stop Retrying and serialize on disk...");
				// After four retries memory is saved to disk so the next job can resend it.
				serializeToDisk( user);
			}
		}
		if(httpMethodResult.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST){
			Logger.log(IStatus.ERROR, "Request not accepted... Should not happen!");
			serializeToDisk( user);
		}

		Logger.log(IStatus.OK, "Synchronisation job finished");
	}
	//posts the json to the server
	private HttpResponse synchronizeJsonStringWithServer(String userId, String json) throws HttpException, IOException {

		// A new client is built for each post, using the Eclipse proxy when one applies.
		HttpHost proxy = PluginCommons.getInstance(Activator.class).getHTTPProxyFor(Activator.pluginHelperInstance.serverURL);
		HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
		if (proxy != null) {
			httpClientBuilder.setProxy(proxy);
		}
		HttpClient httpClient = httpClientBuilder.build();
		HttpPost httpMethod = new HttpPost(Activator.pluginHelperInstance.serverURL + "/upload/" + userId);
		HttpEntity entity = new ByteArrayEntity(json.getBytes("UTF-8")); 
		httpMethod.setHeader("Content-Type", "application/json");
		httpMethod.setEntity(entity);
		try {
			HttpResponse response = httpClient.execute(httpMethod);
			// The reply is read into memory, so that the client and its connection are closed here.
			if (response.getEntity() != null) {
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			return response;
		} finally {
			HttpClientUtils.closeQuietly(httpClient);
		}

	}

	/**
	 * Serializes the user's executions as json into a timestamped file
	 * of the user folder and marks them as serialized.
	 * @param user
	 */
	private synchronized void serializeToDisk(User user) {
		//Nothing to serialize without executions
		if(!user.isContainingExecutions())
			return;
		// The milliseconds in the name keep two saves within one second from overwriting each other.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");
		try{
			FileWriter fw = null;
			try {
				fw = new FileWriter(userFolder + "serializedJson-" + formatter.format(new Date()) + ".json", false);
				fw.write(user.toJson());
				// Executions are marked serialized only after the write succeeds.
				user.markAsSerialized();
				Logger.log(IStatus.OK, "Json serialized");
			} finally {
				if(fw != null){
					fw.close();
				}
			}
		} catch (IOException e) {
			Logger.logError("Serialiszation File cannot be created", e);
		}
	}
}

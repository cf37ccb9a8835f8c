package com.talnora.vbu.testrecorder.host;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Boots Equinox with the bundles of host/target/bundles and this example as a bundle, on a workspace,
 * then runs one command of {@link HostIde} inside the framework: start, junit, maven or preferences.
 */
public class HostMain {

	/**
	 * @param args the workspace folder, the command, then the command's arguments
	 */
	public static void main(String[] args) throws Exception {
		// Fewer than two arguments leaves no command to run, so this exits with status 2 before
		// starting any framework.
		if (args.length < 2) {
			System.err.println("Usage: java -jar host.jar <workspace> start|junit|maven|preferences [arguments]");
			System.exit(2);
		}
		File workspace = new File(args[0]).getAbsoluteFile();
		// This is the jar or classes folder holding this class. From the test's classpath it is
		// target/classes, so the bundles are looked for in target/bundles.
		File self = new File(HostMain.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File bundles = new File(self.getParentFile(), "bundles");
		// Set by the IDE; the plug-in records it as the IDE name.
		System.setProperty("eclipse.buildId", "4.34.0.host-example");
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.instance.area", workspace.toURI().toString());
		properties.put("osgi.configuration.area", new File(workspace, ".metadata/.configuration").toURI().toString());
		properties.put("osgi.user.area", new File(workspace, ".metadata/.user").toURI().toString());
		properties.put("osgi.install.area", bundles.toURI().toString());
		// Cleans the framework storage on first init, so bundles cached by an earlier run in this
		// workspace are installed afresh.
		properties.put("org.osgi.framework.storage.clean", "onFirstInit");
		properties.put("eclipse.consoleLog", "true");
		// Takes the first FrameworkFactory on the classpath. If there is none, next() throws
		// NoSuchElementException.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(properties);
		framework.start();
		BundleContext context = framework.getBundleContext();
		// Set by Eclipse's launcher; org.eclipse.core.net reads it to pick the proxy provider.
		System.setProperty("osgi.os", context.getProperty("osgi.os"));
		// listFiles() gives null when the bundles folder is missing, which fails here with a
		// NullPointerException.
		for (File jar : bundles.listFiles()) {
			// "reference:" installs each jar in place instead of copying it into the storage area.
			context.installBundle("reference:" + jar.toURI());
		}
		Bundle host = context.installBundle("reference:" + self.toURI());
		// Resolves every installed bundle before any is started.
		framework.adapt(FrameworkWiring.class).resolveBundles(null);
		// The order of this array is the start order. Bundles not named here are never started
		// from this method.
		for (String name : new String[] { "org.apache.felix.scr", "org.eclipse.equinox.event", "org.eclipse.core.runtime",
				"org.eclipse.core.resources" }) {
			for (Bundle bundle : context.getBundles()) {
				if (name.equals(bundle.getSymbolicName())) {
					bundle.start();
				}
			}
		}
		try {
			// The command names a public static method of HostIde taking String[]. It is loaded
			// through the host bundle so that it sees the framework's classes. The cast to Object
			// passes the array as one argument.
			host.loadClass(HostIde.class.getName()).getMethod(args[1], String[].class).invoke(null,
					(Object) Arrays.copyOfRange(args, 2, args.length));
		} finally {
			// Runs even when the command throws, and waits up to 60 s for the framework to shut
			// down.
			framework.stop();
			framework.waitForStop(60000);
		}
	}
}

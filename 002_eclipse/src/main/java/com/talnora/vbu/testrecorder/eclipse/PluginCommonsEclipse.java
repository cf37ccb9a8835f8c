/*
 * Gets the HTTP proxy for a server URL from the Eclipse proxy service, which it reaches through
 * the plugin's OSGi bundle context; null means no proxy.
 */
package com.talnora.vbu.testrecorder.eclipse;

import com.talnora.vbu.testrecorder.helper.PluginCommons;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class PluginCommonsEclipse extends PluginCommons{

	@Override
	public HttpHost getHTTPProxyFor(String serverURL) {
		BundleContext bundleContext = Activator.getDefault().getBundle().getBundleContext();
		ServiceReference serviceReference = bundleContext.getServiceReference(IProxyService.class.getName());
		// If the proxy service is not registered or its instance is unavailable, no proxy is
		// returned.
		if (serviceReference == null) {
			return null;
		}
		IProxyService service = (IProxyService) bundleContext.getService(serviceReference);
		if (service == null) {
			return null;
		}

		try {
			IProxyData[] selectedProxies = service.select(new URI(serverURL));
			for (IProxyData selectedProxy : selectedProxies) {
				// The first proxy of type HTTP is used, and entries of other types are skipped.
				if ("HTTP".equals(selectedProxy.getType())) {
					return new HttpHost(selectedProxy.getHost(), selectedProxy.getPort());
				}
			}
		} catch (URISyntaxException ex) {
			// A malformed URL is only logged as a warning, and null is returned.
			Activator.getDefault().getLog().log(new Status(Status.WARNING, Activator.PLUGIN_ID,
					"Internal Error: Provided not valid URL to get proxy from: "+serverURL, ex));
		}
		return null;
	}
}

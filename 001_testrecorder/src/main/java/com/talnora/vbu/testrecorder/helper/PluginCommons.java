package com.talnora.vbu.testrecorder.helper;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;

/**
 * This class handles dependency injection.
 * Instances are registered per activator class.
 * 
 *
 */
public abstract class PluginCommons {

    /**
     * Keyed by activator class, so several plugins can each register their own implementation side
     * by side in one class loader.
     */
    static Map<Class<?>, PluginCommons> instances = new HashMap<Class<?>, PluginCommons>();
    
    /**
     * Get the {@link PluginCommons} instance registered for the given activator.
     * @return the registered instance, or null if none
     */
    public static PluginCommons getInstance(Class<?> activator) {
        return  PluginCommons.instances.get(activator);
    }

    /**
     * Get the HttpHost for a specific server URL.
     * @param serverURL
     * @return
     */
    public abstract HttpHost getHTTPProxyFor(String serverURL);

    /**
     * Set the current instance to handle the plugin.
     * @param pluginCommons
     */
    public static void setInstance(PluginCommons pluginCommons, Class<?> activator) {
        // A second call with the same activator replaces the instance registered earlier.
        PluginCommons.instances.put(activator, pluginCommons);
    }
    
}

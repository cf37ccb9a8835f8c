/*
 * Hashes user ids to lowercase hex MD5 strings and checks whether a server is up by sending an
 * HTTP GET to serverURL plus "/up". pingServer asks the PluginCommons given at construction for a
 * proxy for serverURL, applies serverTimeout to every timeout, and records the outcome in
 * isServerUnavailable, which callers read back through isServerUnavailable(). serverURL and
 * serverTimeout are read anew on each ping, so set them before calling it.
 */
package com.talnora.vbu.testrecorder.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;

public class PluginHelper {
    
    public final boolean debug = false;
    
    public PluginCommons pluginCommonsInstance;

    public String currentServerVersion;

    public boolean isServerUnavailable;

    /**
     * Base address only; pingServer appends "/up" to it directly, so a trailing slash here yields
     * a double slash in the request path.
     */
    public String serverURL = "";

    // Timeout in ms.
    public int serverTimeout = 5000;

    private PluginHelper() {

    }
    
    /**
     * The only usable constructor; the given PluginCommons is dereferenced on every pingServer
     * call, so it must not be null.
     */
    public PluginHelper(PluginCommons pluginCommonsInstance) {
    	this.pluginCommonsInstance  = pluginCommonsInstance; 
    }

    /**
     * Creates a hashkey for a given String. This hashkey is the hexadecimal md5 hash of the string.
     * @param stringToEncrypt
     *            a String.
     * @return The hexadecimal md5 hash of the given string, or the string itself if MD5 is not available.
     */
    public static String getEncryptedUserId(String stringToEncrypt) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.logError("Cannot get encryption algo...", e);
            // Without MD5 the id comes back unhashed, so callers get the raw string rather than an
            // exception.
            return stringToEncrypt;
        }
        md.update(stringToEncrypt.getBytes());
        byte byteData[] = md.digest();
        // convert the byte to hex format method 
        StringBuffer sb = new StringBuffer();
        // Each of the 16 digest bytes becomes two lowercase hex digits, giving a 32-character
        // result; masking with 0xff turns a byte of -1 into 255, printed "ff", and a byte of 10
        // prints as "0a".
        for (byte b : byteData) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Synchronized so pings on the same helper run one after another and each writes the
     * availability flag in turn.
     */
    public synchronized void pingServer(String userId) {
        HttpHost proxy = pluginCommonsInstance.getHTTPProxyFor(this.serverURL);

        // The same serverTimeout in milliseconds bounds getting a pooled connection, connecting,
        // and waiting between data packets; with the default 5000 each phase gives up after 5
        // seconds.
        RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(this.serverTimeout)
                .setConnectTimeout(this.serverTimeout).setSocketTimeout(this.serverTimeout).build();

        CloseableHttpClient client;
        if (proxy != null) {
            client = HttpClients.custom().setProxy(proxy).build();
            Logger.log(0, "Proxy is set for " + this.serverURL);
        } else {
        	
            client = HttpClients.custom().build();
        }

        HttpGet httpMethod = new HttpGet(this.serverURL + "/up");
        httpMethod.addHeader(new BasicHeader("id", userId));
        httpMethod.setConfig(requestConfig);
        String resp = "";
        try {
            HttpResponse response = client.execute(httpMethod);
            OutputStream out = new ByteArrayOutputStream();
            response.getEntity().writeTo(out);
            resp = out.toString();
            // Any body starting with "up" counts as ready, so "up" and "up 1.2" both pass, while
            // an empty body marks the server unavailable.
            if (resp.startsWith("up")) {
                Logger.log(0, "Server ready!");
                setServerUnavailable(false);
            } else {
                Logger.log(0, "Server not ready!");
                setServerUnavailable(true);
            }
        } catch (SocketTimeoutException e) {
            // The two timeout catches must stay above the IOException catch because both exception
            // types are subclasses of it; every failure path marks the server unavailable.
            Logger.logError("Timeout... - Please check your Proxy configuration! You may add *.corp.example as an exception.", e);
            setServerUnavailable(true);
        } catch (ConnectTimeoutException e) {
            Logger.logError("Timeout... - Please check your Proxy configuration! You may add *.corp.example as an exception.", e);
            setServerUnavailable(true);
        } catch (IOException e) {
            Logger.logError("The server is not available - Please check your Proxy configuration! You may add *.corp.example as an exception.", e);
            setServerUnavailable(true);
        } finally {
            // Closing the client also closes its connection and response.
            HttpClientUtils.closeQuietly(client);
        }
    }

    public void setServerUnavailable(boolean isServerUnavailable) {
        this.isServerUnavailable = isServerUnavailable;
    }

    public boolean isServerUnavailable() {
        return this.isServerUnavailable;
    }
}

/*
 * Supplies the HTTP client's settings as strings looked up by name. A static initializer fills a
 * defaults table and records whether the runtime is Dalvik. It then loads soltezo.properties over
 * the defaults from the working directory, else /WEB-INF/ on the classpath, else the classpath
 * root, stopping at the first that loads. Each getter goes through getProperty, which prefers a
 * JVM system property, then the defaults table, then a system property named by a ".fallback"
 * entry, and finally expands {name} placeholders. Setters write into the defaults table, so a JVM
 * system property of the same name still wins.
 */
package soltezo.talrilia.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.AccessControlException;
import java.util.Properties;

public class Configuration {
    /**
     * Shared by all lookups and setters; entries from the properties file replace built-in values
     * of the same name.
     */
    private static Properties defaultProperty;
    private static boolean DALVIK;
    
    static {
        init();
    }
    
    static void init(){
        defaultProperty=new Properties();
        defaultProperty.setProperty("soltezo.debug", "false");
        defaultProperty.setProperty("soltezo.proxying", "false");
        defaultProperty.setProperty("soltezo.http.userAgent",  "");
        defaultProperty.setProperty("soltezo.http.useSSL", "false");
        // A lookup of soltezo.http.proxyHost that finds nothing else falls through to the standard
        // http.proxyHost system property.
        defaultProperty.setProperty("soltezo.http.proxyHost.fallback",
                "http.proxyHost");
        defaultProperty.setProperty("soltezo.http.proxyPort.fallback",
                "http.proxyPort");
        defaultProperty.setProperty("soltezo.http.connectionTimeout", "5000");
        defaultProperty.setProperty("soltezo.http.readTimeout", "10000");
        defaultProperty.setProperty("soltezo.http.retryCount", "1");
        defaultProperty.setProperty("soltezo.http.retryIntervalSecs", "10");
        defaultProperty.setProperty("soltezo.async.numThreads", "1");
        defaultProperty.setProperty("soltezo.clientVersion",
                Version.getVersion());
        defaultProperty.setProperty("soltezo.isWIFI", "true");
        
        try {
            // Finding this Android runtime class sets soltezo.dalvik to true.
            Class.forName("dalvik.system.VMRuntime");
            defaultProperty.setProperty("soltezo.dalvik", "true");
        } catch (ClassNotFoundException ignore) {
            defaultProperty.setProperty("soltezo.dalvik", "false");
        }
        // Read back through getBoolean, so a JVM system property soltezo.dalvik overrides the
        // detection.
        DALVIK=getBoolean("soltezo.dalvik");
        String t4jProps = "soltezo.properties";
        // The || chain stops at the first source that loads; a source that fails to read falls
        // through to the next.
        boolean loaded = loadProperties(defaultProperty, "." + File.separatorChar + t4jProps) ||
                loadProperties(defaultProperty, Configuration.class.getResourceAsStream("/WEB-INF/" + t4jProps)) ||
                loadProperties(defaultProperty, Configuration.class.getResourceAsStream("/" + t4jProps));
    }

    private static boolean loadProperties(Properties props, String path) {
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                props.load(new FileInputStream(file));
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * getResourceAsStream yields null for a missing resource; load then throws, and the result is
     * false.
     */
    private static boolean loadProperties(Properties props, InputStream is) {
        boolean loaded = false;
        try {
            props.load(is);
            loaded = true;
        } catch (Exception ignore) {
        }
        return loaded;
    }

    /**
     * Stored in the defaults table, where getProxyHost and the other no-argument proxy getters
     * find them.
     */
    public static void changeProperty(String proxyIp, String port, String proxyName,
			String proxyPsw) {
		defaultProperty.setProperty("soltezo.http.proxyHost", proxyIp);
    	defaultProperty.setProperty("soltezo.http.proxyUser", proxyName);
    	defaultProperty.setProperty("soltezo.http.proxyPassword", proxyPsw);
    	defaultProperty.setProperty("soltezo.http.proxyPort",port);
	}
	

    public static boolean isDalvik(){
        return  DALVIK;
    }

    public static boolean useSSL(){
        return getBoolean("soltezo.http.useSSL");
    }

    public static String getScheme(){
        // The scheme follows soltezo.http.useSSL, which defaults to false.
        return useSSL() ? "https://" : "http://";
    }

    public static String getCilentVersion() {
        return getProperty("soltezo.clientVersion");
    }

    public static String getCilentVersion(String clientVersion) {
        return getProperty("soltezo.clientVersion", clientVersion);
    }

    public static String getProxyHost() {
        return getProperty("soltezo.http.proxyHost");
    }

    public static String getProxyHost(String proxyHost) {
        return getProperty("soltezo.http.proxyHost", proxyHost);
    }

    public static String getProxyUser() {
        return getProperty("soltezo.http.proxyUser");
    }

    public static String getProxyUser(String user) {
        return getProperty("soltezo.http.proxyUser", user);
    }

    public static String getProxyPassword() {
        return getProperty("soltezo.http.proxyPassword");
    }

    public static String getProxyPassword(String password) {
        return getProperty("soltezo.http.proxyPassword", password);
    }

    /**
     * Returns -1 unless changeProperty, the properties file or the http.proxyPort system property
     * supplies a number.
     */
    public static int getProxyPort() {
        return getIntProperty("soltezo.http.proxyPort");
    }

    public static int getProxyPort(int port) {
        return getIntProperty("soltezo.http.proxyPort", port);
    }

    public static int getConnectionTimeout() {
        return getIntProperty("soltezo.http.connectionTimeout");
    }

    public static int getConnectionTimeout(int connectionTimeout) {
        return getIntProperty("soltezo.http.connectionTimeout", connectionTimeout);
    }

    public static int getReadTimeout() {
        return getIntProperty("soltezo.http.readTimeout");
    }

    public static int getReadTimeout(int readTimeout) {
        return getIntProperty("soltezo.http.readTimeout", readTimeout);
    }

    public static int getRetryCount() {
        return getIntProperty("soltezo.http.retryCount");
    }

    public static int getRetryCount(int retryCount) {
        return getIntProperty("soltezo.http.retryCount", retryCount);
    }

    public static int getRetryIntervalSecs() {
        return getIntProperty("soltezo.http.retryIntervalSecs");
    }

    public static int getRetryIntervalSecs(int retryIntervalSecs) {
        return getIntProperty("soltezo.http.retryIntervalSecs", retryIntervalSecs);
    }

    public static String getUserAgent() {
        return getProperty("soltezo.http.userAgent");
    }

    public static String getUserAgent(String userAgent) {
        return getProperty("soltezo.http.userAgent", userAgent);
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case; a missing property gives
     * false.
     */
    public static boolean getBoolean(String name) {
        String value = getProperty(name);
        return Boolean.valueOf(value);
    }

    /**
     * Returns -1 when the property is missing or not an integer, since parseInt throws on null and
     * on bad text.
     */
    public static int getIntProperty(String name) {
        String value = getProperty(name);
        int result = -1;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
        }
        return result;
    }

    /**
     * The fallback applies only when the property is absent; a present value that is not an
     * integer still gives -1, not fallbackValue.
     */
    public static int getIntProperty(String name, int fallbackValue) {
        String value = getProperty(name, String.valueOf(fallbackValue));
        int result = -1;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
        }
        return result;
    }

    public static long getLongProperty(String name) {
        String value = getProperty(name);
        long result = -1;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException ignore) {
        }
        return result;
    }

    public static String getProperty(String name) {
        return getProperty(name, null);
    }

    /**
     * System.getProperty returns a non-null fallbackValue when the JVM lacks the property, so in
     * that case the defaults table and the .fallback entry are not consulted. Example:
     * getProperty("soltezo.http.readTimeout") with a null fallback gives "10000" from the
     * defaults.
     */
    public static String getProperty(String name, String fallbackValue) {
        String value;
        try {
            value = System.getProperty(name, fallbackValue);
            if (null == value) {
                value = defaultProperty.getProperty(name);
            }
            if (null == value) {
                // Only keys with a .fallback entry, such as the proxy host and port, reach this
                // step.
                String fallback = defaultProperty.getProperty(name + ".fallback");
                if (null != fallback) {
                    value = System.getProperty(fallback);
                }
            }
        } catch (AccessControlException ace) {
            // System properties are not accessible here
            value = fallbackValue;
        }
        // Expansion applies to every source, including the caller's fallback.
        return replace(value);
    }
    /**
     * Expands one {name} at a time and recurses until nothing changes. Example:
     * "a{soltezo.debug}b" becomes "afalseb". An unknown name expands to "null". Empty braces "{}"
     * are left as they are.
     */
    private static String replace(String value) {
        if (null == value) {
            return value;
        }
        String newValue = value;

        int openBrace = 0;
        // Only the first '{' is examined: in "{}{soltezo.debug}" nothing is expanded, and a '{'
        // with no '}' after it stops expansion.
        if (-1 != (openBrace = value.indexOf("{", openBrace))) {

            int closeBrace = value.indexOf("}", openBrace);
            if (closeBrace > (openBrace + 1)) {
                String name = value.substring(openBrace + 1, closeBrace);
                if (name.length() > 0) {
                    newValue = value.substring(0, openBrace) + getProperty(name)
                            + value.substring(closeBrace + 1);
                }
            }
        }
        // Recursion ends once a pass changes nothing.
        if (newValue.equals(value)) {
            return value;
        } else {
            return replace(newValue);
        }
    }

    public static int getNumberOfAsyncThreads() {
        return getIntProperty("soltezo.async.numThreads");
    }

    public static boolean getDebug() {
        return getBoolean("soltezo.debug");
    }

    public static boolean isProxying(){
        return getBoolean("soltezo.proxying");
    }
    /**
     * Written to the defaults table, so isProxying sees it unless a JVM system property
     * soltezo.proxying is set.
     */
    public static void setProxying(boolean proxying){
         defaultProperty.setProperty("soltezo.proxying",Boolean.toString(proxying));
    }

    public static boolean isWIFI(){
        return getBoolean("soltezo.isWIFI");
    }
    /**
     * Like setProxying, a JVM system property soltezo.isWIFI still takes precedence over this
     * value.
     */
    public static void setIsWIFI(boolean isWifi){
        defaultProperty.setProperty("soltezo.isWIFI",Boolean.toString(isWifi));
    }
}

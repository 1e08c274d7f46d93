/*
 * Holds a JSONConfiguration per servlet name plus one default, which JAXBContextWrapper consults
 * when it builds a context.
 */
package syrenia.ws.util.jaxb;

import com.sun.jersey.api.json.JSONConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JSONConfigurationRegistry {
    private static final Map<String, JSONConfiguration> REGISTRY =
            new ConcurrentHashMap<String, JSONConfiguration>();
    private static JSONConfiguration _defaultConfig;

    public static void registerDefaultConfiguration(JSONConfiguration config) {
        _defaultConfig = config;
    }

    public static void registerConfiguration(
            String servletName, JSONConfiguration config) {
        // ConcurrentHashMap rejects null keys and values, so a null name or config throws
        // NullPointerException.
        REGISTRY.put(servletName, config);
    }

    /**
     * A null name, or a name with no entry, yields the default, which stays null until
     * registerDefaultConfiguration is called.
     */
    public static JSONConfiguration getConfiguration(String servletName) {
        JSONConfiguration rtn = _defaultConfig;
        if (servletName != null) {
            rtn = REGISTRY.get(servletName);
            if (rtn == null) {
                rtn = _defaultConfig;
            }
        }
        return rtn;
    }
}

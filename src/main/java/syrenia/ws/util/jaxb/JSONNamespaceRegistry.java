package syrenia.ws.util.jaxb;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JSONNamespaceRegistry {
    private static final Map<String, String> REGISTRY =
            new ConcurrentHashMap<String, String>();

    /**
     * Register a local name that has to have its namespace resolved when
     * deserializing JSON.  This will ensure that the namespace given is used by
     * JAXB when the corresponding element is encountered in the JSON feed.
     * This is necessary because JSON doesn't really have a first class
     * namespace concept.
     *
     * @param localName Any field or XML element whose local name matches the
     *                  given name will have its namespace set to the value
     *                  given.
     *
     * @param namespaceURI Any field or XML element whose local name matches the
     *                     given name will have this value given as its
     *                     namespace.
     */
    public static void registerLocalName(
            String localName, String namespaceURI) {
        REGISTRY.put(localName, namespaceURI);
    }

    /**
     * Returns null when no namespace is registered for the local name.
     */
    public static String getNamespace(String localName) {
        return REGISTRY.get(localName);
    }
}

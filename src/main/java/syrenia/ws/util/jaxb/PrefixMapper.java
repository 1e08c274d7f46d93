package syrenia.ws.util.jaxb;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps JAXB generated objects from the appropriate namespace.
 * Default registration maps the base namespace to a fixed prefix.
 */
public class PrefixMapper extends NamespacePrefixMapper {

    /**
     * Shared URI to prefix map. Unlike Jdk15PrefixMapper, only the base namespace is mapped by
     * default.
     */
    private static final Map<String, String> REGISTRY =
            new ConcurrentHashMap<String, String>();
    static {
        REGISTRY.put("http://www.vendorapis.example/v1/base.rng", "vendor");
    }

    public PrefixMapper() { }

    /**
     * Register a namespace URI with a prefix.  Whenever the URI is used to
     * generate XML, the prefix specified will be used to generate
     * namespaced tags.
     * @param uri The namespace URI for which to register a prefix.
     * @param prefix The prefix to use when generating tag names for the given
     *               namespace URI.
     */
    public static void register(String uri, String prefix) {
        REGISTRY.put(uri, prefix);
    }

    /**
     * A registered prefix wins over the suggestion, and requirePrefix is not consulted.
     */
    public String getPreferredPrefix(
            String uri, String suggestion, boolean requirePrefix) {
        String rtn = REGISTRY.get(uri);
        if (rtn != null) {
            return rtn;
        } else {
            return suggestion;
        }
    }
}

package syrenia.ws.util.jaxb;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps JAXB generated objects from the appropriate namespace.
 * Default registration maps the base namespace and Atom to fixed prefixes.
 */
public class Jdk15PrefixMapper extends NamespacePrefixMapper {

    /**
     * URI to prefix map shared by all instances; registrations made at runtime affect every
     * marshaller created after them.
     */
    private static final Map<String, String> REGISTRY =
            new ConcurrentHashMap<String, String>();
    static {
        REGISTRY.put("http://www.vendorapis.example/v1/base.rng", "vendor");
        REGISTRY.put("http://www.w3.org/2005/Atom", "atom");
    }

    public Jdk15PrefixMapper() { }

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
     * Registered prefixes override JAXB's suggestion; unknown URIs keep the suggestion.
     * requirePrefix is not checked.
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

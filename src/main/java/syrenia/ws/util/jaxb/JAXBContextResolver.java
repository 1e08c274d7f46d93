/*
 * A JAX-RS provider that hands out JAXB contexts: for classes assignable to RootYahooElement or
 * YahooError it builds a JAXBContextWrapper with the injected servlet config, and for any other
 * class it returns null so the runtime uses its default context.
 */
package syrenia.ws.util.jaxb;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import syrenia.ws.util.representations.RootYahooElement;
import syrenia.ws.util.representations.YahooError;

@Provider
public class JAXBContextResolver implements ContextResolver<JAXBContext> {
    private static final Log LOG = LogFactory.getLog(JAXBContextResolver.class);

    @Context private ServletConfig _servletConfig;

    public JAXBContext getContext(Class<?> c) {
        // Only root response elements and error objects get the custom
        // context; everything else uses the default lookup.
        if (RootYahooElement.class.isAssignableFrom(c)
                || YahooError.class.isAssignableFrom(c)) {
            try {
                // Each call makes a new wrapper, but wrappers for the same class share a cached
                // JSONJAXBContext.
                return new JAXBContextWrapper(_servletConfig, c);
            } catch (JAXBException e) {
                LOG.error("Could not create custom JAXBContext", e);
                // A creation failure is logged and null is returned, so the request does not fail
                // here.
                return null;
            }
        }
        return null;
    }
}

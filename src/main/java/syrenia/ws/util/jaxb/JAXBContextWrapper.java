/*
 * Wraps a Jersey JSONJAXBContext so that XML and JSON reading and writing get extra processing: a
 * namespace prefix mapper when marshalling, an optional validating schema, and a YIVSAXFilter on
 * every parsed input. The constructor merges default JSON properties with prefixed servlet init
 * params. It then takes a JSONJAXBContext from a static cache keyed by the class list, and on a
 * miss builds one from the registry configuration or from those properties. Unmarshalling goes
 * through the inner YIVTreatingUnmarshaller, which forwards to a plain unmarshaller from the
 * private JAXBContext inside the JSON one. marshal picks JSON or XML for a servlet response from
 * its Accept header.
 */
package syrenia.ws.util.jaxb;

import com.sun.jersey.api.json.JSONConfigurated;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.api.json.JSONJAXBContext;
import com.sun.jersey.core.header.MediaTypes;
import com.sun.jersey.core.header.reader.HttpHeaderReader;
import com.sun.jersey.json.impl.JSONHelper;
import com.sun.jersey.json.impl.JSONUnmarshallerImpl;
import com.sun.jersey.json.impl.Stax2JsonFactory;
import com.sun.jersey.json.impl.writer.JsonXmlStreamWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MediaType;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.Validator;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import syrenia.security.yiv.xml.YIVSAXFilter;
import syrenia.ws.util.filter.WebServiceFilter;
import syrenia.xml.saxfilter.ConfigurableSAXFilter;

public class JAXBContextWrapper extends JAXBContext implements JSONConfigurated {
    private static final Log LOG = LogFactory.getLog(JAXBContextWrapper.class);
    /**
     * Init params that start with this prefix are copied into the properties map with the prefix
     * removed, e.g. syrenia_ws_util.jaxb_prop-com.sun.jersey.impl.json.notation becomes
     * com.sun.jersey.impl.json.notation.
     */
    private static final String CONFIG_PREFIX = "syrenia_ws_util.jaxb_prop-";

    /**
     * Set once in the constructor, possibly to an instance shared with other wrappers through
     * CONTEXT_CACHE; every factory method below delegates to it.
     */
    private JSONJAXBContext _ctx;
    // Contexts are shared between wrappers created for the same classes.
    private static final Map<CacheKey, JSONJAXBContext> CONTEXT_CACHE =
            new ConcurrentHashMap<CacheKey, JSONJAXBContext>();


    /**
     * A null servletConfig skips the init params and leads to a registry lookup with a null name,
     * which yields the default configuration.
     */
    public JAXBContextWrapper(
            ServletConfig servletConfig, Class<?>... classes)
            throws JAXBException {

        Map<String, Object> props = new HashMap<String, Object>();

        // defaults; prefixed servlet init params may override them.
        props.put("com.sun.jersey.impl.json.notation", "MAPPED");
        props.put("com.sun.jersey.impl.json.root.unwrapping",
                Boolean.TRUE);

        if (servletConfig != null) {
            Enumeration initParamNamesEnum =
                    servletConfig.getInitParameterNames();
            while (initParamNamesEnum.hasMoreElements()) {
                String paramName = (String) initParamNamesEnum.nextElement();
                if (paramName.startsWith(CONFIG_PREFIX)) {
                    LOG.warn(
                            "Setting servlet init param "
                                    + paramName
                                    + " is deprecated.  Please use "
                                    + "JSONConfigurationRegistry instead.");
                    Object value = servletConfig.getInitParameter(paramName);
                    // Only the exact lowercase strings become Boolean; values such as "TRUE" or
                    // "yes" stay Strings and are stored as given.
                    if ("true".equals(value) || "false".equals(value)) {
                        value = Boolean.valueOf((String) value);
                    }
                    props.put(
                            paramName.substring(CONFIG_PREFIX.length()),
                            value);
                }
            }
        }

        // The XML-to-JSON namespace map is added only with the MAPPED_JETTISON notation. Its get
        // is overridden to ask JSONNamespaceRegistry at lookup time, so local names registered
        // after construction still take effect.
        if ("MAPPED_JETTISON".equals(
                props.get("com.sun.jersey.impl.json.notation"))) {
            props.put("com.sun.jersey.impl.json.xml.to.json.ns",
                    new HashMap<String, String>() {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public String get(Object key) {
                            // Unknown local names and non-String keys map to an empty string
                            // rather than null.
                            String rtn = "";
                            if (key instanceof String) {
                                rtn = JSONNamespaceRegistry.getNamespace(
                                        (String) key);
                                if (rtn == null) {
                                    rtn = "";
                                }
                            }
                            return rtn;
                        }
                    });
        }
        // The key holds only the class array, so the properties and servlet name matter only when
        // the first context for those classes is built; later wrappers reuse that context whatever
        // config they are given. Arrays compare in order, so (A, B) and (B, A) are separate
        // entries.
        CacheKey key = new CacheKey(classes);
        _ctx = CONTEXT_CACHE.get(key);
        // The get and put are separate steps, so two threads that miss at once may each build a
        // context; the later put replaces the earlier one, and each wrapper keeps the context it
        // built.
        if (_ctx == null) {
            String servletName = null;
            if (servletConfig != null) {
                servletName = servletConfig.getServletName();
            }
            JSONConfiguration jsonConfig =
                    JSONConfigurationRegistry.getConfiguration(servletName);
            // A configuration registered for this servlet, or the registry default, takes
            // precedence; the props map, with any init params, is used only when the registry
            // returns null.
            if (jsonConfig != null) {
                _ctx = new JSONJAXBContext(jsonConfig, classes);
            } else {
                _ctx = new JSONJAXBContext(classes, props);
            }
            CONTEXT_CACHE.put(key, _ctx);
        }
    }

    /**
     * Reads the private jaxbContext field of JSONJAXBContext by reflection on each call, giving
     * the plain JAXB context behind the JSON one. Any reflection failure, such as a missing field,
     * surfaces as an unchecked RuntimeException.
     */
    private JAXBContext getUnderlyingContext() {
        try {
            Field field =
                    JSONJAXBContext.class.getDeclaredField("jaxbContext");
            field.setAccessible(true);
            return (JAXBContext) field.get(_ctx);
        } catch (SecurityException e) {
            throw new RuntimeException(e);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Marshaller createMarshaller() throws JAXBException {
        Marshaller marshaller = _ctx.createMarshaller();
        try {
            // Each marshaller gets a new Jdk15PrefixMapper, loaded by name, so its registered
            // namespaces are written with their fixed prefixes. If the class cannot be found or
            // instantiated, no marshaller is returned and the failure is wrapped in a
            // JAXBException.
            marshaller.setProperty(
                    "com.sun.xml.bind.namespacePrefixMapper",
                    Class.forName("syrenia.ws.util.jaxb.Jdk15PrefixMapper")
                            .newInstance());
        } catch (ClassNotFoundException e) {
            throw new JAXBException(e);
        } catch (InstantiationException e) {
            throw new JAXBException(e);
        } catch (IllegalAccessException e) {
            throw new JAXBException(e);
        }

        return marshaller;
    }

    @Override
    public YIVTreatingUnmarshaller createUnmarshaller() throws JAXBException {
        // Built on the JSON context and its configuration, but its reads are forwarded to a
        // separate plain unmarshaller created in its constructor.
        YIVTreatingUnmarshaller rtn =
                new YIVTreatingUnmarshaller(_ctx, _ctx.getJSONConfiguration());
        // Runs after construction; the overridden setters pass the schema and handler to that
        // plain unmarshaller, which does the actual reading.
        setValidatingSchema(rtn);
        return rtn;
    }

    private void setValidatingSchema(Unmarshaller delegate)
            throws JAXBException {
        // With no schema from WebServiceFilter, neither schema nor handler is set.
        Schema validatingSchema = WebServiceFilter.getValidatingSchema();
        if (validatingSchema != null) {
            delegate.setSchema(validatingSchema);
            ValidationEventHandler handler =
                    WebServiceFilter.getValidationEventHandler();
            if (handler == null) {
                // The fallback handler returns false for errors and fatal errors, which makes JAXB
                // stop unmarshalling, and true for warnings, which lets it continue.
                handler = new ValidationEventHandler() {
                    public boolean handleEvent(ValidationEvent event) {
                        return !(event.getSeverity()
                                == ValidationEvent.ERROR
                                || event.getSeverity()
                                == ValidationEvent.FATAL_ERROR);
                    }
                };
            }
            delegate.setEventHandler(handler);
        }
    }

    /**
     * Builds a new reader on each call: a namespace-aware, non-validating SAX parser with external
     * general and parameter entities turned off, set as parent of a freshly configured filter. The
     * filter is returned, so parsing runs through it and the unmarshaller gets the filtered
     * events.
     */
    private XMLReader getXMLReader()
            throws SAXException, ParserConfigurationException {
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        parserFactory.setValidating(false);
        parserFactory.setFeature(
                "http://xml.org/sax/features/external-general-entities",
                Boolean.FALSE);
        parserFactory.setFeature(
                "http://xml.org/sax/features/external-parameter-entities",
                Boolean.FALSE);
        ConfigurableSAXFilter filter = createYIVSAXFilter();
        filter.setParent(parserFactory.newSAXParser().getXMLReader());
        return filter;
    }

    /**
     * Protected so a subclass can supply another ConfigurableSAXFilter. The same method makes both
     * the filter for SAX input and the one that wraps JSON stream readers, and each call applies
     * WebServiceFilter's current config.
     */
    protected ConfigurableSAXFilter createYIVSAXFilter() {
        YIVSAXFilter filter = new YIVSAXFilter();
        filter.configure(WebServiceFilter.getYivConfig());
        return filter;
    }

    public JSONConfiguration getJSONConfiguration() {
        return _ctx.getJSONConfiguration();
    }

    @Override
    public Validator createValidator() throws JAXBException {
        return _ctx.createValidator();
    }

    /**
     * Writes obj to the response as JSON or XML and closes the response stream in every case, even
     * when marshalling throws.
     */
    public void marshal(
            Object obj, HttpServletRequest request, HttpServletResponse response)
            throws JAXBException, IOException {
        Marshaller marshaller = createMarshaller();
        OutputStream out = response.getOutputStream();
        try {
            boolean handled = false;
            for (MediaType mediaType : getAcceptableResponseTypes(request)) {
                if (!mediaType.isWildcardType()
                        && mediaType.isCompatible(
                                MediaType.APPLICATION_JSON_TYPE)) {
                    response.setContentType("application/json;charset=UTF-8");
                    // JSON output uses natural notation without root unwrapping, built here, and
                    // not the JSON configuration held by _ctx.
                    marshaller.marshal(
                            obj,
                            JsonXmlStreamWriter.createWriter(
                                    new OutputStreamWriter(out, "UTF-8"),
                                    JSONConfiguration.natural()
                                    .rootUnwrapping(false).build()));
                    handled = true;
                    break;
                }
            }
            // XML is used when no accepted type asked for JSON, which includes a blank or
            // unparsable Accept header.
            if (!handled) {
                response.setContentType("application/xml;charset=UTF-8");
                marshaller.marshal(obj, out);
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Returns the parsed Accept header, or Jersey's general accept list when the header is blank,
     * whitespace only or fails to parse.
     */
    private List<? extends MediaType> getAcceptableResponseTypes(
            HttpServletRequest request) {
        String accept = request.getHeader("Accept");

        if (StringUtils.isBlank(accept)) {
            return MediaTypes.GENERAL_ACCEPT_MEDIA_TYPE_LIST;
        }
        try {
            return HttpHeaderReader.readAcceptMediaType(accept);
        } catch (ParseException e) {
            // fall back to the general accept list if it can't be parsed.
        }

        return MediaTypes.GENERAL_ACCEPT_MEDIA_TYPE_LIST;
    }

    @SuppressWarnings("unchecked")
    public class YIVTreatingUnmarshaller extends JSONUnmarshallerImpl {
        /**
         * Plain unmarshaller from the underlying JAXB context; it performs every read and receives
         * the schema and event handler.
         */
        private Unmarshaller _delegate;

        public void setEventHandler(
                ValidationEventHandler validationEventHandler)
                throws JAXBException {
            _delegate.setEventHandler(validationEventHandler);
        }

        public void setSchema(Schema schema) {
            _delegate.setSchema(schema);
        }

        public YIVTreatingUnmarshaller(
                JAXBContext jaxbContext, JSONConfiguration jsonConfig)
                throws JAXBException {
            super(jaxbContext, jsonConfig);
            // Uses the enclosing wrapper's underlying context, so this class can only be created
            // through a JAXBContextWrapper instance.
            _delegate =
                    JAXBContextWrapper.this.getUnderlyingContext()
                    .createUnmarshaller();
        }

        /*
         * Only SAXSource input is accepted, so that the YIV filtering reader
         * can be installed; any other Source is rejected.
         */

        @Override
        public <T extends Object> JAXBElement<T> unmarshal(
                Source source, Class<T> type) throws JAXBException {

            // The source's own XMLReader is replaced with a filtered one before the delegate reads
            // it; parser setup failures become JAXBException.
            if (source instanceof SAXSource) {
                try {
                    ((SAXSource) source).setXMLReader(getXMLReader());
                    return _delegate.unmarshal(source, type);
                } catch (SAXException e) {
                    throw new JAXBException(e);
                } catch (ParserConfigurationException e) {
                    throw new JAXBException(e);
                }
            } else {
                throw new IllegalArgumentException(
                        "Expected source to be a SAXSource but found "
                                + source.getClass().getName());
            }
        }

        /**
         * The untyped counterpart of the method above, with the same SAXSource rule and filtering.
         */
        public Object unmarshal(Source source) throws JAXBException {
            if (source instanceof SAXSource) {
                try {
                    ((SAXSource) source).setXMLReader(getXMLReader());
                    return _delegate.unmarshal(source);
                } catch (SAXException e) {
                    throw new JAXBException(e);
                } catch (ParserConfigurationException e) {
                    throw new JAXBException(e);
                }
            } else {
                throw new IllegalArgumentException(
                        "Expected source to be a SAXSource but found "
                                + source.getClass().getName());
            }
        }

        /**
         * Stream input is wrapped in a SAXSource with a new filtered reader, so it gets the same
         * filtering and entity settings as SAXSource input.
         */
        public Object unmarshal(InputStream inputStream) throws JAXBException {
            try {
                return _delegate.unmarshal(
                        new SAXSource(
                                getXMLReader(), new InputSource(inputStream)));
            } catch (SAXException e) {
                throw new JAXBException(e);
            } catch (ParserConfigurationException e) {
                throw new JAXBException(e);
            }
        }

        /**
         * Character input is treated the same way as stream input above.
         */
        public Object unmarshal(Reader reader) throws JAXBException {
            try {
                return _delegate.unmarshal(
                        new SAXSource(getXMLReader(), new InputSource(reader)));
            } catch (SAXException e) {
                throw new JAXBException(e);
            } catch (ParserConfigurationException e) {
                throw new JAXBException(e);
            }
        }

        @Override
        public <T extends Object> T unmarshalFromJSON(
                Reader reader, Class<T> expectedType) throws JAXBException {
            // With root unwrapping off, a class annotated @XmlRootElement is read untyped, since
            // the JSON carries its own root name. Otherwise the declared type is passed and the
            // value is taken from the returned JAXBElement. The default props turn root unwrapping
            // on, so they take the second branch.
            if (!jsonConfig.isRootUnwrapping() &&
                    expectedType.isAnnotationPresent(XmlRootElement.class)) {
                return (T) _delegate.unmarshal(
                        createXmlStreamReader(reader, expectedType));
            } else {
                return unmarshalJAXBElementFromJSON(
                        reader, expectedType).getValue();
            }
        }

        @Override
        public <T extends Object> JAXBElement<T> unmarshalJAXBElementFromJSON(
                Reader reader, Class<T> declaredType) throws JAXBException {
            // Passing declaredType lets JAXB bind the content to that class whatever root element
            // name the reader reports.
            return _delegate.unmarshal(
                    createXmlStreamReader(reader, declaredType), declaredType);
        }

        private XMLStreamReader createXmlStreamReader(
                Reader r, Class expectedType) {
            try {
                // The expected type's root element name goes to the JSON reader only when root
                // unwrapping is on, otherwise null. The JSON reader is then wrapped by a new
                // filter from createYIVSAXFilter, so JSON input is filtered like XML input.
                final XMLStreamReader reader = createYIVSAXFilter().wrap(
                        Stax2JsonFactory.createReader(
                            r, getJSONConfiguration(),
                            getJSONConfiguration().isRootUnwrapping()
                                    ? JSONHelper.getRootElementName(
                                            expectedType)
                                    : null));
                // Namespace URIs are resolved through the JSON namespace
                // registry when one is registered for the local name.
                return (XMLStreamReader) Proxy.newProxyInstance(
                        Thread.currentThread().getContextClassLoader(),
                        new Class[] { XMLStreamReader.class },
                        new InvocationHandler() {
                            // Any call named getNamespaceURI, whatever its arguments, first looks
                            // up the current element's local name in JSONNamespaceRegistry and
                            // returns a registered URI if there is one; other calls, and
                            // unregistered names, go to the wrapped reader.
                            public Object invoke(
                                    Object obj, Method readerMethod,
                                    Object[] readerArgs) throws Throwable {
                                String methodName = readerMethod.getName();
                                if (methodName.equals("getNamespaceURI")) {
                                    String namespaceURI =
                                            JSONNamespaceRegistry
                                            .getNamespace(
                                                    reader.getLocalName());
                                    if (namespaceURI != null) {
                                        return namespaceURI;
                                    }
                                }
                                try {
                                    return readerMethod
                                            .invoke(reader, readerArgs);
                                } catch (InvocationTargetException e) {
                                    // The reader's own exception, such as an
                                    // XMLStreamException, is passed on unwrapped.
                                    throw e.getCause();
                                }
                            }
                        });
            } catch (Throwable e) {
                // Any failure while building the reader, checked or not, is rethrown unchanged
                // without being wrapped.
                throw rethrow(e);
            }
        }

        /**
         * Casts the Throwable to a type variable inferred as RuntimeException at the call site, so
         * a checked exception is thrown without being wrapped or declared. The RuntimeException
         * return type lets callers write throw rethrow(e), though the method never returns
         * normally.
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown)
                throws T {
            throw (T) thrown;
        }
    }

    /**
     * Key for CONTEXT_CACHE; equality and hash compare the class arrays element by element, in
     * order.
     */
    private static class CacheKey {
        private Class<?>[] _classes;

        public CacheKey(Class<?>... classes) {
            _classes = classes;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof CacheKey)) {
                return false;
            }

            return Arrays.equals(_classes, ((CacheKey) obj)._classes);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(_classes);
        }
    }
}

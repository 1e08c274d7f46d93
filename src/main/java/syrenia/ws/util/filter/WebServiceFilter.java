package syrenia.ws.util.filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.xml.XMLConstants;
import javax.xml.bind.JAXBException;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.iso_relax.verifier.VerifierConfigurationException;
import org.xml.sax.SAXException;

import syrenia.ws.util.jaxb.validator.RelaxSchemaFactory;

/**
 * A {@link Filter} for web services.  This {@link Filter} can be used to
 * provide exception handling, content validation (via a {@link Schema}),
 * automatic YSDL generation (via XSLT) as well as other benefits. There are 
 * initialization parameters available for configuring the desired output,
 * behaviors and functionality.
 */
public class WebServiceFilter implements Filter
{
    // Static constants.
    private static final Log LOG =
        LogFactory.getLog(WebServiceFilter.class);
    /**
     * Matches "format" only as a whole parameter name at the start of the query or after "&", so
     * "xformat=json" is ignored; the lazy group stops at the next "&", e.g. "a=1&format=json&b=2"
     * yields "json". The value is taken raw, without URL decoding.
     */
    private static final Pattern PAT_FORMAT =
        Pattern.compile("(?:&|^)format=(.+?)(?:&|$)");
    /**
     * Same matching rules as PAT_FORMAT; "lang=en-US&x=1" yields "en-US", passed through as the
     * Accept-Language value.
     */
    private static final Pattern PAT_LANG =
        Pattern.compile("(?:&|^)lang=(.+?)(?:&|$)");
    /**
     * Short format names mapped to media types for the Accept header; written only in the static
     * block below and read-only afterwards.
     */
    private static final Map<String, String> FORMATS =
        new HashMap<String, String>();

    // Internal static variables.
    private static final ThreadLocal<Properties> YIV_CONFIG =
        new ThreadLocal<Properties>();
    /**
     * Thread-scoped so code running inside the chain can reach this filter instance's settings
     * through the static getters; set at the start of doFilter and removed in its finally block.
     */
    private static final ThreadLocal<Schema> VALIDATING_SCHEMA =
        new ThreadLocal<Schema>();
    private static final ThreadLocal<ValidationEventHandler>
        VALIDATION_EVENT_HANDLER = new ThreadLocal<ValidationEventHandler>();
    
    // Initialized statics.
    static
    {
        // Names not listed here are passed to the Accept header as given, so "format=text/csv"
        // becomes Accept: text/csv.
        FORMATS.put("xml", "application/xml");
        FORMATS.put("json", "application/json");
        FORMATS.put("xhtml", "application/xhtml+xml");
        FORMATS.put("atom", "application/atom+xml");
        FORMATS.put("javascript", "application/javascript");
    }
    
    // Initialized internal variables.
    private SchemaGenerator _schemaGenerator;
    private String _grammarResourceName;
    private String _schemaResourceName;
    private YSDLGenerator _ysdlGenerator;
    private Properties _yivConfig;
    private Schema _validatingSchema;
    private ValidationEventHandler _validationEventHandler;
    /**
     * Created eagerly so the log level can be set during init before any request arrives.
     */
    private ExceptionHandler _exceptionHandler = new ExceptionHandler();

    /**
     * {@inheritDoc}
     */
    public void init(FilterConfig filterConfig) throws ServletException
    {
        String s;
        
        // The schema packages to generate schema from.
        s = filterConfig.getInitParameter("schemaPackages");
        if (s != null)
        {
            // Splits on commas with optional trailing whitespace, e.g. "a.b, c.d" gives ["a.b",
            // "c.d"]. Without "schemaPackages" the generator stays null and the schema URLs are
            // served only from resources.
            _schemaGenerator =
                new SchemaGenerator(Arrays.asList(s.split(",\\s*")));
        }
        
        // The grammar resource to use instead of generating it.
        _grammarResourceName = filterConfig.getInitParameter("grammarResource");
        
        // The schema resource to use instead of generating it.
        _schemaResourceName = filterConfig.getInitParameter("schemaResource");

        // The log level for uncaught exceptions.
        s = filterConfig.getInitParameter("exceptionLogLevel");
        if (s != null)
        {
            // The value is upper-cased before the enum lookup, so "warn" and "WARN" are
            // equivalent; an unknown name throws IllegalArgumentException and fails init.
            _exceptionHandler.setLogLevel(
                ExceptionHandler.LogLevel.valueOf(s.toUpperCase()));
        }
        
        // The YIV configuration (same format as YIV properties file).
        _yivConfig = new Properties();
        s = filterConfig.getInitParameter("yivConfig");
        if (s != null)
        {
            try
            {
                // Parsed with the platform default charset, in the same key=value syntax as a
                // properties file. With no parameter the configuration is an empty Properties
                // rather than null.
                _yivConfig.load(new ByteArrayInputStream(s.getBytes()));
            }
            catch (IOException e)
            {
                throw new ServletException(e);
            }
        }
        
        try
        {
            // Schema validation takes precedence: when both flags are "true" only the W3C schema
            // is loaded. The resource name here is the raw "schemaResource" init parameter,
            // without the "schema.xsd" default that sendSchema applies.
            if ("true".equals(
                filterConfig.getInitParameter("validateWithSchema")))
            {
                _validatingSchema =
                    SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(
                        new StreamSource(
                            Thread.currentThread().getContextClassLoader().getResourceAsStream(_schemaResourceName)));
            }
            else if ("true".equals(
                filterConfig.getInitParameter("validateWithGrammar")))
            {
                try
                {
                    // The RELAX NG grammar also uses the raw "grammarResource" parameter, without
                    // the "schema.rng" default used when serving it.
                    _validatingSchema =
                        new RelaxSchemaFactory().newSchema(
                            new StreamSource(
                                Thread.currentThread().getContextClassLoader().getResourceAsStream(_grammarResourceName)));
                }
                catch (VerifierConfigurationException e)
                {
                    throw new ServletException(e);
                }
            }
        }
        catch (SAXException e)
        {
            throw new ServletException(e);
        }
        
        // Need a ValidationEventHandler?  Instantiate the provided one if
        // specified and hold it for later use.
        s = filterConfig.getInitParameter("validationEventHandler");
        if (s != null)
        {
            try
            {
                // The class needs an accessible no-argument constructor; any lookup or
                // construction failure makes init fail with a ServletException.
                _validationEventHandler =
                    (ValidationEventHandler)Class.forName(s).newInstance();
            }
            catch (ClassNotFoundException e)
            {
                throw new ServletException(e);
            }
            catch (InstantiationException e)
            {
                throw new ServletException(e);
            }
            catch (IllegalAccessException e)
            {
                throw new ServletException(e);
            }
        }

        // Initialize YSDL generation parameters.
        initYSDLGenerator(filterConfig);
    }

    /**
     * Initialized YSDL Generation.
     * 
     * @param filterConfig The filter configuration.
     */
    private void initYSDLGenerator(FilterConfig filterConfig)
    {
        // Initialize ysdl Generation.
        _ysdlGenerator = new YSDLGenerator(
            filterConfig.getInitParameter("serviceName"));
        // Unset parameters stay null, and the generator then omits the matching stylesheet
        // parameter.
        _ysdlGenerator.setServiceDefaultLang(
            filterConfig.getInitParameter("serviceDefaultLang"));
        _ysdlGenerator.setServiceIntl(
            filterConfig.getInitParameter("serviceIntl"));
        _ysdlGenerator.setServiceMultiLang("true".equals(
            filterConfig.getInitParameter("serviceMultiLang")));
        _ysdlGenerator.setServiceTestLang(
            filterConfig.getInitParameter("serviceTestLang"));
    }

    /**
     * {@inheritDoc}
     */
    public void doFilter(ServletRequest request, ServletResponse response,
        FilterChain chain) throws IOException, ServletException
    {
        // Start with basic request and response.
        HttpServletRequest httpRequest = (HttpServletRequest)request;
        ResponseWrapper httpResponse = 
            new ResponseWrapper((HttpServletResponse)response);
        // Only the HEAD branch increments this counter, so for other requests it stays 0 and no
        // Content-Length is set after the chain.
        AtomicInteger contentLength = new AtomicInteger(0);
        
        try
        {
            // Set up the validation handler.
            YIV_CONFIG.set(_yivConfig);
            // Set before any branch, so the special URLs and the chain both see this filter's
            // configuration; cleared again in the finally block because container threads are
            // reused.
            VALIDATING_SCHEMA.set(_validatingSchema);
            VALIDATION_EVENT_HANDLER.set(_validationEventHandler);

            // Make note of recognized URLs.
            if ("/schema.rng".equals(httpRequest.getPathInfo()))
            {
                // Send grammar.
                if (sendGrammar(response))
                {
                    // If no grammar resource or generator exists, fall through and let the chain
                    // handle the URL as a normal request.
                    return;
                }
            }
            else if ("/schema.xsd".equals(httpRequest.getPathInfo()))
            {
                // Send schema.
                if (sendSchema(response))
                {
                    return;
                }
            }
            else if ("/application.ysdl".equals(httpRequest.getPathInfo()))
            {
                // YSDL requested.  Generate.
                PathInfoOverrideRequestWrapper requestWrapper =
                    new PathInfoOverrideRequestWrapper(
                        httpRequest, "/application.ysdl", "/application.wadl");
                // The chain sees "/application.wadl" so the downstream service emits its WADL,
                // which is then transformed into YSDL.
                sendYSDL(chain, requestWrapper, httpResponse, true);
                return;
            }
            else if ("OPTIONS".equals(httpRequest.getMethod()))
            {
                // Run the chain, but don't send a response body.
                sendYSDL(chain, httpRequest, httpResponse, false);
                return;
            }
            else if ("HEAD".equals(httpRequest.getMethod()))
            {
                // Modify the request to be a GET request instead of a HEAD
                // request, but only count the bytes of the response body.
                httpRequest = new HttpServletRequestWrapper(httpRequest)
                {
                    public String getMethod()
                    {
                        return "GET";
                    }
                };
                // The HEAD response discards every body byte and only counts it, so the GET
                // handler can run unchanged while the client receives no body.
                httpResponse = new ResponseWrapper(
                    new HttpServletResponseWrapper(
                        (HttpServletResponse)response) {
                        public ServletOutputStream getOutputStream()
                            throws IOException
                        {
                            return new ServletOutputStream() {
                                public void write(int j) throws IOException
                                {
                                    // Called from inside the anonymous stream, so the counter must
                                    // be effectively final; AtomicInteger gives it a mutable
                                    // value.
                                    contentLength.incrementAndGet();
                                }
                            };
                        }
                    });
            }

            // Convert the format and language parameters and the method
            // override header.
            httpRequest = convertYahooParamsAndHeaders(httpRequest);

            // Not a special request.  Treat it as a semantically normal
            // request.
            chain.doFilter(httpRequest, httpResponse);

            // A HEAD with an empty body sends no Content-Length, because the guard only applies a
            // count above zero.
            if (contentLength.get() > 0)
            {
                // Content-Length is the size a GET would have returned, e.g. 1,234 counted bytes
                // give Content-Length: 1234.
                httpResponse.setContentLength(contentLength.get());
            }
        }
        catch (Exception e)
        {
            // Handle the exception as configured.
            _exceptionHandler.handleException(e, httpRequest, httpResponse);

            return;
        }
        finally
        {
            YIV_CONFIG.remove();
            VALIDATING_SCHEMA.remove();
            VALIDATION_EVENT_HANDLER.remove();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void destroy()
    {
    }
    
    /**
     * Converts the format and language query parameters to the desired HTTP
     * headers, and applies the X-HTTP-Method-Override header.
     * 
     * @param request The request to modify.
     * @return The possibly modified request.
     */
    private HttpServletRequest convertYahooParamsAndHeaders(
        HttpServletRequest request)
    {
        HttpServletRequest rtn = request;
        String format = null;
        String language = null;
        String methodOverride = null;
        
        // Get request query parameters.
        String queryString = request.getQueryString();
        if (queryString != null)
        {
            // Parse format parameter.
            Matcher matcher = PAT_FORMAT.matcher(queryString);
            if (matcher.find())
            {
                // A known short name is mapped to its media type, e.g. "json" gives
                // "application/json". When the same parameter appears more than once, only the
                // first match is used.
                format = FORMATS.get(matcher.group(1));
                if (format == null)
                {
                    format = matcher.group(1);
                }
            }

            // Parse language parameter.
            matcher = PAT_LANG.matcher(queryString);
            if (matcher.find())
            {
                language = matcher.group(1);
            }
        }
        
        // Check the method override.
        methodOverride = request.getHeader("X-HTTP-Method-Override");

        // The original request is returned unwrapped when nothing needs overriding.
        if ((format != null) || (language != null) ||
            (methodOverride != null))
        {
            // Something needs adding or replacing.  Wrap it up.
            RequestWrapper wrapper = new RequestWrapper(request);
            rtn = wrapper;
            
            // Add identified headers.
            if (format != null)
            {
                // Replaces the client's Accept header, rather than adding a second value, because
                // of the way RequestWrapper.getHeader works.
                wrapper.addHeader("Accept", format);
            }
            if (language != null)
            {
                wrapper.addHeader("Accept-Language", language);
            }
            if (methodOverride != null)
            {
                // Any header value is accepted as the method, and it is not checked against known
                // HTTP methods.
                wrapper.setMethod(methodOverride);
            }
        }

        return rtn;
    }
    
    /**
     * Sends a generated YSDL document.
     * 
     * @param chain The chain to execute to obtain the WADL to use.
     * @param httpRequest The modified request per WADL URL substitution.
     * @param httpResponse The response.
     * @param sendResponseBody Whether or not to send the response body.
     * 
     * @throws IOException if there is a problem writing to the stream.
     * @throws ServletException if there's a problem in the chain.
     * @throws TransformerException if there's a problem transforming the
     * captured WADL into YSDL.
     */
    private void sendYSDL(FilterChain chain, HttpServletRequest httpRequest,
        HttpServletResponse httpResponse, boolean sendResponseBody) 
        throws IOException, ServletException, 
        TransformerException
    {
        // Send the content type header indicating YSDL.
        httpResponse.setContentType("application/vnd.yahoo.ysdl+xml");

        // Capture the WADL as a byte array in order to send it later.
        CapturingResponseWrapper responseWrapper =
            new CapturingResponseWrapper(httpResponse);
        
        // Execute the chain to get the WADL.
        chain.doFilter(httpRequest, responseWrapper);

        // Send the YSDL as the response.
        if (sendResponseBody)
        {
            ServletOutputStream out = httpResponse.getOutputStream();
            // The whole captured WADL is held in memory before it is transformed.
            _ysdlGenerator.generate(responseWrapper.getResponseBytes(), out);
            out.flush();
            out.close();
        }
    }
    
    /**
     * Sends the RELAX grammar as a response by looking up the grammar resource
     * name given by the init parameter "grammarResource", or if it isn't
     * there, looking up "schema.rng".  If the resource is not present, the
     * grammar is generated; if no schema generator is configured, nothing is
     * sent.  The output stream is closed only when something was sent.
     * 
     * @param response The response to send the document.
     * @return Whether the grammar was sent.
     * @throws IOException if there is a problem sending the response.
     * @throws JAXBException if there is a problem generating the grammar.
     */
    private boolean sendGrammar(ServletResponse response) throws IOException,
        JAXBException
    {
        String resourceName;
        InputStream grammarStream;
        ServletOutputStream out;

        // Lookup resource name, try "schema.rng".
        resourceName = _grammarResourceName;
        // The default applies only when serving the grammar; validation in init has no such
        // default.
        if (resourceName == null)
        {
            resourceName = "schema.rng";
        }
        
        // Send the resource if it exists.
        grammarStream =
            Thread.currentThread().getContextClassLoader().getResourceAsStream(
                resourceName);
        out = response.getOutputStream();
        try
        {
            // A bundled resource takes precedence over a generated grammar.
            if (grammarStream != null)
            {
                IOUtils.copy(grammarStream, out);
                out.flush();
                return true;
            }
            else if (_schemaGenerator != null)
            {
                _schemaGenerator.generateRelaxGrammar(out);
                out.flush();
                return true;
            }
            else
            {
                return false;
            }
        }
        finally
        {
            IOUtils.closeQuietly(grammarStream);
            // Closed only when something was sent, so that the chain can answer otherwise.
            if (grammarStream != null || _schemaGenerator != null)
            {
                out.close();
            }
        }
    }
    
    /**
     * Sends the W3C Schema as a response by looking up the schema resource name
     * given by the init parameter "schemaResource", or if it isn't there,
     * looking up "schema.xsd".  If the resource is not present, the schema is
     * generated; if no schema generator is configured, nothing is sent.  The
     * output stream is closed only when something was sent.
     * 
     * @param response The response to send the document.
     * @return Whether the schema was sent.
     * @throws IOException if there is a problem sending the response.
     * @throws JAXBException if there is a problem generating the schema.
     */
    private boolean sendSchema(ServletResponse response) throws IOException,
        JAXBException
    {
        String resourceName;
        InputStream schemaStream;
        ServletOutputStream out;

        // Lookup resource name, try "schema.xsd".
        resourceName = _schemaResourceName;
        if (resourceName == null)
        {
            resourceName = "schema.xsd";
        }
        
        // Send the resource if it exists.
        schemaStream =
            Thread.currentThread().getContextClassLoader().getResourceAsStream(
                resourceName);
        out = response.getOutputStream();
        try
        {
            // A bundled resource takes precedence over a generated schema.
            if (schemaStream != null)
            {
                IOUtils.copy(schemaStream, out);
                out.flush();
                return true;
            }
            else if (_schemaGenerator != null)
            {
                _schemaGenerator.generateXMLSchema(out);
                out.flush();
                return true;
            }
            else
            {
                return false;
            }
        }
        finally
        {
            IOUtils.closeQuietly(schemaStream);
            // Closed only when something was sent, just like in sendGrammar.
            if (schemaStream != null || _schemaGenerator != null)
            {
                out.close();
            }
        }
    }

    /**
     * Thread-scoped YIV configuration for the current request.
     * 
     * @return The YIV configuration.
     */
    public static Properties getYivConfig()
    {
        // Returns null outside a doFilter call on this thread.
        return YIV_CONFIG.get();
    }

    /**
     * Thread-scoped validating schema for the current request.
     * 
     * @return The validating schema.
     */
    public static Schema getValidatingSchema()
    {
        return VALIDATING_SCHEMA.get();
    }
    
    /**
     * Thread-scoped validation event handler for the current request.
     * 
     * @return The validation event handler.
     */
    public static ValidationEventHandler getValidationEventHandler()
    {
        return VALIDATION_EVENT_HANDLER.get();
    }

    /**
     * A wrapper for {@link HttpServletRequest} that allows for 
     * custom headers to be specified for the request.
     */
    private static class RequestWrapper
        extends HttpServletRequestWrapper
    {
        /**
         * The custom headers.
         */
        private Map<String, String> _customHeaders =
            new HashMap<String, String>();
        /**
         * The replacement method.
         */
        private String _method;
        
        /**
         * Initializes this instance.
         *
         * @param request The HTTP servlet request.
         */
        public RequestWrapper(HttpServletRequest request)
        {
            super(request);
        }
        
        /**
         * Adds the given header to the request. This is not validated against
         * header rules.
         * 
         * @param name The name of the header.
         * @param value The value of the header.
         */
        public void addHeader(String name, String value)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Adding custom request header: " + name + ": " +
                    value);
            }

            // Header names are stored with case kept, so lookups are case-sensitive: "accept" will
            // not find a value added as "Accept".
            _customHeaders.put(name, value);
        }
        
        /**
         * Sets the method of the request, replacing any existing method.
         * 
         * @param method The new method.
         */
        public void setMethod(String method)
        {
            _method = method;
        }

        /**
         * {@inheritDoc}
         * <p>
         * Custom headers, if specified, will override the standard headers
         * of the given name.
         */
        public String getHeader(String name)
        {
            String rtn;
            
            rtn = _customHeaders.get(name);
            return rtn != null ? rtn : super.getHeader(name);
        }

        /**
         * {@inheritDoc}
         * <p>
         * Custom header names are appended to the standard header names.
         */
        public Enumeration getHeaderNames()
        {
            Vector<String> names = new Vector<String>();
            Enumeration stdHeaders = super.getHeaderNames();
            while (stdHeaders.hasMoreElements())
            {
                names.add((String)stdHeaders.nextElement());
            }
            // A name present both as a standard and a custom header is listed twice.
            names.addAll(_customHeaders.keySet());
            return names.elements();
        }

        /**
         * {@inheritDoc}
         * <p>
         * Custom headers, if specified, will override the standard headers
         * of the given name.
         */
        public Enumeration getHeaders(String name)
        {
            String custom = _customHeaders.get(name);
            if (custom != null)
            {
                Vector<String> enumerationGenerator = new Vector<String>();
                enumerationGenerator.add(custom);
                return enumerationGenerator.elements();
            }
            else
            {
                return super.getHeaders(name);
            }
        }

        /**
         * {@inheritDoc}
         * <p>
         * Custom headers, if specified, will override the standard headers
         * of the given name.
         */
        public int getIntHeader(String name)
        {
            String custom = _customHeaders.get(name);
            if (custom != null)
            {
                // A non-numeric custom value throws NumberFormatException instead of the
                // container's usual behavior.
                return Integer.parseInt(custom);
            }
            else
            {
                return super.getIntHeader(name);
            }
        }

        /**
         * {@inheritDoc}
         * <p>
         * Method replace with a custom method, if specified.
         */
        public String getMethod()
        {
            if (_method != null)
            {
                return _method;
            }
            else
            {
                return super.getMethod();
            }
        }
    }
    
    /**
     * A request wrapper which overrides PathInfo and RequestURI to a specific
     * value.
     */
    private static class PathInfoOverrideRequestWrapper
        extends HttpServletRequestWrapper
    {
        /**
         * The text to be replaced.
         */
        private final String _toReplace;
        /**
         * The specified path info.
         */
        private final String _pathInfo;
        
        /**
         * Initializes this instance.
         *
         * @param request The request to delegate to.
         * @param toReplace The text to be replaced.
         * @param replacement The text to replace with.
         */
        public PathInfoOverrideRequestWrapper(HttpServletRequest request,
            String toReplace, String replacement)
        {
            super(request);

            _toReplace = toReplace;
            _pathInfo = replacement;
        }
        
        /**
         * {@inheritDoc}
         */
        public String getPathInfo()
        {
            return _pathInfo;
        }
        
        /**
         * {@inheritDoc}
         */
        public String getRequestURI()
        {
            // Replaces every occurrence in the URI, e.g. "/svc/application.ysdl" becomes
            // "/svc/application.wadl".
            return super.getRequestURI().replace(_toReplace, _pathInfo);
        }
    }

    /**
     * A wrapper which captures the output stream in a byte array.
     */
    private static class CapturingResponseWrapper
        extends HttpServletResponseWrapper
    {
        /**
         * The byte array output stream backing the captured response.
         */
        private final ByteArrayOutputStream _out = new ByteArrayOutputStream();
        
        /**
         * Initializes this instance.
         * 
         * @param response The inner response.
         */
        public CapturingResponseWrapper(HttpServletResponse response)
        {
            super(response);
        }
        
        /**
         * @return The captured response bytes.
         */
        public byte[] getResponseBytes()
        {
            return _out.toByteArray();
        }
        
        /**
         * {@inheritDoc}
         */
        public ServletOutputStream getOutputStream() throws IOException
        {
            // Every call returns a new stream, but all of them write to the same buffer.
            return new ServletOutputStream() {
                public void write(int j) throws IOException
                {
                    _out.write(j);
                }
            };
        }
        
        /**
         * {@inheritDoc}
         */
        public PrintWriter getWriter() throws IOException
        {
            // This writer is not flushed here; anything left in its buffer is missing from
            // getResponseBytes unless the caller flushes or closes it.
            return new PrintWriter(_out);
        }

        /**
         * The captured WADL's own length is not the YSDL's, so it is not passed on.
         */
        public void setContentLength(int len)
        {
        }

        /**
         * The YSDL type set by sendYSDL stays; the WADL's type is not passed on.
         */
        public void setContentType(String type)
        {
        }

        /**
         * Adds the OPTIONS method to Allow responses so that clients
         * know that they can send OPTIONS requests. Content-Type and
         * Content-Length headers of the WADL are not passed on.
         * 
         * {@inheritDoc}
         */
        public void addHeader(String name, String value)
        {
            if ("Content-Type".equalsIgnoreCase(name) || "Content-Length".equalsIgnoreCase(name))
            {
                return;
            }
            // Only addHeader is changed; an Allow header set through setHeader goes through
            // without OPTIONS added.
            if ("Allow".equals(name) && (value.indexOf("OPTIONS") == -1))
            {
                // Appended without a space, e.g. "GET,POST" becomes "GET,POST,OPTIONS".
                value += ",OPTIONS";
            }
            super.addHeader(name, value);
        }
    }
}

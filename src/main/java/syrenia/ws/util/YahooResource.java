package syrenia.ws.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import syrenia.ws.util.representations.RootYahooElement;

@Produces({"application/xml;charset=UTF-8", "application/json;charset=UTF-8", "application/javascript"})
public abstract class YahooResource {
	
	private static final Log LOG = LogFactory.getLog(YahooResource.class);
    private static final String HTTP_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";
    // Request attribute key marking that the conditional check has run, so a second complete() on
    // one request does not re-evaluate it.
    private static final String MODIFIED_CHECK_HAS_ALREADY_RUN = YahooResource.class.getName() + ".modifiedCheckAlreadyRun";
	
    // Packages whose namespace prefixes were already handled; concurrent constructors may both
    // register a package before either adds it.
    private static final Set<String> REGISTERED_PACKAGES = new CopyOnWriteArraySet<String>();
    
	@Context private UriInfo _uriInfo;
	@Context private HttpServletRequest _request;
	@Context private HttpServletResponse _response;
	@Context private Request _jaxRSRequest;
	@Context private HttpHeaders _headers;
	
    public YahooResource() {
    	String pkgName = this.getClass().getPackage().getName();
    	if (!REGISTERED_PACKAGES.contains(pkgName)) {
    		try {
    			// Namespace prefixes come from the package's XmlSchema annotation; a package with
    			// no package-info is logged once and then recorded as done.
    			Class pkgInfo = Class.forName(pkgName + ".package-info");
    			XmlSchema schema = (XmlSchema) pkgInfo.getAnnotation(XmlSchema.class);
    			for (XmlNs ns : schema.xmlns()) {
    				if ((ns.namespaceURI() != null) && (ns.prefix() != null)) {
    					//there is a standard name to register here
    					try {
							// The mapper is found by name, so a missing class or method fails
							// construction rather than compilation.
							Method registerMethod = Class.forName("syrenia.ws.util.jaxb.Jdk15PrefixMapper").getMethod("register", String.class, String.class);
							registerMethod.invoke(null, ns.namespaceURI(), ns.prefix());
						} catch (ClassNotFoundException e) {
							throw new RuntimeException(e);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						} catch (NoSuchMethodException e) {
							throw new RuntimeException(e);
						} catch (InvocationTargetException e) {
							throw new RuntimeException(e);
						}
    				}
    			}
    		} catch (ClassNotFoundException e) {
    			//can ignore
    			LOG.warn(pkgName + ".package-info not found.  Namespace prefixes will be auto-generated.");
    		}
    		REGISTERED_PACKAGES.add(pkgName);
    	}
    }

    /**
     * Completes the a resource internally before it can be output to the 
     * client.
     * @param <ElementType> Type of the element to complete
     * @param element Element to complete
     * @return The completed Element.
     */
    protected <ElementType extends RootYahooElement> ElementType complete(ElementType element) {
    	if (element != null) {
            Set<String> languages = new HashSet<String>();
            if (_headers != null) {
                List<String> acceptLanguageHeaders = _headers.getRequestHeader("Accept-Language");
                if (acceptLanguageHeaders != null) {
                    for (String header : acceptLanguageHeaders) {
                        // Header values are upper-cased and split on commas, with any ";q=" weight
                        // dropped; "en-us;q=0.8, fr" gives EN-US and FR.
                        for (String language : header.toUpperCase().split(",")) {
                            int i = language.indexOf(";");
                            if (i > -1) {
                                language = language.substring(0, i);
                            }
                            languages.add(language.trim());
                        }
                    }
                }
            }
            // With no Accept-Language header every language is accepted.
            if (!languages.isEmpty()) {
                String language = element.getLang().toUpperCase();
                if (!languages.contains(language) && !languages.contains("*")) {
                    // A regional language falls back to its base: EN-GB passes if EN was asked
                    // for; otherwise the request is rejected.
                    int i = language.indexOf("-");
                    if (i > -1) {
                        language = language.substring(0, i);
                        if (!languages.contains(language)) {
                            throw new InvalidLanguageException();
                        }
                    } else {
                        throw new InvalidLanguageException();
                    }
                }
            }
    		String etag = element.getETag();
    		if (etag != null) {
    			if (etag.length() > 0) {
    			    // Bare tags are quoted; "abc" becomes "\"abc\"", while quoted or weak (W/)
    			    // tags are left as given.
    			    if (!(etag.charAt(0) == '"' || etag.charAt(0) == 'W')) {
    			        etag = "\"" + etag + "\"";
    			    }
    			}
    		}
    		Date updated = element.getUpdated();
    		// A null return means the status was already set to the precondition result, such as
    		// 304, and no body should be written.
    		if (_response != null && !hasElementBeenModified(etag, updated)) {
    			//the request is doing CONDITIONAL GET or UPDATE and the server says to just use the version the client has
    			return null;
    		}
    		if (_response != null && updated != null) {
    			// HTTP dates must be in GMT with English day and month names, hence the fixed zone
    			// and Locale.US.
    			SimpleDateFormat dateFormat = new SimpleDateFormat(HTTP_DATE_FORMAT, Locale.US);
    			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    			_response.setHeader("Last-Modified", dateFormat.format(updated));
    		}
    		if (_response != null && etag != null) {
    			_response.setHeader("ETag", etag);
    		}
    		URI uri = element.getUri();
    		if (_uriInfo != null && uri == null) {
    			//TODO is this supposed to be an absolute path or just where it is?
    			uri = _uriInfo.getAbsolutePath();
    			element.setUri(uri);
    		}
    		if (_response != null) {
    			// Assumes the element or the request supplies a URI; a null URI here throws.
    			_response.setHeader("Content-Location", uri.toString());
    			_response.setHeader("Content-Language", element.getLang());
    			// A POST that completes an element answers 201 Created instead of 200.
    			if ("POST".equals(_request.getMethod())) {
        			_response.setStatus(HttpServletResponse.SC_CREATED);
    			}
    		}
    	}
    	
		return element;
    }


    /**
     * Determines if an element has been modified from the supplied etag and date
     * @param etag ETag that the client has used (or generated) from request
     * @param updated Date that the client has used (or generated) from the response
     * @return True if the element should be transmitted as it has changed
     */
    protected boolean hasElementBeenModified(String etag, Date updated) {
    	// Repeat calls on the same request report modified, so only the first element can trigger
    	// a 304 or 412.
    	if (_request.getAttribute(MODIFIED_CHECK_HAS_ALREADY_RUN) != null) {
    		//already ran on this request, doens't need to happen again
    		return true;
    	}
    	_request.setAttribute(MODIFIED_CHECK_HAS_ALREADY_RUN, Boolean.TRUE);
    	Response.ResponseBuilder responseBuilder = null;
    	if (updated != null) {
    		if (etag != null) {
    			// Both date and tag are checked together when both exist; with neither, no
    			// precondition applies and the element is sent.
    			responseBuilder = _jaxRSRequest.evaluatePreconditions(updated, EntityTag.valueOf(etag));
    		} else {
    			responseBuilder = _jaxRSRequest.evaluatePreconditions(updated);
    		}
    	} else if (etag != null) {
    		responseBuilder = _jaxRSRequest.evaluatePreconditions(EntityTag.valueOf(etag));
    	}
    	
    	if (responseBuilder != null) {
    		//matched something, let's use it
    		Response response = responseBuilder.build();
    		// Any status other than 200 from the evaluated builder is copied to the response and
    		// suppresses the body.
    		if (response.getStatus() != HttpServletResponse.SC_OK) {
    			_response.setStatus(response.getStatus());
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Gets {@link UriInfo} for the current thread-context.
     * @return UriInfo for the current thread-context.
     */
    protected UriInfo getUriInfo() {
    	return _uriInfo;
    }
    
    public static class InvalidLanguageException extends RuntimeException {
        private static final long serialVersionUID = 1329728199570281993L;

        public InvalidLanguageException() {
            super("An unrecognizable language or language-locale value was specified in the URI you requested");
        }
    }
    
}

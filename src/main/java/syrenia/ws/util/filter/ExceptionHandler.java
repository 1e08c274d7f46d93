/*
 * Turns an exception raised while serving a request into an error response. The public
 * handleException picks an HTTP status from the exception's type and wraps the response in a
 * ResponseWrapper, which remembers the status. It then passes the root cause's message to the
 * private overload, which marshals an error document into the response. Last, it logs the
 * exception at the configured level, or at a level derived from the final status.
 */
package syrenia.ws.util.filter;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedMap;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import syrenia.ws.util.YahooResource;
import syrenia.ws.util.jaxb.JAXBContextWrapper;
import syrenia.ws.util.representations.YahooError;
import syrenia.ws.util.wssid.IssueException;

public class ExceptionHandler{

    private static final Log LOG = LogFactory.getLog(ExceptionHandler.class);
    
    public static enum LogLevel{ TRACE, DEBUG, INFO, WARN, ERROR, FATAL };
    
    /**
     * Null unless setLogLevel was called; while it is null, the log level follows the final
     * status.
     */
    private LogLevel _logLevel;
    
    public void setLogLevel(LogLevel level){
        _logLevel = level;
    }
    
    public void handleException(Exception e, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        
        ResponseWrapper responseWrapper;
        // Reusing an existing ResponseWrapper keeps any status it already recorded; a fresh
        // wrapper starts at -1, meaning no status yet.
        if (response instanceof ResponseWrapper) {
            responseWrapper = (ResponseWrapper)response;
        } else {
            responseWrapper = new ResponseWrapper(response);
        }
        
        // The first matching case picks the status: an invalid language gives 406, a
        // WebApplicationException copies its response's status and headers, and anything else is
        // searched for an IssueException.
        if (e instanceof YahooResource.InvalidLanguageException) {
            responseWrapper.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
        } else if (e instanceof WebApplicationException){
            WebApplicationException we = (WebApplicationException) e;
            responseWrapper.setStatus(we.getResponse().getStatus());
            MultivaluedMap<String, Object> headers = we.getResponse().getMetadata();
            if (headers != null){
                for(Map.Entry<String, List<Object>> entry : headers.entrySet()){
                    for(Object value : entry.getValue()){
                        // Every value of every header is added as a header of its own, converted
                        // with String.valueOf.
                        response.addHeader(entry.getKey(), String.valueOf(value));
                    }
                }
            }
        } else {
            // getThrowableList holds e followed by its chain of causes, so an IssueException
            // wrapped at any depth yields 401; if none is found, no status is set here.
            List<Throwable> throwableList = ExceptionUtils.getThrowableList(e);
            for (Throwable t : throwableList) {
                if (t instanceof IssueException) {
                    responseWrapper.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                }
            }
        }
        
        // getRootCause is null when e has no cause, so the message then comes from e itself; for A
        // caused by B caused by C, the description is C's message.
        Throwable cause = ExceptionUtils.getRootCause(e);
        String msg = cause == null ? e.getMessage() : cause.getMessage();
        handleException(msg, request, responseWrapper);
        
        // With no configured level, a 404 logs at DEBUG and a 500 or 503 at ERROR; if the response
        // was committed before any status was set, getStatus is still -1, so DEBUG is used.
        LogLevel level = _logLevel;
        if (_logLevel == null){
            if (responseWrapper.getStatus() >= 500){
                level = LogLevel.ERROR;
            } else {
                level = LogLevel.DEBUG;
            }
        }
        
        switch(level){
            case TRACE:
                // Each branch first checks whether the level is enabled, so nothing is logged when
                // that level is off for this class.
                if (LOG.isTraceEnabled()){
                    LOG.trace("Returning exception to client", e);
                }
                break;
            case DEBUG:
                if (LOG.isDebugEnabled()){
                    LOG.debug("Returning exception to client", e);
                }
                break;
            case INFO:
                if (LOG.isInfoEnabled()){
                    LOG.info("Returning exception to client", e);
                }
                break;
            case WARN:
                if (LOG.isWarnEnabled()){
                    LOG.warn("Returning exception to client", e);
                }
                break;
            case ERROR:
                if (LOG.isErrorEnabled()){
                    LOG.error("Returning exception to client", e);
                }
                break;
            case FATAL:
                if (LOG.isFatalEnabled()){
                    LOG.fatal("Returning exception to client", e);
                }
        }
        
    }
    
    /**
     * Writes the error body through JAXBContextWrapper, passing the request along; it relies on
     * the public overload having already chosen a status on the wrapper.
     */
    private void handleException(String errorMsg, HttpServletRequest request, ResponseWrapper response) throws IOException, ServletException {
        
        // A committed response can no longer take a status or a body, so the error is only logged.
        if (!response.isCommitted()){
            try {
                YahooError error = new YahooError();
                try {
                    error.setUri(new URI("http://www.vendor.example"));
                } catch (URISyntaxException e1) {
                    // The URI is a constant, so a syntax failure is rethrown unchecked rather than
                    // declared.
                    throw new RuntimeException(e1);
                }
    
                error.setDescription(errorMsg);
    
                // -1 means no case above set a status, so an exception that matched no case
                // becomes a 500.
                if(response.getStatus() == -1){
                    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
                new JAXBContextWrapper(null, YahooError.class).marshal(error, request, response);
    
            } catch (JAXBException e) {
                // Marshalling failures surface as ServletException, which this method declares
                // alongside IOException.
                throw new ServletException(e);
            }
        } else {
            LOG.error("Tried to handle exception after response was committed: " + errorMsg);
        }
    }

}

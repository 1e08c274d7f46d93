/*
 * Filter that lets a request through only when the subclass's issuer accepts its WSSID. On
 * rejection the chain is not continued; instead the response becomes status 403, carrying a
 * freshly issued WSSID and a message telling the client to use it.
 */
package syrenia.ws.util.wssid;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

abstract class WSSIDValidatingFilter
    implements Filter
{
    /**
     * Name given to both validate and issue; it defaults to wssid and is overridden by the
     * defaultName init parameter.
     */
    private String _defaultName = "wssid";
    private ResponseGenerator _responseGenerator = new ResponseGenerator();
    
    public void init(FilterConfig filterConfig)
        throws ServletException
    {
        String defaultName = filterConfig.getInitParameter("defaultName");
        
        if (defaultName != null)
        {
            _defaultName = defaultName;
        }
    }

    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
        throws IOException, ServletException
    {
        // These casts mean the filter handles only HTTP requests; any other request fails with a
        // ClassCastException.
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;
        
        try
        {
            // Attempt to validate WSSID in request.  If it doesn't validate, attempt to generate a new one.
            getIssuer().validate(request, _defaultName);
            chain.doFilter(request, response);
        }
        catch (InvalidWSSIDException e)
        {
            // Serve up warning + new WSSID
            try
            {
                _responseGenerator.generate(getIssuer().issue(request, _defaultName),
                                            "Your service session has expired.  Please use this new session id.",
                                            HttpServletResponse.SC_FORBIDDEN, request, response);
            }
            catch (IssueException e2)
            {
                // If no new WSSID can be issued either, the request fails with a ServletException
                // instead of a 403 body.
                throw new ServletException(e2);
            }
        }
    }
    
    public void destroy()
    {
    }

    protected abstract WSSIDIssuer getIssuer();
}

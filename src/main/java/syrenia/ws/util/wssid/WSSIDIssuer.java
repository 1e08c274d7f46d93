/*
 * Base class for WSSID schemes. validate(request, name) finds the single WSSID sent with a request
 * and passes it to the subclass check, while issue creates a new WSSID. getCookieValue is the
 * shared helper that subclasses use to read a named cookie.
 */
package syrenia.ws.util.wssid;

import java.io.Serializable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

abstract class WSSIDIssuer
    implements Serializable
{
    public void validate(HttpServletRequest request, String name)
        throws InvalidWSSIDException
    {
        String value = null;
        String headerValue = request.getHeader("X-YahooWSSID-Authorization");
        String paramValue = request.getParameter("wssid");
        
        
        // Exactly one source is accepted: a header together with a wssid parameter is rejected as
        // ambiguous, and neither is rejected as missing.
        if (headerValue != null)
        {
            if (paramValue != null)
                throw new InvalidWSSIDException("Only one WSSID should be included in request");
            value = headerValue;
        }
        else if (paramValue != null)
            value = paramValue;
        
        if (value == null)
            throw new InvalidWSSIDException("No WSSID found in request");
        
        validate(request, name, value);
    }
    
    protected abstract void validate(HttpServletRequest request, String name, String value)
        throws InvalidWSSIDException;
    
    public abstract WSSID issue(HttpServletRequest request, String name)
        throws IssueException;

    protected String getCookieValue(HttpServletRequest request, String name)
    {
        Cookie[] cookies = request.getCookies();
        if (cookies != null)
        {
            for (Cookie cookie : cookies)
            {
                // The first cookie whose name matches is returned; the result is null when there
                // are no cookies or no match. name must not be null.
                if (name.equals(cookie.getName()))
                    return cookie.getValue();
            }
        }
              
        return null;
    }
}

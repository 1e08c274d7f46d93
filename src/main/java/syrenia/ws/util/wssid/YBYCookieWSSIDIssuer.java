/*
 * Issues and checks WSSIDs tied to the YBY cookie. A WSSID is the signature that
 * ycr.signMD5Compute produces for the cookie's value under the configured key name, and validation
 * asks ycr.signMD5Validate to confirm the pair. The name argument is ignored, and issued WSSIDs
 * get no expiry.
 */
package syrenia.ws.util.wssid;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

import syrenia.security.ysecure.YCR;
import syrenia.security.ysecure.YCRException;

public class YBYCookieWSSIDIssuer
    extends WSSIDIssuer
{
    private static final String COOKIE_NAME = "YBY";
    
    private static final YCR ycr;
    
    /**
     * The shared ycr is created once, by class name, when the class loads; a YCRException is
     * turned into a RuntimeException, so the class fails to initialise.
     */
    static
    {
        try
        {
            ycr = YCR.createYCR("syrenia.security.ysecure.internal.jni.NativeYCR");
        }
        catch (YCRException e)
        {
            throw new RuntimeException(e);
        }
    }
    
    protected String _keyName;
    
    public YBYCookieWSSIDIssuer(String keyName)
    {
        _keyName = keyName;
    }

    public WSSID issue(HttpServletRequest request, String name)
        throws IssueException
    {
        try
        {
            String ybyCookie = getCookieValue(request, COOKIE_NAME);
            
            if (ybyCookie == null)
                throw new IssueException(COOKIE_NAME + " cookie not present");
            
            // Generate a new WSSID, currently just the sig
            return new WSSID(ycr.signMD5Compute(ybyCookie, _keyName));
        }
        catch (YCRException e)
        {
            throw new IssueException(e);
        }        
    }

    protected void validate(HttpServletRequest request, String name, String value)
        throws InvalidWSSIDException
    {
        String cookieValue = getCookieValue(request, COOKIE_NAME);
        
        // A blank cookie, WSSID or key name is rejected before any signature check, which also
        // covers a missing keyName init parameter.
        if (StringUtils.isBlank(cookieValue) || StringUtils.isBlank(value) || StringUtils.isBlank(_keyName))
            throw new InvalidWSSIDException();
        
        try
        {
            // Failure is signalled by a YCRException, which is rethrown as an
            // InvalidWSSIDException.
            ycr.signMD5Validate(cookieValue, _keyName, value);
        }
        catch (YCRException e)
        {
            throw new InvalidWSSIDException(e);
        }
    }
}

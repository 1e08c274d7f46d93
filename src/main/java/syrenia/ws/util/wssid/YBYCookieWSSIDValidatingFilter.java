/*
 * Validating filter backed by a YBYCookieWSSIDIssuer keyed by the keyName init parameter, created
 * in init after the base class has read defaultName.
 */
package syrenia.ws.util.wssid;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

public class YBYCookieWSSIDValidatingFilter
    extends WSSIDValidatingFilter
{
    private YBYCookieWSSIDIssuer _issuer;
    
    @Override
    public void init(FilterConfig filterConfig)
            throws ServletException
    {
        super.init(filterConfig);
        
        _issuer = new YBYCookieWSSIDIssuer(filterConfig.getInitParameter("keyName"));
    }
    
    @Override
    protected WSSIDIssuer getIssuer()
    {
        return _issuer;
    }
}

/*
 * Issuing servlet that uses a YBYCookieWSSIDIssuer whose key name comes from the keyName init
 * parameter. The issuer is built in init after super.init, so getIssuer returns null before init
 * runs.
 */
package syrenia.ws.util.wssid;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class YBYCookieWSSIDIssuingServlet
    extends WSSIDIssuingServlet
{
    private static final long serialVersionUID = 1L;
    
    private YBYCookieWSSIDIssuer _issuer;
    
    @Override
    public void init(ServletConfig config)
        throws ServletException
    {
        super.init(config);
        
        _issuer = new YBYCookieWSSIDIssuer(config.getInitParameter("keyName"));
    }
    
    @Override
    protected WSSIDIssuer getIssuer()
    {
        return _issuer;
    }
}

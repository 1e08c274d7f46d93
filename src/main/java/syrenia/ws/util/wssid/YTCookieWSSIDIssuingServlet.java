/*
 * Issuing servlet whose issuer needs no configuration, so it is created with the instance rather
 * than in init.
 */
package syrenia.ws.util.wssid;

public class YTCookieWSSIDIssuingServlet
    extends WSSIDIssuingServlet
{
    private static final long serialVersionUID = 1L;
    
    private YTCookieWSSIDIssuer _issuer = new YTCookieWSSIDIssuer();
    
    @Override
    protected YTCookieWSSIDIssuer getIssuer()
    {
        return _issuer;
    }
}

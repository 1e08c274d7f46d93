/*
 * Validating filter backed by a YTCookieWSSIDIssuer that is created with the instance.
 */
package syrenia.ws.util.wssid;

public class YTCookieWSSIDValidatingFilter
    extends WSSIDValidatingFilter
{
    private YTCookieWSSIDIssuer _issuer = new YTCookieWSSIDIssuer();
    
    @Override
    protected WSSIDIssuer getIssuer()
    {
        return _issuer;
    }
}

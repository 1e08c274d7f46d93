/*
 * Issues and checks WSSIDs as crumbs of the YTCookie parsed from the request's raw Cookie header,
 * keyed by the name argument. A WSSID therefore passes only when validate is given the same name
 * that was used to issue it.
 */
package syrenia.ws.util.wssid;

import javax.servlet.http.HttpServletRequest;

import syrenia.security.yck.CookieJar;
import syrenia.security.yck.YCKException;
import syrenia.security.yck.YTCookie;

public class YTCookieWSSIDIssuer
    extends WSSIDIssuer
{
    @Override
    public WSSID issue(HttpServletRequest request, String name)
        throws IssueException
    {
        try
        {
            YTCookie cookie = new CookieJar(request.getHeader("Cookie")).createTCookie();
            WSSID rtn = new WSSID(cookie.issueCrumb(name));
            // The WSSID expires with the cookie, and NewWSSID reports that expiry as EXP.
            rtn.setExpires(cookie.getTimeExpires());
            
            return rtn;
        }
        catch (YCKException e)
        {
            throw new IssueException(e);
        }
    }

    @Override
    protected void validate(HttpServletRequest request, String name, String value)
        throws InvalidWSSIDException
    {
        try
        {
            // Both a false check and a YCKException end as an InvalidWSSIDException.
            if (!new CookieJar(request.getHeader("Cookie")).createTCookie().checkCrumb(name, value))
                throw new InvalidWSSIDException();
        }
        catch (YCKException e)
        {
            throw new InvalidWSSIDException(e);
        }
    }
}

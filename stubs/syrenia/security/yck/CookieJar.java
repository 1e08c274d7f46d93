/*
 * Stand-in for the sign-in cookie library's cookie jar, which no registry serves; it checks no
 * signature. Only the members this project calls.
 */
package syrenia.security.yck;

import java.util.Date;

/**
 * Holds the cookies of one Cookie request header.
 */
public class CookieJar
{
    private final String _header;

    public CookieJar(String cookieHeader)
    {
        _header = cookieHeader;
    }

    /**
     * The T cookie's value holds "&amp;"-separated key=value fields; "exp" is its expiry in
     * seconds since the epoch. A missing or expired T cookie is refused.
     */
    public YTCookie createTCookie()
        throws YCKException
    {
        String value = null;
        if (_header != null)
        {
            for (String cookie : _header.split(";"))
            {
                cookie = cookie.trim();
                if (cookie.startsWith("T="))
                {
                    value = cookie.substring(2);
                }
            }
        }
        if (value == null)
        {
            throw new YCKException("No T cookie");
        }
        Date expires = null;
        for (String field : value.split("&"))
        {
            if (field.startsWith("exp="))
            {
                try
                {
                    expires = new Date(Long.parseLong(field.substring(4)) * 1000L);
                }
                catch (NumberFormatException e)
                {
                    throw new YCKException("Malformed T cookie expiry");
                }
            }
        }
        if (expires == null || expires.before(new Date()))
        {
            throw new YCKException("T cookie expired or without expiry");
        }
        return new YTCookie(value, expires);
    }
}

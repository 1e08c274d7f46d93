/*
 * Stand-in for the sign-in cookie library's T cookie, which no registry serves. A crumb is the MD5
 * digest of the cookie's value and the crumb's name.
 */
package syrenia.security.yck;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class YTCookie
{
    private final String _value;
    private final Date _expires;

    YTCookie(String value, Date expires)
    {
        _value = value;
        _expires = expires;
    }

    public String issueCrumb(String name)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                (_value + "\n" + name).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public boolean checkCrumb(String name, String crumb)
    {
        return issueCrumb(name).equals(crumb);
    }

    public Date getTimeExpires()
    {
        return _expires;
    }
}

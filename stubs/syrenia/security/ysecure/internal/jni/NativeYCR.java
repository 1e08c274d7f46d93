/*
 * Stand-in for the security library's native YCR implementation, which no registry serves: plain
 * Java HMAC-MD5. A key's secret is the system property "ycr.key.<keyName>" on the running machine;
 * an unknown key is refused.
 */
package syrenia.security.ysecure.internal.jni;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import syrenia.security.ysecure.YCR;
import syrenia.security.ysecure.YCRException;

public class NativeYCR
    extends YCR
{
    public String signMD5Compute(String data, String keyName)
        throws YCRException
    {
        String secret = keyName == null ? null : System.getProperty("ycr.key." + keyName);
        if (secret == null || secret.isEmpty())
        {
            throw new YCRException("Unknown key: " + keyName);
        }
        try
        {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            return String.format("%032x", new BigInteger(1, mac.doFinal(data.getBytes(StandardCharsets.UTF_8))));
        }
        catch (GeneralSecurityException e)
        {
            throw new YCRException(e.toString());
        }
    }

    public void signMD5Validate(String data, String keyName, String signature)
        throws YCRException
    {
        byte[] expected = signMD5Compute(data, keyName).getBytes(StandardCharsets.UTF_8);
        if (!MessageDigest.isEqual(expected, signature.getBytes(StandardCharsets.UTF_8)))
        {
            throw new YCRException("Signature mismatch");
        }
    }
}

/*
 * Stand-in for the security library's YCR signing API, which no registry serves: only the members
 * this project calls.
 */
package syrenia.security.ysecure;

public abstract class YCR
{
    /**
     * Creates the named implementation.
     */
    public static YCR createYCR(String className)
        throws YCRException
    {
        try
        {
            return (YCR)Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            throw new YCRException("Cannot create " + className + ": " + e);
        }
    }

    /**
     * Signs the data with the named key.
     */
    public abstract String signMD5Compute(String data, String keyName)
        throws YCRException;

    /**
     * Throws YCRException unless the signature is the data's signature under the named key.
     */
    public abstract void signMD5Validate(String data, String keyName, String signature)
        throws YCRException;
}

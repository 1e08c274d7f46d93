/*
 * Stand-in for the security library's YCR exception, which no registry serves.
 */
package syrenia.security.ysecure;

public class YCRException
    extends Exception
{
    private static final long serialVersionUID = 1L;

    public YCRException(String msg)
    {
        super(msg);
    }
}

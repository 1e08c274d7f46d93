/*
 * Stand-in for the sign-in cookie library's exception, which no registry serves.
 */
package syrenia.security.yck;

public class YCKException
    extends Exception
{
    private static final long serialVersionUID = 1L;

    public YCKException(String msg)
    {
        super(msg);
    }
}

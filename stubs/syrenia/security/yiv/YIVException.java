/*
 * Stand-in for the input validation library's exception, which no registry serves.
 */
package syrenia.security.yiv;

public class YIVException
    extends Exception
{
    private static final long serialVersionUID = 1L;

    public YIVException(String msg)
    {
        super(msg);
    }
}

/*
 * Checked exception for a failure to issue a new WSSID; it either wraps a library exception or
 * carries a message.
 */
package syrenia.ws.util.wssid;

public class IssueException
    extends Exception
{
    private static final long serialVersionUID = 1L;

    public IssueException(Throwable cause)
    {
        super(cause);
    }
    
    public IssueException(String msg)
    {
        super(msg);
    }
}

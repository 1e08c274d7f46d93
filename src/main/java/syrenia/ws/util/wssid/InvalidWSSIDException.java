/*
 * Checked exception thrown when a request's WSSID is missing, duplicated or fails the issuer's
 * check; WSSIDValidatingFilter responds by issuing a new one.
 */
package syrenia.ws.util.wssid;

public class InvalidWSSIDException
    extends Exception
{
    private static final long serialVersionUID = -821781650856971320L;
    
    public InvalidWSSIDException()
    {
        super();
    }
    
    public InvalidWSSIDException(Throwable cause)
    {
        super(cause);
    }

    public InvalidWSSIDException(String msg)
    {
        super(msg);
    }

}

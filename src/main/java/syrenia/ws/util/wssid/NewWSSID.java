/*
 * JAXB response body that pairs a WSSID with an optional message. It marshals as a NewWSSID
 * element holding Msg, WSSID and EXP children, in that order, in the API namespace. EXP is not
 * stored here; it is read from and written to the wrapped WSSID's expiry.
 */
package syrenia.ws.util.wssid;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import syrenia.ws.util.representations.DateAdapter;

@XmlRootElement(name="NewWSSID",namespace="urn:yahoo:api")
@XmlType(propOrder={"message","WSSID","EXP"})
class NewWSSID
{
    private String _message;
    private WSSID _wssid;
    
    public NewWSSID(WSSID wssid, String message)
    {
        _wssid = wssid;
        _message = message;
    }
    
    // Private no-argument constructor for JAXB. It leaves _wssid null, so setEXP fails until a
    // WSSID has been set.
    private NewWSSID()
    {
    }
    
    private void setMessage(String message)
    {
        _message = message;
    }
        
    @XmlElement(name="Msg",namespace="urn:yahoo:api")
    public String getMessage()
    {
        return _message;
    }

    private void setWSSID(WSSID wssid)
    {
        _wssid = wssid;
    }
    
    @XmlElement(namespace="urn:yahoo:api")
    public WSSID getWSSID()
    {
        return _wssid;
    }

    @XmlElement(namespace="urn:yahoo:api")
    @XmlJavaTypeAdapter(type=Date.class,value=DateAdapter.class)
    public Date getEXP()
    {
        return _wssid.getExpires();
    }
    
    private void setEXP(Date exp)
    {
        _wssid.setExpires(exp);
    }
}

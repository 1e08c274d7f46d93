/*
 * Holds a WSSID string and its optional expiry. JAXB writes the string as the element's text,
 * while the expiry is kept out of the element and reported by NewWSSID as EXP instead.
 */
package syrenia.ws.util.wssid;

import java.util.Date;

import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

class WSSID
{
    private String _value;
    private Date _expires;
    
    public WSSID(String value)
    {
        _value = value;
    }
    
    private WSSID()
    {
    }
    
    @XmlValue
    public String getValue()
    {
        return _value;
    }

    private void setValue(String value)
    {
        _value = value;
    }

    @XmlTransient
    public Date getExpires()
    {
        return _expires;
    }
    
    public void setExpires(Date expires)
    {
        _expires = expires;
    }
}

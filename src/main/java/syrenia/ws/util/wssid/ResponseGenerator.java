/*
 * Writes a NewWSSID body with the given HTTP status, using a JAXBContextWrapper built for NewWSSID
 * and WSSID.
 */
package syrenia.ws.util.wssid;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import syrenia.ws.util.jaxb.JAXBContextWrapper;

class ResponseGenerator
{    
    public void generate(WSSID wssid, String msg, int status, HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        try
        {
            // The status is set before marshalling because writing the body can commit the
            // response; a JAXBException is rethrown as a ServletException.
            response.setStatus(status);
            new JAXBContextWrapper(null,NewWSSID.class,WSSID.class).marshal(new NewWSSID(wssid,msg), request, response);
        }
        catch (JAXBException e)
        {
            throw new ServletException(e);
        }
    }
}

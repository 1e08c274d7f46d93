/*
 * Servlet that hands out a new WSSID on GET. It asks the subclass's issuer for one under the
 * configured name and returns it with status 200, or answers 401 when issuing fails.
 */
package syrenia.ws.util.wssid;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

abstract class WSSIDIssuingServlet
    extends HttpServlet
{
    private static final Log LOG = LogFactory.getLog(WSSIDIssuingServlet.class);
    
    /**
     * Name passed to the issuer; it defaults to wssid and is replaced by the defaultName init
     * parameter when that is set.
     */
    private String _defaultName = "wssid";
    private ResponseGenerator _responseGenerator = new ResponseGenerator();
    
    @Override
    public void init(ServletConfig config)
        throws ServletException
    {
        super.init(config);
        
        String defaultName = config.getInitParameter("defaultName");
        
        if (defaultName != null)
        {
            _defaultName = defaultName;
        }
    }
    
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        try
        {
            // Serve up success message + WSSID
            _responseGenerator.generate(getIssuer().issue(req, _defaultName), null, HttpServletResponse.SC_OK, req ,resp);
        }
        catch (IssueException e)
        {
            // The failure reason is logged only at debug level, so the client sees a bare 401.
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("Couldn't issue new WSSID", e);
            }
        }
    }

    /**
     * Must return a usable issuer once init has run, because doGet calls it on every request.
     */
    protected abstract WSSIDIssuer getIssuer();
}

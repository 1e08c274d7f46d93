/*
 * Gives the filter tests exceptions and an OPTIONS answer that come from outside Jersey. GET maps
 * /teapot to a 418 WebApplicationException with an X-Reason header, /issue to an IssueException
 * two causes deep, and every other path to IllegalStateException. OPTIONS adds an Allow header of
 * GET and writes a body.
 */
package syrenia.ws.util.sample;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import syrenia.ws.util.wssid.IssueException;

/** Plain servlet behind WebServiceFilter: throws what its path names, answers OPTIONS with addHeader. */
public class ChainServlet extends HttpServlet {
  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
    String what = req.getPathInfo();
    if ("/teapot".equals(what)) {
      throw new WebApplicationException(Response.status(418).header("X-Reason", "tea").build());
    } else if ("/issue".equals(what)) {
      // The IssueException sits inside a RuntimeException inside the ServletException, so it is
      // found only by following the cause chain.
      throw new ServletException(new RuntimeException(new IssueException("no cookie")));
    }
    // Every other path ends here, including /other and a request with no path info.
    throw new IllegalStateException("broken");
  }

  @Override
  protected void doOptions(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    resp.addHeader("Allow", "GET");
    resp.getOutputStream().print("ignored");
  }
}

/*
 * Starts a Jetty context that issues WSSID values from a T or YBY cookie and guards the same
 * Jersey servlet under /yt and /yby with filters that check them. Each test first gets a WSSID
 * from an issuing servlet and pulls it out of the reply body. It then calls a guarded item with
 * that value in a header or a query parameter, and with no value, both values, or an altered
 * value. The last test checks which response type the issuing servlet picks for a given Accept
 * header.
 */
package syrenia.ws.util.wssid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.BeforeClass;
import org.junit.Test;

import syrenia.ws.util.sample.Item;
import syrenia.ws.util.sample.ItemResource;
import syrenia.ws.util.sample.WebServiceHarness;

public class WSSIDTest extends WebServiceHarness {
  /**
   * The expiry is in epoch seconds, one hour after class load; the cookie jar refuses a T cookie
   * whose exp is missing or already past.
   */
  private static final String T_COOKIE =
      "Cookie: T=z=alice&exp=" + (System.currentTimeMillis() / 1000 + 3600);
  private static final String YBY_COOKIE = "Cookie: YBY=id%3D42";

  @BeforeClass
  public static void startService() throws Exception {
    // Must be set before any request, since the signer looks up the secret for key name "test"
    // under this property.
    System.setProperty("ycr.key.test", "test-secret");
    ServletContextHandler context = new ServletContextHandler();
    context.addServlet(YTCookieWSSIDIssuingServlet.class, "/wssid/yt");
    ServletHolder yby = context.addServlet(YBYCookieWSSIDIssuingServlet.class, "/wssid/yby");
    yby.setInitParameter("keyName", "test");
    context.addFilter(YTCookieWSSIDValidatingFilter.class, "/yt/*", EnumSet.of(DispatcherType.REQUEST));
    FilterHolder ybyFilter = context.addFilter(YBYCookieWSSIDValidatingFilter.class, "/yby/*",
        EnumSet.of(DispatcherType.REQUEST));
    ybyFilter.setInitParameter("keyName", "test");
    // One servlet is mounted under both paths, so the two cookie schemes differ only in the filter
    // in front of it.
    ServletHolder jersey = jersey("jersey");
    context.addServlet(jersey, "/yt/*");
    context.addServlet(jersey, "/yby/*");
    start(context);
    // Seeds the item that every guarded call asks for.
    ItemResource.ITEMS.put("pen", Item.create("pen"));
  }

  private static String wssid(Reply reply) {
    // The non-greedy group takes the first WSSID element only.
    Matcher m = Pattern.compile("<WSSID>(.+?)</WSSID>").matcher(reply.body);
    assertTrue(reply.body, m.find());
    return m.group(1);
  }

  @Test
  public void tCookieWssid() throws Exception {
    Reply issued = call("GET", "/wssid/yt", null, T_COOKIE);
    assertEquals(200, issued.status);
    // EXP must be a UTC timestamp to the second, e.g. 2030-01-02T03:04:05Z.
    assertTrue(issued.body, issued.body.matches(".*<EXP>\\d{4}-\\d\\d-\\d\\dT[\\d:]{8}Z</EXP>.*"));
    String wssid = wssid(issued);
    Reply json = call("GET", "/wssid/yt", null, T_COOKIE, "Accept: application/json");
    // A second request with the same cookie must yield the same WSSID, now in JSON.
    assertTrue(json.body, json.body.contains("\"WSSID\":\"" + wssid + "\""));
    // Without a cookie nothing is issued.
    assertEquals(401, call("GET", "/wssid/yt", null).status);

    String header = "X-YahooWSSID-Authorization: " + wssid;
    assertEquals(200, call("GET", "/yt/items/pen", null, T_COOKIE, header).status);
    assertEquals(200, call("GET", "/yt/items/pen?wssid=" + wssid, null, T_COOKIE).status);
    Reply refused = call("GET", "/yt/items/pen", null, T_COOKIE);
    // A refused call still reports a message and the cookie's current WSSID.
    assertEquals(403, refused.status);
    assertTrue(refused.body, refused.body.contains("<Msg>"));
    assertEquals(wssid, wssid(refused));
    // Sending the value as a header and as a parameter at once is refused, even though both copies
    // match.
    assertEquals(403, call("GET", "/yt/items/pen?wssid=" + wssid, null, T_COOKIE, header).status);
    // Prefixing "0" changes the value, so it no longer matches.
    assertEquals(403, call("GET", "/yt/items/pen?wssid=0" + wssid, null, T_COOKIE).status);
  }

  @Test
  public void ybyCookieWssid() throws Exception {
    Reply issued = call("GET", "/wssid/yby", null, YBY_COOKIE);
    assertEquals(200, issued.status);
    String wssid = wssid(issued);
    assertEquals(401, call("GET", "/wssid/yby", null).status);
    assertEquals(200, call("GET", "/yby/items/pen?wssid=" + wssid, null, YBY_COOKIE).status);
    Reply refused = call("GET", "/yby/items/pen?wssid=0" + wssid, null, YBY_COOKIE);
    assertEquals(403, refused.status);
    assertEquals(wssid, wssid(refused));
  }

  @Test
  public void responseFormatFollowsAccept() throws Exception {
    // Wildcard, empty and malformed Accept values fall back to XML; in a weighted list, JSON at
    // the default q=1 beats text/plain at q=0.5.
    String[][] cases = {{"*/*", "application/xml"}, {"", "application/xml"},
        {"no/type/here;;", "application/xml"}, {"text/plain;q=0.5, application/json", "application/json"}};
    for (String[] c : cases) {
      String type = call("GET", "/wssid/yt", null, T_COOKIE, "Accept: " + c[0]).header("Content-Type");
      // startsWith allows parameters such as a charset after the media type.
      assertTrue(c[0] + " gave " + type, type.startsWith(c[1]));
    }
  }
}

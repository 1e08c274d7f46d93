/*
 * Registers Jersey's natural JSON notation under the name natural, then runs a Jersey servlet with
 * that same name and no filter in front. The collection answer is expected to give count, start
 * and total as bare numbers.
 */
package syrenia.ws.util.jaxb;

import static org.junit.Assert.assertTrue;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.jersey.api.json.JSONConfiguration;

import syrenia.ws.util.sample.Item;
import syrenia.ws.util.sample.ItemResource;
import syrenia.ws.util.sample.WebServiceHarness;

/** The only test that marshals ItemList, so its cached context is built for this servlet. */
public class JSONConfigurationRegistryTest extends WebServiceHarness {

  @BeforeClass
  public static void startService() throws Exception {
    JSONConfigurationRegistry.registerConfiguration("natural", JSONConfiguration.natural().build());
    ServletContextHandler context = new ServletContextHandler();
    // The holder's name equals the registered key, and that match is what the test checks the
    // configuration is found by.
    context.addServlet(jersey("natural"), "/*");
    start(context);
    ItemResource.ITEMS.put("cap", Item.create("cap"));
  }

  @Test
  public void configurationUsedForItsServletName() throws Exception {
    Reply reply = call("GET", "/items", null, "Accept: application/json");
    // Natural notation: attributes without "@" and numbers unquoted.
    assertTrue(reply.body, reply.body.matches(".*\"count\":[1-9].*"));
    assertTrue(reply.body, reply.body.contains("\"start\":0"));
    assertTrue(reply.body, reply.body.matches(".*\"total\":[1-9].*"));
  }
}

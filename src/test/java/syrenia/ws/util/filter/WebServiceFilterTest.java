/*
 * Exercises the web service filter with a named multi-language service whose default language is
 * en-US, a validation rule for name and exception logging at warn level, plus a plain servlet
 * under /chain. The tests cover the format query parameter and method override, HEAD and OPTIONS,
 * the YSDL and WADL descriptions, schema URLs when nothing is configured, error answers for
 * exceptions thrown in Jersey and in the plain servlet, and rule checks on XML and JSON bodies. A
 * pen item with a fixed date goes into the shared map after start.
 */
package syrenia.ws.util.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.BeforeClass;
import org.junit.Test;

import syrenia.ws.util.jaxb.JSONNamespaceRegistry;
import syrenia.ws.util.sample.ChainServlet;
import syrenia.ws.util.sample.Item;
import syrenia.ws.util.sample.ItemResource;
import syrenia.ws.util.sample.WebServiceHarness;

public class WebServiceFilterTest extends WebServiceHarness {

  @BeforeClass
  public static void startService() throws Exception {
    // The harness splits at the first '=', so yivConfig receives the value name=[A-Za-z ]+, a rule
    // for the name field.
    ServletContextHandler context = service("serviceName=items", "serviceDefaultLang=en-US",
        "serviceMultiLang=true", "yivConfig=name=[A-Za-z ]+", "exceptionLogLevel=warn");
    context.addServlet(ChainServlet.class, "/chain/*");
    start(context);
    ItemResource.ITEMS.put("pen", Item.create("pen"));
  }

  @Test
  public void answersXmlAndJsonWithDates() throws Exception {
    Reply xml = call("GET", "/items/pen", null, "Accept: application/xml");
    assertEquals(200, xml.status);
    assertTrue(xml.body, xml.body.contains("updated=\"2023-11-14T22:13:20Z\""));
    Reply json = call("GET", "/items/pen?format=json", null);
    assertTrue(json.header("Content-Type").startsWith("application/json"));
    assertTrue(json.body, json.body.contains("\"2023-11-14T22:13:20Z\""));
  }

  @Test
  public void queryParametersAndMethodOverride() throws Exception {
    // format is picked up among other parameters, while xformat and xlang are expected to be
    // ignored and leave the Accept header and the language check in charge.
    String type = call("GET", "/items/pen?a=1&format=json&b=2", null).header("Content-Type");
    assertTrue(type, type.startsWith("application/json"));
    type = call("GET", "/items/pen?xformat=json", null, "Accept: application/xml").header("Content-Type");
    assertTrue(type, type.startsWith("application/xml"));
    assertEquals(406, call("GET", "/items/pen?lang=fr", null).status);
    assertEquals(200, call("GET", "/items/pen?xlang=fr", null).status);
    // No POST method matches /items/{name}, which gives 405, until the override header turns the
    // request into a GET.
    assertEquals(405, call("POST", "/items/pen", "").status);
    assertEquals(200, call("POST", "/items/pen", "", "X-HTTP-Method-Override: GET").status);
  }

  @Test
  public void headAnswersLikeGetWithoutBody() throws Exception {
    Reply get = call("GET", "/items/pen", null);
    Reply head = call("HEAD", "/items/pen", null);
    assertEquals(200, head.status);
    assertEquals("", head.body);
    // HEAD must report the length that the GET body has in UTF-8 bytes while sending no body.
    assertEquals(String.valueOf(get.body.getBytes("UTF-8").length), head.header("Content-Length"));
  }

  @Test
  public void ysdlAndOptionsCarryYsdlType() throws Exception {
    Reply ysdl = call("GET", "/application.ysdl", null);
    assertEquals("application/vnd.yahoo.ysdl+xml", ysdl.header("Content-Type"));
    String length = ysdl.header("Content-Length");
    // Content-Length may be missing, but when it is present it must equal the body's UTF-8 length.
    assertTrue(length == null || Integer.parseInt(length) == ysdl.body.getBytes("UTF-8").length);
    assertTrue(ysdl.body, ysdl.body.contains(
        "<service name=\"items\" multiLang=\"true\" defaultLang=\"en-US\">"));
    assertTrue(ysdl.body, ysdl.body.matches("(?s).*<resource path=\"http://[^\"]*/items/\\{name\\}\">\\s*"
        + "<method name=\"GET\"/>.*"));
    Reply options = call("OPTIONS", "/items", null);
    assertEquals("application/vnd.yahoo.ysdl+xml", options.header("Content-Type"));
    assertEquals("", options.body);
    assertTrue(options.header("Allow"), options.header("Allow").contains("OPTIONS"));
    // The plain servlet sets Allow to GET, and the filter is expected to add OPTIONS to it.
    assertEquals("GET,OPTIONS", call("OPTIONS", "/chain/x", null).header("Allow"));
  }

  @Test
  public void wadlCarriesResourceAndApplicationDocs() throws Exception {
    Reply wadl = call("GET", "/application.wadl", null);
    assertTrue(wadl.body, wadl.body.contains("Serves test items."));
    assertTrue(wadl.body, wadl.body.contains("One test item."));
  }

  @Test
  public void schemaUrlsWithNothingToSendFallThrough() throws Exception {
    // With neither schemaPackages nor a bundled schema set, these paths are expected to answer 404
    // rather than an empty schema.
    assertEquals(404, call("GET", "/schema.rng", null).status);
    assertEquals(404, call("GET", "/schema.xsd", null).status);
  }

  @Test
  public void uncaughtExceptionsBecomeErrorBodies() throws Exception {
    Reply language = call("GET", "/items/pen", null, "Accept-Language: fr");
    assertEquals(406, language.status);
    assertTrue(language.body, language.body.contains("<yahoo:error"));
    // From the plain servlet, a WebApplicationException must keep its 418 status and header, the
    // nested IssueException must give 401, and any other exception must give 500 with a JSON error
    // body when JSON is accepted.
    Reply teapot = call("GET", "/chain/teapot", null);
    assertEquals(418, teapot.status);
    assertEquals("tea", teapot.header("X-Reason"));
    assertEquals(401, call("GET", "/chain/issue", null).status);
    Reply other = call("GET", "/chain/other", null, "Accept: application/json");
    assertEquals(500, other.status);
    assertTrue(other.body, other.body.startsWith("{\"error\":")
        && other.body.contains("\"description\":\"broken\""));
  }

  @Test
  public void refusesTextAgainstYivRule() throws Exception {
    // The semicolon falls outside [A-Za-z ]+, so the name rule refuses the body and the reason
    // appears in it.
    Reply bad = call("POST", "/items", "<item xmlns='urn:test'><name>cup;1</name></item>",
        "Content-Type: application/xml");
    assertEquals(400, bad.status);
    assertTrue(bad.body, bad.body.contains("does not match"));
  }

  @Test
  public void jsonBodiesReadWithRegisteredNames() throws Exception {
    // Binds the bare JSON key name to urn:test so it reads as the item's name element; the
    // registration is a static call made during this test.
    JSONNamespaceRegistry.registerLocalName("name", "urn:test");
    Reply ok = call("POST", "/items?format=json", "{\"name\":\"mug\"}", "Content-Type: application/json");
    assertEquals(201, ok.status);
    assertTrue(ok.body, ok.body.contains("\"name\":\"mug\""));
    assertEquals(400, call("POST", "/items", "{\"name\":\"mug;1\"}", "Content-Type: application/json").status);
  }
}

package syrenia.ws.util.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import syrenia.ws.util.sample.Item;
import syrenia.ws.util.sample.ItemResource;
import syrenia.ws.util.sample.WebServiceHarness;

public class WebServiceFilterTest extends WebServiceHarness {

  @BeforeClass
  public static void startService() throws Exception {
    start(service("serviceName=items", "serviceDefaultLang=en-US", "yivConfig=name=[A-Za-z ]+"));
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
  public void refusesTextAgainstYivRule() throws Exception {
    Reply bad = call("POST", "/items", "<item xmlns='urn:test'><name>cup;1</name></item>",
        "Content-Type: application/xml");
    assertEquals(400, bad.status);
    assertTrue(bad.body, bad.body.contains("does not match"));
  }

  @Test
  public void ysdlAndOptionsCarryYsdlType() throws Exception {
    Reply ysdl = call("GET", "/application.ysdl", null);
    assertEquals("application/vnd.yahoo.ysdl+xml", ysdl.header("Content-Type"));
    String length = ysdl.header("Content-Length");
    assertTrue(length == null || Integer.parseInt(length) == ysdl.body.getBytes("UTF-8").length);
    assertTrue(ysdl.body, ysdl.body.contains("name=\"items\""));
    Reply options = call("OPTIONS", "/items", null);
    assertEquals("application/vnd.yahoo.ysdl+xml", options.header("Content-Type"));
    assertEquals("", options.body);
  }

  @Test
  public void schemaUrlsWithNothingToSendFallThrough() throws Exception {
    assertEquals(404, call("GET", "/schema.rng", null).status);
    assertEquals(404, call("GET", "/schema.xsd", null).status);
  }
}

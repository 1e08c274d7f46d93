package syrenia.ws.util.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import syrenia.ws.util.sample.Item;
import syrenia.ws.util.sample.ItemResource;
import syrenia.ws.util.sample.WebServiceHarness;

public class WebServiceFilterTest extends WebServiceHarness {

  @BeforeClass
  public static void startService() throws Exception {
    start(service("validateWithGrammar=true", "grammarResource=item.rng", "yivConfig=name=[A-Za-z ]+"));
    Item item = new Item();
    item.setName("pen");
    item.setUpdated(new java.util.Date(1700000000000L));
    ItemResource.ITEMS.put("pen", item);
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
  public void validatesBodiesWithGrammar() throws Exception {
    Reply ok = call("POST", "/items", "<item xmlns='urn:test'><name>cup</name></item>",
        "Content-Type: application/xml", "Accept: application/xml");
    assertEquals(201, ok.status);
    Reply bad = call("POST", "/items", "<item xmlns='urn:test'><title>cup</title></item>",
        "Content-Type: application/xml", "Accept: application/xml");
    assertEquals(400, bad.status);
  }

  @Test
  public void refusesTextAgainstYivRule() throws Exception {
    Reply bad = call("POST", "/items", "<item xmlns='urn:test'><name>cup;1</name></item>",
        "Content-Type: application/xml", "Accept: application/xml");
    assertEquals(400, bad.status);
  }
}

package syrenia.ws.util;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import syrenia.ws.util.sample.Item;
import syrenia.ws.util.sample.ItemResource;
import syrenia.ws.util.sample.WebServiceHarness;

public class YahooResourceTest extends WebServiceHarness {

  @BeforeClass
  public static void startService() throws Exception {
    start(service());
    ItemResource.ITEMS.put("book", Item.create("book"));
  }

  @Test
  public void etagPreconditions() throws Exception {
    String etag = call("GET", "/items/book", null).header("ETag");
    assertEquals(304, call("GET", "/items/book", null, "If-None-Match: " + etag).status);
    assertEquals(200, call("GET", "/items/book", null, "If-Match: " + etag).status);
    assertEquals(412, call("GET", "/items/book", null, "If-Match: \"other\"").status);
  }
}

/*
 * Runs the sample items service with no filter parameters and checks the conditional requests, the
 * language checks, the 201 answer and the error bodies that the resource base class gives. A book
 * item with a fixed date is put straight into the shared map after start, so its ETag and
 * Last-Modified stay the same on every call.
 */
package syrenia.ws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    // The current tag makes If-None-Match answer 304 and lets If-Match pass with 200; any other
    // tag fails If-Match with 412.
    assertEquals(304, call("GET", "/items/book", null, "If-None-Match: " + etag).status);
    assertEquals(200, call("GET", "/items/book", null, "If-Match: " + etag).status);
    assertEquals(412, call("GET", "/items/book", null, "If-Match: \"other\"").status);
  }

  @Test
  public void lastModifiedPrecondition() throws Exception {
    Reply reply = call("GET", "/items/book", null);
    // Expected to be the HTTP-date form of the fixed 1700000000000 ms timestamp that Item.create
    // sets.
    assertEquals("Tue, 14 Nov 2023 22:13:20 GMT", reply.header("Last-Modified"));
    assertEquals(304, call("GET", "/items/book", null,
        "If-Modified-Since: Tue, 14 Nov 2023 22:13:20 GMT").status);
  }

  @Test
  public void languageCheck() throws Exception {
    // The service answers in en-US, so a request passes when any range covers it, whether EN, a
    // wildcard or en-us in another case, and gets 406 when only en-GB and fr are offered.
    assertEquals(200, call("GET", "/items/book", null, "Accept-Language: fr;q=0.9, EN").status);
    assertEquals(200, call("GET", "/items/book", null, "Accept-Language: *").status);
    assertEquals(200, call("GET", "/items/book", null, "Accept-Language: en-us").status);
    assertEquals(406, call("GET", "/items/book", null, "Accept-Language: en-GB, fr").status);
  }

  @Test
  public void postAnswers201WithRequestLocation() throws Exception {
    Reply reply = call("POST", "/items", "<item xmlns='urn:test'><name>lamp</name></item>",
        "Content-Type: application/xml");
    assertEquals(201, reply.status);
    // Content-Location is the request URI, which is the collection, not the new item's own path.
    assertTrue(reply.header("Content-Location"), reply.header("Content-Location").endsWith("/items"));
    assertEquals("en-US", reply.header("Content-Language"));
    assertTrue(reply.header("ETag").startsWith("\""));
  }

  @Test
  public void webApplicationExceptionMappedToErrorEntity() throws Exception {
    // A missing item is expected to come back as an XML error element that carries a uri
    // attribute.
    Reply reply = call("GET", "/items/none", null, "Accept: application/xml");
    assertEquals(404, reply.status);
    assertTrue(reply.body, reply.body.contains("<yahoo:error")
        && reply.body.contains("yahoo:uri=\"http://errors.example\""));
  }
}

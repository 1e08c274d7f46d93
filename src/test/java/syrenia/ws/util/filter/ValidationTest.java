package syrenia.ws.util.filter;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import syrenia.ws.util.sample.WebServiceHarness;

public class ValidationTest extends WebServiceHarness {

  @BeforeClass
  public static void startService() throws Exception {
    start(service("validateWithGrammar=true", "grammarResource=item.rng"));
  }

  @Test
  public void validatesBodiesWithGrammar() throws Exception {
    Reply ok = call("POST", "/items", "<item xmlns='urn:test'><name>cup</name></item>",
        "Content-Type: application/xml");
    assertEquals(201, ok.status);
    Reply bad = call("POST", "/items", "<item xmlns='urn:test'><title>cup</title></item>",
        "Content-Type: application/xml");
    assertEquals(400, bad.status);
  }
}

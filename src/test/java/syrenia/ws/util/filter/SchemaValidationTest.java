/*
 * Runs the service with schema validation on, a bundled item.xsd and LenientHandler as the
 * validation event handler. The tests expect the bundled file to be served instead of a generated
 * schema, and an item with an unknown child to get 400 until the handler is made lenient.
 */
package syrenia.ws.util.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import syrenia.ws.util.sample.LenientHandler;
import syrenia.ws.util.sample.WebServiceHarness;

public class SchemaValidationTest extends WebServiceHarness {

  @BeforeClass
  public static void startService() throws Exception {
    start(service("validateWithSchema=true", "schemaResource=item.xsd",
        "schemaPackages=syrenia.ws.util.sample",
        "validationEventHandler=syrenia.ws.util.sample.LenientHandler"));
  }

  /**
   * The flag is static, so it is reset after each test; otherwise a lenient setting would carry
   * into later tests in the same JVM.
   */
  @After
  public void strict() {
    LenientHandler.LENIENT = false;
  }

  @Test
  public void bundledSchemaPreferredToGenerated() throws Exception {
    Reply xsd = call("GET", "/schema.xsd", null);
    assertTrue(xsd.body, xsd.body.contains("<!-- bundled item.xsd -->"));
  }

  @Test
  public void validatesWithSchemaThroughHandler() throws Exception {
    // The only difference from the valid body is <extra/>, which the item schema does not allow.
    String invalid = "<item xmlns='urn:test'><name>rug</name><extra/></item>";
    assertEquals(201, call("POST", "/items", "<item xmlns='urn:test'><name>rug</name></item>",
        "Content-Type: application/xml").status);
    assertEquals(400, call("POST", "/items", invalid, "Content-Type: application/xml").status);
    LenientHandler.LENIENT = true;
    assertEquals(201, call("POST", "/items", invalid, "Content-Type: application/xml").status);
  }
}

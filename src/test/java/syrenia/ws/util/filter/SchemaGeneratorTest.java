/*
 * Starts the service with schemaPackages naming the sample package and fetches /schema.xsd and
 * /schema.rng. The XSD is expected to target urn:test, declare item and import the Atom schema
 * from a resource: URL. The RELAX NG grammar is expected to name the Atom link element by its
 * namespace.
 */
package syrenia.ws.util.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import syrenia.ws.util.sample.WebServiceHarness;

public class SchemaGeneratorTest extends WebServiceHarness {

  @BeforeClass
  public static void startService() throws Exception {
    start(service("schemaPackages=syrenia.ws.util.sample"));
  }

  @Test
  public void generatedSchemasDescribeTheServiceElements() throws Exception {
    Reply xsd = call("GET", "/schema.xsd", null);
    assertEquals(200, xsd.status);
    assertTrue(xsd.body, xsd.body.contains("targetNamespace=\"urn:test\""));
    assertTrue(xsd.body, xsd.body.contains("<xs:element name=\"item\" type=\"tns:item\"/>"));
    assertTrue(xsd.body, xsd.body.contains(
        "<xs:import namespace=\"http://www.w3.org/2005/Atom\" schemaLocation=\"resource:atom.xsd\"/>"));
    Reply rng = call("GET", "/schema.rng", null);
    assertEquals(200, rng.status);
    assertTrue(rng.body, rng.body.contains("ns=\"urn:test\""));
    assertTrue(rng.body, rng.body.contains("<element name=\"item\">"));
    assertTrue(rng.body, rng.body.contains("<name ns=\"http://www.w3.org/2005/Atom\">link</name>"));
  }
}

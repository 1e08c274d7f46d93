/*
 * Checks RELAX NG validation in two ways: through the running service with validateWithGrammar and
 * the bundled item.rng, and directly through the ValidatorHandler that RelaxSchemaFactory's schema
 * creates. In the direct test the handler sits between a namespace-aware SAX parser and a receiver
 * that records element names. Events from a valid document pass through to the receiver, and an
 * invalid one raises SAXException.
 */
package syrenia.ws.util.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.ValidatorHandler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import syrenia.ws.util.jaxb.validator.RelaxSchemaFactory;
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

  @Test
  public void validatorHandlerValidatesBeforeItsReceiver() throws Exception {
    // item.rng is read from the root of the test classpath.
    ValidatorHandler handler = new RelaxSchemaFactory().newSchema(new StreamSource(
        ValidationTest.class.getResourceAsStream("/item.rng"))).newValidatorHandler();
    final StringBuilder received = new StringBuilder();
    handler.setContentHandler(new DefaultHandler() {
      @Override
      public void startElement(String uri, String localName, String name, Attributes atts) {
        received.append(localName).append(' ');
      }
    });
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // With namespace awareness the handler sees the urn:test namespace and local names, which the
    // grammar is written against.
    factory.setNamespaceAware(true);
    XMLReader reader = factory.newSAXParser().getXMLReader();
    reader.setContentHandler(handler);
    reader.parse(new InputSource(new StringReader("<item xmlns='urn:test'><name>cup</name></item>")));
    // Each start tag adds its local name and one space, which gives the trailing space.
    assertEquals("item name ", received.toString());
    try {
      // Parses a second document with the same reader and handler; a title element stands where
      // the grammar expects name.
      reader.parse(new InputSource(new StringReader("<item xmlns='urn:test'><title>cup</title></item>")));
      fail("invalid document passed");
    } catch (SAXException expected) {
    }
  }
}

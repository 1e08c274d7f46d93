/*
 * Starts the service with an input-validation configuration in the servlet context whose lang rule
 * requires a tag like en-GB, then posts URL-encoded forms. The test expects the markup in the
 * encoded key to leave a field read as name, the markup in the value to be stored escaped, the
 * lang value to come back as xml:lang, and a lang that breaks the rule to fail.
 */
package syrenia.ws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.BeforeClass;
import org.junit.Test;

import syrenia.security.yiv.servlet.InputValidationConfig;
import syrenia.ws.util.sample.WebServiceHarness;

public class FormProviderTest extends WebServiceHarness {

  @BeforeClass
  public static void startService() throws Exception {
    ServletContextHandler context = service();
    Properties rules = new Properties();
    rules.setProperty("lang", "[a-z]{2}-[A-Z]{2}");
    // The attribute is set on the context before start(), so the configuration is already there
    // when the service starts.
    context.setAttribute("syrenia_yiv_servlet.validation_config", new InputValidationConfig(rules));
    start(context);
  }

  @Test
  public void formValuesAreTreated() throws Exception {
    // The key decodes to <i>name</i> and the value to <b>vase</b>; the assertion below shows the
    // value escaped twice in the body.
    Reply reply = call("POST", "/items", "%3Ci%3Ename%3C%2Fi%3E=%3Cb%3Evase%3C%2Fb%3E&lang=en-GB",
        "Content-Type: application/x-www-form-urlencoded");
    assertEquals(201, reply.status);
    assertTrue(reply.body, reply.body.contains("<t:name>&amp;lt;b&amp;gt;vase&amp;lt;/b&amp;gt;</t:name>"));
    assertTrue(reply.body, reply.body.contains("xml:lang=\"en-GB\""));
    // Refused values surface as an IOException from the reader, which Jersey answers with 500.
    assertEquals(500, call("POST", "/items", "name=vase&lang=en",
        "Content-Type: application/x-www-form-urlencoded").status);
  }
}

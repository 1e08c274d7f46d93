/*
 * Checks the two ways URLUtil registers a stream handler. Without a factory, registering protocol
 * resource with a handler from package syrenia.ws.util.resource must add the parent package
 * syrenia.ws.util to java.protocol.handler.pkgs only once, and a protocol that is not the last
 * part of the package name is refused. With a factory set, any protocol is accepted, the factory
 * serves it, and the property is left alone.
 */
package syrenia.ws.util.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.junit.Test;

public class URLUtilTest {

  /** A handler in this package serves the protocol "resource". */
  private static final URLStreamHandler HANDLER = new URLStreamHandler() {
    // The tests never open a connection, so this returns null.
    protected URLConnection openConnection(URL url) {
      return null;
    }
  };

  @Test
  public void registersPackageInSystemProperty() {
    URLUtil.registerProtocolHandler("resource", HANDLER);
    String pkgs = System.getProperty("java.protocol.handler.pkgs");
    // Wrapping in | makes the match cover whole entries only, so an entry like syrenia.ws.utility
    // would not count.
    assertTrue(pkgs, ("|" + pkgs + "|").contains("|syrenia.ws.util|"));
    URLUtil.registerProtocolHandler("resource", HANDLER);
    assertEquals(pkgs, System.getProperty("java.protocol.handler.pkgs"));
    try {
      URLUtil.registerProtocolHandler("other", HANDLER);
      throw new AssertionError("a package not ending in the protocol was accepted");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void registersWithFactoryWhenSet() {
    URLUtil.HandlerFactory factory = new URLUtil.HandlerFactory();
    URLUtil.setHandlerFactory(factory);
    try {
      String pkgs = System.getProperty("java.protocol.handler.pkgs");
      URLUtil.registerProtocolHandler("other", HANDLER);
      assertSame(HANDLER, factory.createURLStreamHandler("other"));
      assertEquals(null, factory.createURLStreamHandler("unknown"));
      assertEquals(pkgs, System.getProperty("java.protocol.handler.pkgs"));
    } finally {
      // Cleared in finally, so later tests use the property-based registration again.
      URLUtil.setHandlerFactory(null);
    }
  }
}

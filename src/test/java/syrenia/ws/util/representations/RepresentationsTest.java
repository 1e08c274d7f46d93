/*
 * Unit tests that need no server: marshal() builds a JAXBContextWrapper for the object's own class
 * and writes to a string. They check that a Link's URI and media type survive a round trip through
 * their adapters, and that the error type writes description and detail elements. They also check
 * that a second setDescription leaves only the first text in detail, and that item and list ETags
 * are quoted hex that change when an item's name changes.
 */
package syrenia.ws.util.representations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.net.URI;

import javax.ws.rs.core.MediaType;
import javax.xml.bind.JAXBContext;

import org.junit.Test;

import syrenia.ws.util.jaxb.JAXBContextWrapper;
import syrenia.ws.util.representations.atom.Link;
import syrenia.ws.util.sample.Item;
import syrenia.ws.util.sample.ItemList;

public class RepresentationsTest {

  private static String marshal(Object object) throws Exception {
    StringWriter out = new StringWriter();
    new JAXBContextWrapper(null, object.getClass()).createMarshaller().marshal(object, out);
    return out.toString();
  }

  @Test
  public void linkRoundTripsThroughAdapters() throws Exception {
    Link link = new Link(Link.RELATION_SELF, URI.create("http://example/items/1"));
    // The charset parameter is there to show that media type parameters survive the round trip;
    // the unmarshalled type must still carry charset=UTF-8.
    link.setType(MediaType.valueOf("application/xml;charset=UTF-8"));
    String xml = marshal(link);
    assertTrue(xml, xml.contains("<atom:link ") && xml.contains("href=\"http://example/items/1\"")
        && xml.contains("type=\"application/xml;charset=UTF-8\""));
    JAXBContext context = new JAXBContextWrapper(null, Link.class);
    Link back = (Link) context.createUnmarshaller().unmarshal(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    assertEquals(URI.create("http://example/items/1"), back.getHref());
    assertEquals("UTF-8", back.getType().getParameters().get("charset"));
  }

  @Test
  public void errorDescriptionAndDetail() throws Exception {
    String xml = marshal(new YahooError("Not here", "Looked everywhere"));
    assertTrue(xml, xml.contains("<yahoo:description>Not here</yahoo:description>")
        && xml.contains("<yahoo:detail>Looked everywhere</yahoo:detail>"));
    YahooError error = new YahooError();
    error.setDescription("Gone");
    error.setDescription("Gone again");
    assertEquals("[Gone]", error.getDetail().getContent().toString());
  }

  @Test
  public void etagsChangeWhenAnItemChanges() {
    Item item = Item.create("a");
    ItemList list = new ItemList();
    list.addItem(item);
    String itemTag = item.getETag();
    // The list tag is taken before the rename, so the list's tag changing afterwards shows that it
    // depends on the state of its items.
    String listTag = list.getETag();
    assertTrue(itemTag, itemTag.matches("\"[0-9a-f]+\""));
    item.setName("b");
    assertFalse(itemTag.equals(item.getETag()));
    assertFalse(listTag.equals(list.getETag()));
  }
}

/*
 * Root element item with a name element and a referenced Atom link, built on the fields it
 * inherits from RootYahooElement. create() builds the item the tests put straight into the
 * resource map.
 */
package syrenia.ws.util.sample;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import syrenia.ws.util.representations.atom.Link;

@XmlRootElement(name = "item")
public class Item extends syrenia.ws.util.representations.RootYahooElement {
  private String _name;
  private Link _link;

  /** An item with a fixed URI and date, so its ETag is stable. */
  public static Item create(String name) {
    Item item = new Item();
    item.setName(name);
    item.setUri(java.net.URI.create("http://localhost/items/" + name));
    // 1700000000000 ms after the epoch, which the tests expect back in the updated attribute and
    // in Last-Modified.
    item.setUpdated(new java.util.Date(1700000000000L));
    return item;
  }

  @XmlElement
  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  @XmlElementRef
  public Link getLink() {
    return _link;
  }

  public void setLink(Link link) {
    _link = link;
  }
}

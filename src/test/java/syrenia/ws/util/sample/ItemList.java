/*
 * Root element items that lists its entries as repeated item elements; the override only names the
 * element for the inherited list.
 */
package syrenia.ws.util.sample;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import syrenia.ws.util.representations.YahooCollection;

@XmlRootElement(name = "items")
public class ItemList extends YahooCollection<Item> {
  @XmlElement(name = "item")
  public List<Item> getItems() {
    return super.getItems();
  }
}

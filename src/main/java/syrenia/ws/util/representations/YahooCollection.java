/*
 * Base for paged collections. It keeps items in insertion order with start and total attributes,
 * and computes count from the items rather than storing it; subclasses reach the live list through
 * getItems.
 */
package syrenia.ws.util.representations;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

import org.apache.commons.lang.builder.HashCodeBuilder;

public abstract class YahooCollection<CollectionType> extends RootYahooElement {

  private int _start = 0;

  @XmlAttribute(namespace = "http://www.yahooapis.com/v1/base.rng")
  public int getStart() {
    return _start;
  }

  public void setStart(int start) {
    _start = start;
  }

  private int _total = 0;

  @XmlAttribute(namespace = "http://www.yahooapis.com/v1/base.rng")
  public int getTotal() {
    return _total;
  }

  public void setTotal(int total) {
    _total = total;
  }

  @XmlAttribute(namespace = "http://www.yahooapis.com/v1/base.rng")
  public int getCount() {
    // Count is always the number of items held, so a page of 10 items from start 20 of 95 reports
    // count 10 and total 95.
    return _items.size();
  }

  private List<CollectionType> _items = new ArrayList<CollectionType>();

  public void addItem(CollectionType item) {
    _items.add(item);
  }

  protected List<CollectionType> getItems() {
    return _items;
  }

  @Override
  public String getETag() {
    // Unlike the inherited tag, this one is unquoted and built only from the items: nested
    // elements add their own tag strings, others their hash code, so start, total and timestamps
    // do not change it.
    HashCodeBuilder builder = new HashCodeBuilder();
    for (CollectionType item : _items) {
      if (item instanceof RootYahooElement) {
        builder.append(((RootYahooElement) item).getETag());
      } else {
        builder.append(item.hashCode());
      }
    }
    return Integer.toHexString(builder.toHashCode());
  }
}

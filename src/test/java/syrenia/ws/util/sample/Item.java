package syrenia.ws.util.sample;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "item")
public class Item extends syrenia.ws.util.representations.RootYahooElement {
  private String _name;

  @XmlElement
  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }
}

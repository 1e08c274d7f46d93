package syrenia.ws.example;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import syrenia.ws.util.representations.RootYahooElement;
import syrenia.ws.util.representations.atom.Link;

/**
 * An item with a name and an Atom link to itself; its updated date comes from RootYahooElement.
 */
@XmlRootElement(name = "item")
@XmlType(propOrder = {"name", "link"})
public class Item
    extends RootYahooElement
{
    private String _name;
    private Link _link;

    @XmlElement
    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    // Link is written under its own root element name and namespace, not this package's.
    @XmlElementRef
    public Link getLink()
    {
        return _link;
    }

    public void setLink(Link link)
    {
        _link = link;
    }
}

/*
 * Models an Atom link element for JAXB. Each getter marks an XML attribute, so a Link marshals as
 * an empty element whose attributes are href, rel, type, hreflang, title and length. The RELATION_
 * constants hold common rel values for callers to pass to the two-argument constructor or to
 * setRelation.
 */
package syrenia.ws.util.representations.atom;

import java.net.URI;

import javax.ws.rs.core.MediaType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/** Represents an Atom <link> element.
 */
@XmlRootElement(name="link")
public class Link
    extends CommonAttributes
{
    /**
     * These are common rel values only; setRelation accepts any string, so they are not a closed
     * set.
     */
    public static final String RELATION_ALTERNATE = "alternate";
    public static final String RELATION_EDIT = "edit";
    public static final String RELATION_ENCLOSURE = "enclosure";
    public static final String RELATION_FIRST = "first";
    public static final String RELATION_LAST = "last";
    public static final String RELATION_PREVIOUS = "previous";
    public static final String RELATION_RELATED = "related";
    public static final String RELATION_SELF = "self";
    public static final String RELATION_VIA = "via";

    
    private URI _href;
    private String _relation;
    private MediaType _type;
    private String _hreflang;
    private String _title;
    private String _length;
    
    /**
     * No-argument constructor that JAXB needs to create instances when unmarshalling.
     */
    public Link()
    {
    }
    
    public Link(String relation, URI href)
    {
        _relation = relation;
        _href = href;
    }

    /**
     * Marked required in the generated schema; the URI is turned into text by the URIAdapter
     * registered for this package.
     */
    @XmlAttribute(required=true)
    public URI getHref()
    {
        return _href;
    }

    public void setHref(URI href)
    {
        _href = href;
    }

    @XmlAttribute(name="rel")
    public String getRelation()
    {
        return _relation;
    }

    public void setRelation(String relation)
    {
        _relation = relation;
    }

    /**
     * Converted to and from text by the MediaTypeAdapter registered in this package's
     * package-info.
     */
    @XmlAttribute
    public MediaType getType()
    {
        return _type;
    }

    public void setType(MediaType type)
    {
        _type = type;
    }

    @XmlAttribute
    public String getHreflang()
    {
        return _hreflang;
    }

    public void setHreflang(String hreflang)
    {
        _hreflang = hreflang;
    }

    @XmlAttribute
    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    /**
     * Kept as a plain string, so no numeric check is applied to it.
     */
    @XmlAttribute
    public String getLength()
    {
        return _length;
    }

    public void setLength(String length)
    {
        _length = length;
    }
}

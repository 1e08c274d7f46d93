/*
 * Base for top-level representations. It adds created and updated timestamp attributes and derives
 * equality and hash code by reflection over every field, including the inherited language and uri.
 */
package syrenia.ws.util.representations;

import java.util.Date;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAttribute;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public abstract class RootYahooElement extends BaseYahooElement {

  public RootYahooElement() {
  }

  public RootYahooElement(Locale locale) {
    super(locale);
  }

  private Date _created;

  @XmlAttribute(namespace = "http://www.yahooapis.com/v1/base.rng")
  public Date getCreated() {
    return _created;
  }

  public void setCreated(Date created) {
    _created = created;
  }

  private Date _updated;

  @XmlAttribute(namespace = "http://www.yahooapis.com/v1/base.rng")
  public Date getUpdated() {
    return _updated;
  }

  public void setUpdated(Date updated) {
    _updated = updated;
  }

  @Override
  public boolean equals(Object obj) {
    return EqualsBuilder.reflectionEquals(this, obj);
  }

  @Override
  public int hashCode() {
    return HashCodeBuilder.reflectionHashCode(this);
  }

  /**
   * The entity tag is the quoted hex hash code, so a hash of 255 gives "ff" in quotes; changing
   * any field, timestamps included, normally changes the tag.
   */
  public String getETag() {
    return "\"" + Integer.toHexString(this.hashCode()) + "\"";
  }
}

/*
 * JAXB adapter that converts a JAX-RS MediaType to and from its string form, with null mapping to
 * null in both directions.
 */
package syrenia.ws.util.representations;

import javax.ws.rs.core.MediaType;
import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MediaTypeAdapter extends XmlAdapter<String, MediaType> {

  @Override
  public String marshal(MediaType type) throws Exception {
    return (type != null) ? type.toString() : null;
  }

  @Override
  public MediaType unmarshal(String string) throws Exception {
    return (string != null) ? MediaType.valueOf(string) : null;
  }

}

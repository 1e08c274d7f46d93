/*
 * JAXB adapter between URI and String that passes null through; unmarshalling a malformed string
 * throws URISyntaxException.
 */
package syrenia.ws.util.representations;

import java.net.URI;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class URIAdapter extends XmlAdapter<String, URI> {

  @Override
  public String marshal(URI uri) throws Exception {
    return (uri != null) ? uri.toString() : null;
  }

  @Override
  public URI unmarshal(String string) throws Exception {
    return (string != null) ? new URI(string) : null;
  }

}

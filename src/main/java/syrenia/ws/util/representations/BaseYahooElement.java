/*
 * Holds the xml:lang and namespaced uri attributes shared by the representation classes; the
 * language defaults to en-US unless it is set or derived from a Locale.
 */
package syrenia.ws.util.representations;

import java.net.URI;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAttribute;

class BaseYahooElement {

  public BaseYahooElement() {
  }

  public BaseYahooElement(Locale locale) {
    // Language alone, or language-country when a country is set: Locale.FRENCH gives fr,
    // Locale.CANADA_FRENCH gives fr-CA.
    _lang = locale.getLanguage();
    if (!locale.getCountry().isEmpty())
      _lang += "-" + locale.getCountry();
  }

  private String _lang = "en-US";

  @XmlAttribute(namespace = "http://www.w3.org/XML/1998/namespace", required = true)
  public String getLang() {
    return _lang;
  }

  public void setLang(String lang) {
    _lang = lang;
  }

  private URI _uri;

  @XmlAttribute(namespace = "http://www.yahooapis.com/v1/base.rng")
  public java.net.URI getUri() {
    return _uri;
  }

  public void setUri(java.net.URI uri) {
    _uri = uri;
  }
}

/*
 * Error representation marshalled as an error element with a description and mixed-content detail.
 * Exception constructors copy the message into both the description and detail; the one-string
 * constructor leaves detail empty, and the two-string constructor fills both.
 */
package syrenia.ws.util.representations;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "error")
public class YahooError extends BaseYahooElement {

  public YahooError() {
  }

  public YahooError(Exception exception) {
    if (exception != null) {
      _description = exception.getMessage();
      _detail.getContent().add(_description);
    }
  }

  public YahooError(Exception exception, Locale locale) {
    super(locale);
    if (exception != null) {
      _description = exception.getMessage();
      _detail.getContent().add(_description);
    }
  }

  public YahooError(String description) {
    _description = description;
  }

  public YahooError(String description, String detail) {
    _description = description;
    _detail.getContent().add(detail);
  }

  private String _description;

  @XmlElement(name = "description", namespace = "http://www.yahooapis.com/v1/base.rng")
  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
    // Detail is filled from the description only while empty, so new YahooError("a", "b") followed
    // by setDescription("c") keeps detail "b".
    if (_detail.getContent().isEmpty()) {
      _detail.getContent().add(description);
    }
  }

  private Detail _detail = new Detail();

  @XmlElement(name = "detail", namespace = "http://www.yahooapis.com/v1/base.rng")
  public Detail getDetail() {
    return _detail;
  }

  public void setDetail(Detail detail) {
    _detail = detail;
  }

  /**
   * Mixed content: the list holds text strings and element objects interleaved in document order.
   */
  public static class Detail {
    private List<Object> _content = new LinkedList<Object>();

    @XmlMixed
    public List<Object> getContent() {
      return _content;
    }

    public void setContent(List<Object> content) {
      _content = content;
    }
  }
}

package syrenia.ws.util.representations;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes a Date as an xsd:dateTime in UTC, e.g. "2023-11-14T22:13:20Z", and reads any xsd:dateTime
 * back.
 */
public class DateAdapter extends XmlAdapter<String, Date> {

  @Override
  public String marshal(Date date) throws Exception {
    // A null date gives null, so no value is written.
    if (date == null) {
      return null;
    }
    // SimpleDateFormat is not thread-safe, so each call makes its own.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    // Without UTC, the literal 'Z' would label local time as UTC.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }

  @Override
  public Date unmarshal(String string) throws Exception {
    // Accepts any xsd:dateTime, and an offset such as +02:00 yields the same instant. Null stays
    // null.
    return (string != null) ? DatatypeConverter.parseDateTime(string).getTime() : null;
  }

}

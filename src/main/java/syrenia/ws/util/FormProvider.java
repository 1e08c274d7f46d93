/*
 * Reads a form-encoded request body into a Form. The body is split on '&', each pair is split at
 * its first '=', and names and values are URL-decoded as UTF-8. Names then pass through
 * YIV.getStripped. Values pass through treatParam, which applies a per-parameter rule from the
 * servlet context's input-validation config when one exists and falls back to YIV.getHtml
 * otherwise. A YIVException from either step aborts the whole read as an IOException.
 */
package syrenia.ws.util;

import com.sun.jersey.api.representation.Form;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

import org.apache.commons.io.IOUtils;

import syrenia.security.yiv.YIV;
import syrenia.security.yiv.YIVException;
import syrenia.security.yiv.servlet.InputValidationConfig;

/**
 * Provider for <code>Form</code>
 */
@Provider
@Consumes( { "application/x-www-form-urlencoded", "*/*" })
public class FormProvider implements MessageBodyReader<Form> {

  // Used when the media type is null or has no charset parameter.
  private static final Charset UTF8 = Charset.forName("UTF-8");

  // Injected by the container; when it is null, treatParam skips the config lookup and uses the
  // HTML default.
  @Context
  private ServletContext _context;
  
  
  public boolean isReadable(Class<?> type, Type genericType,
      Annotation[] annotations, MediaType mediaType) {
    // Matches Form exactly by class identity, so subclasses of Form are not read here.
    return type == Form.class;
  }

  private final Charset getCharset(MediaType m) {
    String name = (m == null) ? null : m.getParameters().get("charset");
    // An unknown charset name makes Charset.forName throw an unchecked exception, which fails the
    // read.
    return (name == null) ? UTF8 : Charset.forName(name);
  }

  public Form readFrom(Class<Form> type, Type genericType,
      Annotation[] annotations, MediaType mediaType,
      MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
      throws IOException {
    // The raw bytes are decoded with the request charset, but each part below is URL-decoded as
    // UTF-8.
    String encoded = IOUtils.toString(entityStream, getCharset(mediaType)
        .toString());
    Form map = new Form();

    // StringTokenizer skips empty tokens, so "a=1&&b=2" yields exactly two pairs.
    StringTokenizer tokenizer = new StringTokenizer(encoded, "&");
    try {
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      int idx = token.indexOf('=');
      String name = null;
      String value = null;
      // A bare token such as "flag" becomes a name with a null value, and no treatment is applied.
      if (idx < 0) {
        name = YIV.getStripped(URLDecoder.decode(token, "UTF-8"));
        value = null;
      } else if (idx > 0) {
        name = YIV.getStripped(URLDecoder.decode(token.substring(0, idx),
            "UTF-8"));
        value = treatParam(name, URLDecoder.decode(token.substring(idx + 1),
            "UTF-8"));
      }
      // Form.add appends, so a repeated name keeps every value in arrival order.
      map.add(name, value);
    }
    }catch (YIVException e) {
      // The YIVException is kept as the cause; the cast is needed because initCause returns
      // Throwable.
      throw (IOException) new IOException().initCause(e);
    }
    return map;
  }
  
  /**
   * Finds the parameter treatment for the given untreated value.
   * @param name Name of the parameter.
   * @param untreated Untreated parameter value.
   * @return Treated parameter value.
   */
  private String treatParam(String name, String untreated)
  throws YIVException {
    // The config is read from a servlet context attribute under a fixed key, so it is looked up
    // again for each value.
    if (_context != null) {
      InputValidationConfig config =
        (InputValidationConfig) _context.getAttribute(
            "syrenia_yiv_servlet.validation_config");
      if (config != null) {
        InputValidationConfig.ParameterConfig paramConfig = config.getParameterConfig(name);
        if (paramConfig != null) {
          // A configured parameter rule replaces the HTML treatment entirely rather than adding to
          // it.
          return paramConfig.treat(untreated);
        }
      }
    }
    // No parameter-specific treatment configured, fall back to HTML treatment
    return YIV.getHtml(untreated, null,
        YIV.YIV_FLAG_NONE);
    
  }
  
}

package syrenia.ws.util.jaxb.validator;

import java.io.IOException;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.validation.Validator;

import org.iso_relax.verifier.Verifier;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * An implementation of javax.xml.validation.Validator that delegates all of its
 * calls to a provided org.iso_relax.verifier.Verifier
 */
@SuppressWarnings("restriction")
public class ValidatorImpl extends Validator {

  private Verifier _verifier;
  private ErrorHandler _errorHandler;
  private LSResourceResolver _resourceResolver;

  /**
   * Set up a new wrapper with the delegate Verifier
   * 
   * @param verifier
   *          the Verifier to delegate to
   */
  ValidatorImpl(Verifier verifier) {
    _verifier = verifier;
  }

  /**
   * See javax.xml.validation.Validator.getErrorHandler()
   */
  public ErrorHandler getErrorHandler() {
    return _errorHandler;
  }

  /**
   * See javax.xml.validation.Validator.getResourceResolver()
   */
  public LSResourceResolver getResourceResolver() {
    return _resourceResolver;
  }

  /**
   * See javax.xml.validation.Validator.reset()
   */
  public void reset() {
    // Clearing through the setters also clears the handler held by the verifier, not just the
    // field.
    setErrorHandler(null);
    setResourceResolver(null);
  }

  /**
   * See javax.xml.validation.Validator.setErrorHandler()
   */
  public void setErrorHandler(ErrorHandler errorHandler) {
    _verifier.setErrorHandler(errorHandler);
    _errorHandler = errorHandler;
  }

  /**
   * See javax.xml.validation.Validator.setResourceResolver()
   */
  public void setResourceResolver(LSResourceResolver resourceResolver) {
    // Kept only for the getter; the verifier never sees it.
    _resourceResolver = resourceResolver;
  }

  /**
   * See javax.xml.validation.Validator.validate()
   */
  public void validate(Source source, Result result) throws SAXException,
      IOException {
    // Only handler-based validation through SchemaImpl.newValidatorHandler is available; calling
    // this always throws.
    throw new UnsupportedOperationException();
  }

}

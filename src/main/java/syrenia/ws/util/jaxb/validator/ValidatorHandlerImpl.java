package syrenia.ws.util.jaxb.validator;

import javax.xml.validation.TypeInfoProvider;
import javax.xml.validation.ValidatorHandler;

import org.iso_relax.verifier.Verifier;
import org.iso_relax.verifier.impl.ForkContentHandler;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * An implementation of javax.xml.validation.ValidatorHandler that delegates all
 * of its calls to a provided org.iso_relax.verifier.Verifier
 */
@SuppressWarnings("restriction")
public class ValidatorHandlerImpl extends ValidatorHandler {

  private ContentHandler _userHandler;
  private ContentHandler _verifierHandler;
  private ContentHandler _receiver;
  private ErrorHandler _errorHandler;
  private LSResourceResolver _resourceResolver;
  private Verifier _verifier;

  /**
   * Set up a new wrapper with the delegate Verifier
   * 
   * @param verifier
   *          the Verifier to delegate to
   */
  ValidatorHandlerImpl(Verifier verifier) throws SAXException {
    _verifier = verifier;
    // Events go to the verifier's own handler, and once setContentHandler names a receiver, on
    // to it as well.
    _verifierHandler = verifier.getVerifierHandler();
    _userHandler = _verifierHandler;
  }

  /**
   * See javax.xml.validation.ValidatorHandler.getContentHandler()
   */
  public ContentHandler getContentHandler() {
    return _receiver;
  }

  /**
   * See javax.xml.validation.ValidatorHandler.getErrorHandler()
   */
  public ErrorHandler getErrorHandler() {
    return _errorHandler;
  }

  /**
   * See javax.xml.validation.ValidatorHandler.getResourceResolver()
   */
  public LSResourceResolver getResourceResolver() {
    return _resourceResolver;
  }

  /**
   * See javax.xml.validation.ValidatorHandler.getTypeInfoProvider()
   */
  public TypeInfoProvider getTypeInfoProvider() {
    // No type information is offered; callers must accept null here.
    return null;
  }

  /**
   * See javax.xml.validation.ValidatorHandler.setContentHandler()
   */
  public void setContentHandler(ContentHandler receiver) {
    _receiver = receiver;
    _userHandler = receiver == null ? _verifierHandler
        : new ForkContentHandler(_verifierHandler, receiver);
  }

  /**
   * See javax.xml.validation.ValidatorHandler.setErrorHandler()
   */
  public void setErrorHandler(ErrorHandler errorHandler) {
    // The handler is passed to the verifier first so validation errors are reported to it; the
    // field only serves getErrorHandler.
    _verifier.setErrorHandler(errorHandler);
    _errorHandler = errorHandler;
  }

  /**
   * See javax.xml.validation.ValidatorHandler.setResourceResolver()
   */
  public void setResourceResolver(LSResourceResolver resourceResolver) {
    // Stored for getResourceResolver only; it is never handed to the verifier.
    _resourceResolver = resourceResolver;
  }

  /**
   * See org.xml.sax.ContentHandler.characters()
   */
  public void characters(char[] ch, int start, int length) throws SAXException {
    // Every ContentHandler event below is forwarded unchanged to the verifier and the receiver.
    _userHandler.characters(ch, start, length);
  }

  /**
   * See org.xml.sax.ContentHandler.endDocument()
   */
  public void endDocument() throws SAXException {
    _userHandler.endDocument();
  }

  /**
   * See org.xml.sax.ContentHandler.endElement()
   */
  public void endElement(String uri, String localName, String name)
      throws SAXException {
    _userHandler.endElement(uri, localName, name);
  }

  /**
   * See org.xml.sax.ContentHandler.endPrefixMapping()
   */
  public void endPrefixMapping(String prefix) throws SAXException {
    _userHandler.endPrefixMapping(prefix);
  }

  /**
   * See org.xml.sax.ContentHandler.ignorableWhitespace()
   */
  public void ignorableWhitespace(char[] ch, int start, int length)
      throws SAXException {
    _userHandler.ignorableWhitespace(ch, start, length);
  }

  /**
   * See org.xml.sax.ContentHandler.processingInstruction()
   */
  public void processingInstruction(String target, String data)
      throws SAXException {
    _userHandler.processingInstruction(target, data);
  }

  /**
   * See org.xml.sax.ContentHandler.setDocumentLocator()
   */
  public void setDocumentLocator(Locator locator) {
    _userHandler.setDocumentLocator(locator);
  }

  /**
   * See org.xml.sax.ContentHandler.skippedEntity()
   */
  public void skippedEntity(String name) throws SAXException {
    _userHandler.skippedEntity(name);
  }

  /**
   * See org.xml.sax.ContentHandler.startDocument()
   */
  public void startDocument() throws SAXException {
    _userHandler.startDocument();
  }

  /**
   * See org.xml.sax.ContentHandler.startElement()
   */
  public void startElement(String uri, String localName, String name,
      Attributes atts) throws SAXException {
    _userHandler.startElement(uri, localName, name, atts);
  }

  /**
   * See org.xml.sax.ContentHandler.startPrefixMapping()
   */
  public void startPrefixMapping(String prefix, String uri)
      throws SAXException {
    _userHandler.startPrefixMapping(prefix, uri);
  }
}

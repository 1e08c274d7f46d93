package syrenia.ws.util.jaxb.validator;

import javax.xml.validation.Schema;
import javax.xml.validation.Validator;
import javax.xml.validation.ValidatorHandler;

import org.iso_relax.verifier.VerifierConfigurationException;
import org.xml.sax.SAXException;

/**
 * An implementation of javax.xml.validation.Schema that delegates all of its
 * calls to a provided org.iso_relax.verifier.Schema
 */
@SuppressWarnings("restriction")
public class SchemaImpl extends Schema {

  private org.iso_relax.verifier.Schema _core;

  /**
   * Set up a new wrapper with the delegate Schema
   * 
   * @param core
   *          the schema to delegate to
   */
  SchemaImpl(org.iso_relax.verifier.Schema core)
      throws VerifierConfigurationException {
    _core = core;
    // The result is discarded; the call makes a schema that cannot produce a verifier fail here,
    // at construction, rather than later in newValidator.
    core.newVerifier();
  }

  /**
   * See javax.xml.validation.Schema.newValidator()
   */
  @Override
  public Validator newValidator() {
    try {
      return new ValidatorImpl(_core.newVerifier());
    } catch (VerifierConfigurationException e) {
      // Checked configuration errors are wrapped unchecked because the overridden method declares
      // no checked exceptions.
      throw new RuntimeException(e);
    }
  }

  /**
   * See javax.xml.validation.Schema.newValidatorHandler()
   */
  @Override
  public ValidatorHandler newValidatorHandler() {
    try {
      // Each handler gets its own fresh verifier, so handlers share no validation state.
      return new ValidatorHandlerImpl(_core.newVerifier());
    } catch (SAXException e) {
      throw new RuntimeException(e);
    } catch (VerifierConfigurationException e) {
      throw new RuntimeException(e);
    }
  }
}

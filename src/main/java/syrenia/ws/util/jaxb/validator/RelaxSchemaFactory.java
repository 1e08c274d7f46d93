/*
 * Wraps the StreamSource's byte stream in a SAX InputSource, carrying its system id over so
 * relative references in the grammar can resolve, and returns the grammar that MSV compiles
 * wrapped in SchemaImpl.
 */
package syrenia.ws.util.jaxb.validator;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;

import org.iso_relax.verifier.VerifierConfigurationException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.sun.msv.verifier.jarv.RELAXNGFactoryImpl;

/**
 * Compiles a RELAX NG grammar with MSV's JARV verifier factory into a
 * javax.xml.validation.Schema.
 */
public class RelaxSchemaFactory {

  public Schema newSchema(StreamSource source)
      throws VerifierConfigurationException, SAXException {
    InputSource input = new InputSource(source.getInputStream());
    input.setSystemId(source.getSystemId());
    return new SchemaImpl(new RELAXNGFactoryImpl().compileSchema(input));
  }
}

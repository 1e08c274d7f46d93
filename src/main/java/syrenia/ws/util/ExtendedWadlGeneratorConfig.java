/*
 * Builds the WADL generator chain. Resource documentation from resourcedoc.xml is always
 * configured. The application-doc and grammars generators are added only when their XML files can
 * be found through the thread's context class loader.
 */
package syrenia.ws.util;

import com.sun.jersey.api.wadl.config.WadlGeneratorConfig;
import com.sun.jersey.api.wadl.config.WadlGeneratorDescription;
import com.sun.jersey.server.wadl.generators.WadlGeneratorApplicationDoc;
import com.sun.jersey.server.wadl.generators.WadlGeneratorGrammarsSupport;
import com.sun.jersey.server.wadl.generators.resourcedoc.WadlGeneratorResourceDocSupport;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ExtendedWadlGeneratorConfig extends WadlGeneratorConfig {

  public List<WadlGeneratorDescription> configure() {
    WadlGeneratorConfig.WadlGeneratorConfigDescriptionBuilder builder =
        generator(WadlGeneratorResourceDocSupport.class).prop(
            "resourceDocStream", "resourcedoc.xml");
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    InputStream in;
    try {
      in = loader.getResourceAsStream("application-doc.xml");
      // The stream serves only to test whether the file exists, since only the resource name is
      // passed on; a null stream means the file is absent and its generator is skipped.
      if (in != null) {
        builder =
            builder.generator(WadlGeneratorApplicationDoc.class).prop(
                "applicationDocsStream", "application-doc.xml");
        // If close throws, the generator has already been added and the catch below drops the
        // error.
        in.close();
      }
    } catch (IOException e) {
      // ignore
    }
    try {
      in = loader.getResourceAsStream("application-grammars.xml");
      if (in != null) {
        builder =
            builder.generator(WadlGeneratorGrammarsSupport.class).prop(
                "grammarsStream", "application-grammars.xml");
        in.close();
      }
    } catch (IOException e) {
      // ignore
    }
    // Descriptions come out in the order the generators were chained above.
    return builder.descriptions();

  }
}

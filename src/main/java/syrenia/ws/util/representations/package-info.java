/**
 * Makes the base namespace the default for every class in this package, binds it to a fixed
 * prefix, and routes each Date property through DateAdapter.
 */
@XmlSchema(namespace = "http://www.yahooapis.com/v1/base.rng", xmlns = @XmlNs(prefix = "yahoo", namespaceURI = "http://www.yahooapis.com/v1/base.rng"))
@XmlJavaTypeAdapter(type = Date.class, value = DateAdapter.class)
package syrenia.ws.util.representations;

import java.util.Date;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

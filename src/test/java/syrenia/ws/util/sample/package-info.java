/**
 * Test representations and resources, as a service would write them.
 */
@XmlSchema(namespace = "urn:test", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(prefix = "t", namespaceURI = "urn:test"))
package syrenia.ws.util.sample;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

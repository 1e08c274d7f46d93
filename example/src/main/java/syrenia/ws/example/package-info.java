/**
 * The example service's representations and resource, in the namespace urn:example.
 */
@XmlSchema(namespace = ItemResource.NAMESPACE, elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(prefix = "ex", namespaceURI = ItemResource.NAMESPACE))
package syrenia.ws.example;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

/**
 * Puts every JAXB type in this package in the Atom namespace with the prefix atom. It also
 * registers adapters, so any URI or MediaType property is converted through URIAdapter and
 * MediaTypeAdapter.
 */
@XmlSchema(namespace = "http://www.w3.org/2005/Atom", xmlns = @XmlNs(prefix = "atom", namespaceURI = "http://www.w3.org/2005/Atom"))
@XmlJavaTypeAdapters({@XmlJavaTypeAdapter(type = URI.class, value = URIAdapter.class),
        @XmlJavaTypeAdapter(type = MediaType.class, value = MediaTypeAdapter.class)})
package syrenia.ws.util.representations.atom;

import java.net.URI;

import javax.ws.rs.core.MediaType;
import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapters;

import syrenia.ws.util.representations.MediaTypeAdapter;
import syrenia.ws.util.representations.URIAdapter;

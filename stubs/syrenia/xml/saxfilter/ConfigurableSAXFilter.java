/*
 * Stand-in for the XML filter library's configurable SAX filter, which no registry serves.
 */
package syrenia.xml.saxfilter;

import java.util.Properties;

import javax.xml.stream.XMLStreamReader;

import org.xml.sax.helpers.XMLFilterImpl;

/**
 * A SAX filter configured from properties, which can also filter a StAX reader.
 */
public abstract class ConfigurableSAXFilter
    extends XMLFilterImpl
{
    public abstract void configure(Properties config);

    public abstract XMLStreamReader wrap(XMLStreamReader reader);
}

/*
 * Stand-in for the input validation library's SAX filter, which no registry serves. Element text
 * is treated as FormProvider treats form values: an element named in the configuration must match
 * its regular expression, other text is HTML-treated.
 */
package syrenia.security.yiv.xml;

import java.util.Properties;
import java.util.Stack;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import syrenia.security.yiv.YIV;
import syrenia.security.yiv.YIVException;
import syrenia.security.yiv.servlet.InputValidationConfig;
import syrenia.xml.saxfilter.ConfigurableSAXFilter;

public class YIVSAXFilter
    extends ConfigurableSAXFilter
{
    private InputValidationConfig _config = new InputValidationConfig(null);
    private final Stack<String> _elements = new Stack<String>();
    private final StringBuilder _text = new StringBuilder();

    /**
     * Properties map an element's local name to a regular expression; null means no rules.
     */
    public void configure(Properties config)
    {
        _config = new InputValidationConfig(config);
    }

    private String treat(Stack<String> elements, String text)
        throws YIVException
    {
        InputValidationConfig.ParameterConfig rule =
            elements.isEmpty() ? null : _config.getParameterConfig(elements.peek());
        return rule != null ? rule.treat(text) : YIV.getHtml(text, null, YIV.YIV_FLAG_NONE);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts)
        throws SAXException
    {
        flush();
        _elements.push(localName);
        super.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        flush();
        _elements.pop();
        super.endElement(uri, localName, qName);
    }

    /**
     * Text is gathered until the next tag, so a rule sees the whole text.
     */
    public void characters(char[] ch, int start, int length)
    {
        _text.append(ch, start, length);
    }

    private void flush()
        throws SAXException
    {
        if (_text.length() > 0)
        {
            String text;
            try
            {
                text = treat(_elements, _text.toString());
            }
            catch (YIVException e)
            {
                throw new SAXException(e);
            }
            _text.setLength(0);
            super.characters(text.toCharArray(), 0, text.length());
        }
    }

    public XMLStreamReader wrap(XMLStreamReader reader)
    {
        return new StreamReaderDelegate(reader)
        {
            private final Stack<String> _names = new Stack<String>();
            private String _treated;

            {
                if (getEventType() == START_ELEMENT)
                {
                    _names.push(getLocalName());
                }
            }

            public int next()
                throws XMLStreamException
            {
                int event = super.next();
                _treated = null;
                if (event == START_ELEMENT)
                {
                    _names.push(getLocalName());
                }
                else if (event == END_ELEMENT && !_names.isEmpty())
                {
                    _names.pop();
                }
                else if (event == CHARACTERS)
                {
                    try
                    {
                        _treated = treat(_names, super.getText());
                    }
                    catch (YIVException e)
                    {
                        throw new XMLStreamException(e);
                    }
                }
                return event;
            }

            public String getText()
            {
                return _treated != null ? _treated : super.getText();
            }

            public char[] getTextCharacters()
            {
                return _treated != null ? _treated.toCharArray() : super.getTextCharacters();
            }

            public int getTextStart()
            {
                return _treated != null ? 0 : super.getTextStart();
            }

            public int getTextLength()
            {
                return _treated != null ? _treated.length() : super.getTextLength();
            }
        };
    }
}

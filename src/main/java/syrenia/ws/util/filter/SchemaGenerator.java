/*
 * Builds an XML Schema and a RELAX NG grammar from the JAXB classes annotated with XmlRootElement
 * or XmlSchema in the given packages. Each is serialized as indented UTF-8 bytes and cached for
 * later calls. The grammar comes from generating the schema and loading it with MSV's
 * GrammarLoader. MSV's RELAXNGWriter then emits SAX1 events that DOMDocumentHandler builds into a
 * DOM, and addYahooIncludes adds the base include and a combining start. Generating the grammar
 * also replaces the cached schema. The static block only tries to load a handler class and logs at
 * debug when it is absent.
 */
package syrenia.ws.util.filter;

import com.sun.jersey.server.impl.container.config.AnnotatedClassScanner;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.reader.util.GrammarLoader;
import com.sun.msv.writer.relaxng.RELAXNGWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class SchemaGenerator {

    private static final Log LOG = LogFactory.getLog(SchemaGenerator.class);
    private static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";
    /**
     * Namespaces whose generated schemas are discarded in the SchemaOutputResolver callback: the
     * XML namespace, the base grammar's namespace and Atom.
     */
    private static final List<String> LIBRARY_NAMESPACES = Arrays.asList(XMLConstants.XML_NS_URI,
        "http://www.yahooapis.com/v1/base.rng", ATOM_NAMESPACE);
    
    static {
        try {
            // Only loads the class for its side effects; a missing class is not an error, so the
            // failure is logged at debug and construction goes on.
            Class.forName("syrenia.resource.Handler");
        } catch (Exception e) {
            if (LOG.isDebugEnabled()){
                LOG.debug("Could not find syrenia.resource.Handler.  If using auto-schema-generation with syrenia_tomcat, please install syrenia_resource_handler.  Otherwise, ignore this.");
            }
        }
    }
    
    private List<String> _packageNames;
    
    /**
     * Cached output bytes; null means not generated yet, and once set they are written out as is
     * on every later call.
     */
    private volatile byte[] _generatedGrammar;
    private volatile byte[] _generatedSchema;
    
    public SchemaGenerator(List<String> packageNames){
        _packageNames = packageNames;
    }
    
    /**
     * The first call builds, patches and caches the grammar, and later calls only write the cached
     * bytes; checked parse, parser-setup and transform failures are rethrown as JAXBException. The
     * stream is neither flushed nor closed here.
     */
    public void generateRelaxGrammar(OutputStream out) throws JAXBException, IOException {
        
        if (_generatedGrammar == null){
            
            try {
                Document doc = generateRelaxGrammarDoc();
                addYahooIncludes(doc);
                _generatedGrammar = serialize(doc);
    
            } catch (SAXException e){
                throw new JAXBException("Couldn't parse auto-generated schema", e);
            } catch (ParserConfigurationException e) {
                throw new JAXBException(e);
            } catch (TransformerException e){
                throw new JAXBException("Couldn't serialize result", e);
            }
        }
        
        out.write(_generatedGrammar);
        
    }
    
    private byte[] serialize(Document doc) throws TransformerException, UnsupportedEncodingException{
        // The default transformer does an identity copy of the DOM, so the bytes are the document
        // as built, only reformatted.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        
        // Enable indenting
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // This indent amount is an implementation-specific property; being namespace-qualified, it
        // is ignored rather than rejected by transformers that do not support it.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(byteOut, "UTF-8")));
        return byteOut.toByteArray();
    }
    
    /**
     * Reuses the schema already made by grammar generation, if any; otherwise it generates the
     * schema and caches it.
     */
    public void generateXMLSchema(OutputStream out) throws JAXBException, IOException {
        
        if (_generatedSchema == null){
            _generatedSchema = generateXMLSchema();
        }
        
        out.write(_generatedSchema);
        
    }
    
    private Document generateRelaxGrammarDoc() throws SAXException, ParserConfigurationException, IOException, JAXBException {
        
        //load up a schema grammar from the generated xml
        _generatedSchema = generateXMLSchema();

        Grammar xmlSchema = GrammarLoader.loadSchema(new InputSource(new ByteArrayInputStream(_generatedSchema)));
        // GrammarLoader yields null when it cannot turn the bytes into a grammar, which is
        // reported as a JAXBException.
        if (xmlSchema == null){
            throw new JAXBException("Couldn't convert XML Schema to Relax Grammar");
        }
        
        //convert to relax
        RELAXNGWriter writer = new RELAXNGWriter();
        // The writer emits SAX1 events instead of text, so the handler must collect them into a
        // DOM before the includes can be edited.
        DOMDocumentHandler handler = new DOMDocumentHandler();
        writer.setDocumentHandler(handler);
        writer.write(xmlSchema);

        return handler.getDocument();
    }
    
    private byte[] generateXMLSchema() throws JAXBException, IOException {

        final LinkedList<DOMResult> results = new LinkedList<DOMResult>();
        
        // Scans the configured packages for classes bearing either annotation and binds all of
        // them in one JAXBContext, so they share one set of generated schemas.
        AnnotatedClassScanner scanner = new AnnotatedClassScanner(new Class[]{XmlRootElement.class, XmlSchema.class});
        Set<Class<?>> classes = scanner.scan(_packageNames.toArray(new String[0]));
        JAXBContext context = JAXBContext.newInstance(new ArrayList<Class<?>>(classes).toArray(new Class[0]));
        
        context.generateSchema(new SchemaOutputResolver() {
            // JAXB calls this once per namespace; each call gets a fresh empty DOM to receive that
            // namespace's schema.
            public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
                DOMResult result;
                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                    result = new DOMResult(doc);
                    // Schemas of the library's own namespaces (XML, base, Atom) are not kept: the
                    // generated schema imports base.xsd and atom.xsd, and the generated grammar
                    // includes base.rng.
                    if (!LIBRARY_NAMESPACES.contains(namespaceUri)) {
                        results.add(result);
                    }
                    // Imports point at the system id of the imported namespace's document: the
                    // Atom namespace's at the shipped atom.xsd, all others at base.xsd.
                    result.setSystemId(ATOM_NAMESPACE.equals(namespaceUri)
                        ? "resource:atom.xsd" : "resource:base.xsd");//base system id for resolving relative references
                } catch (ParserConfigurationException e) {
                    // createOutput may only throw IOException, so the parser-setup failure travels
                    // as its cause.
                    throw (IOException)new IOException().initCause(e);
                }
                return result;
            }
        });

        // Only the last of the service's own schemas is kept. With several service namespaces the
        // others are dropped, and with none getLast throws NoSuchElementException.
        Document doc = (Document) results.getLast().getNode();
        
        try {
            // Serialization failures are rethrown as JAXBException, so callers deal with a single
            // error type.
            return serialize(doc);
        } catch (TransformerException e) {
            throw new JAXBException(e);
        }
        
    }
    
    /**
     * Makes the grammar extend the base grammar: the start element gets combine="choice", and an
     * include of base.rng is added unless the check finds one.
     */
    private void addYahooIncludes(Document doc){
        
        XPath xpath = XPathFactory.newInstance().newXPath();
        boolean includesBase = false;

        try {
            // The check holds when the XPath string value of an include whose href mentions
            // base.rng is non-empty; if evaluation throws, includesBase stays false and the
            // include is added.
            includesBase = !"".equals(xpath.evaluate("/grammar/include[contains(@href, 'base.rng')]", doc));
        
            //add a combine="choice" to the start node if it doesn't have one
            Element start = (Element) xpath.evaluate("/grammar/start", doc, XPathConstants.NODE);
            // DOM returns "" for a missing attribute; RELAX NG needs a combine method when an
            // included grammar also defines start, and choice lets either grammar's root match.
            if (start != null && "".equals(start.getAttribute("combine"))){
                start.setAttribute("combine", "choice");
            }

        } catch (XPathExpressionException e){
            LOG.error("Couldn't check for existing grammar includes", e);
        }
        
        if (!includesBase){
            addInclude(doc, "http://apis.vendor.example/v1/base.rng");
        }
        
    }

    private void addInclude(Document doc, String href){
        Element include = doc.createElementNS("http://relaxng.org/ns/structure/1.0", "include");
        include.setAttribute("href", href);
        // Takes the first element named grammar and assumes one exists; inserting before the first
        // child puts the include ahead of every definition.
        Node grammarNode = doc.getElementsByTagName("grammar").item(0);//there should only be one
        grammarNode.insertBefore(include, grammarNode.getFirstChild());
    }
    
    /**
     * A SAX1 DocumentHandler that rebuilds the event stream as a DOM, keeping the open elements on
     * a stack. startDocument must come first because it creates _doc. Elements and attributes are
     * created without namespaces, under the names the writer gives, and ignorable whitespace is
     * dropped.
     */
    private static class DOMDocumentHandler implements DocumentHandler {
        
        private Document    _doc;
        private Stack<Element>  _elementStack = new Stack<Element>();
        
        public Document getDocument(){
            return _doc;
        }
        
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Text is appended to the innermost open element; character data outside any element
            // would find the stack empty and throw.
            _elementStack.peek().appendChild(_doc.createTextNode(new String(ch, start, length)));
        }
        
        public void endDocument() {}
        
        public void endElement(String name) throws SAXException {
            // Each end tag closes the element pushed by its matching start, so the stack top is
            // always the current parent.
            _elementStack.pop();
        }
        
        public void ignorableWhitespace(char[] ch, int start, int length) {}
        
        public void processingInstruction(String target, String data) throws SAXException {
            _elementStack.peek().appendChild(_doc.createProcessingInstruction(target, data));
        }
        
        public void setDocumentLocator(Locator locator) {}
        
        public void startDocument() throws SAXException {
            try {
                _doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            } catch (ParserConfigurationException e) {
                throw new SAXException(e);
            }
        }
        
        public void startElement(String name, AttributeList atts) throws SAXException {
            Element e = _doc.createElement(name);
            for (int i=0; i<atts.getLength(); i++) {
                e.setAttribute(atts.getName(i), atts.getValue(i));
            }
            // The first element becomes the document root; every later one is nested under the
            // element now open.
            if (_elementStack.isEmpty()) {
                _doc.appendChild(e);
            } else {
                _elementStack.peek().appendChild(e);
            }
            _elementStack.push(e);
        }
    }
    
}

package syrenia.ws.util.filter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Transforms WADL into YSDL.
 */
public class YSDLGenerator
{
    /**
     * The name of the service.
     */
    private final String _serviceName;
    /**
     * The template used for transforming.
     */
    private final Templates _template;
    /**
     * The transformer factory to use.
     */
    private final TransformerFactory _transformerFactory =
        TransformerFactory.newInstance();
    /**
     * Indicates if the service is multi-lingual.
     */
    private boolean _serviceMultiLang;
    /**
     * The intl parameter for YSDL.
     */
    private String _serviceIntl;
    /**
     * The default language of the service.
     */
    private String _serviceDefaultLang;
    /**
     * The default test language for the service.
     */
    private String _serviceTestLang;

    /**
     * Initializes this instance.
     *
     * @param serviceName The name of the service.
     */
    public YSDLGenerator(String serviceName)
    {
        _serviceName = serviceName;
        
        try
        {
            // Compiled once per generator, because Templates are reusable while Transformers are
            // not. A missing stylesheet fails here, during filter init.
            _template = _transformerFactory.newTemplates(
                new StreamSource(Thread.currentThread().getContextClassLoader()
                    .getResourceAsStream("syrenia/ws/util/filter/ysdl.xsl")));
        }
        catch (TransformerConfigurationException e)
        {
            // Wrapped as an unchecked exception so the constructor can be called without declaring
            // the checked one.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Transforms the given wadl and writes YSDL output to the given stream.
     * 
     * @param wadl The WADL to transform.
     * 
     * @param out The stream to send output to.
     * 
     * @throws IOException if there's a problem writing to the stream.
     * 
     * @throws TransformerException if there's a specific problem transforming
     * the WADL into YSDL.
     */
    public void generate(byte[] wadl, OutputStream out)
        throws IOException, TransformerException
    {
        // Transform the document.
        Transformer transformer = _template.newTransformer();
        
        // Setup parameters.
        transformer.setParameter("serviceName", _serviceName);
        // Left unset when false, so the stylesheet's own default applies.
        if (_serviceMultiLang)
        {
            transformer.setParameter("serviceMultiLang", "true");
        }
        if (_serviceIntl != null)
        {
            transformer.setParameter("serviceIntl", _serviceIntl);
        }
        if (_serviceDefaultLang != null)
        {
            transformer.setParameter("serviceDefaultLang", _serviceDefaultLang);
        }
        if (_serviceTestLang != null)
        {
            transformer.setParameter("serviceTestLang", _serviceTestLang);
        }

        // Perform transformation.
        transformer.transform(new StreamSource(new ByteArrayInputStream(wadl)),
            new StreamResult(out));
    }
    
    /**
     * Sets whether the generated YSDL is multi-lingual.
     *
     * @param serviceMultiLang Whether the generated YSDL is multi-lingual.
     */
    public void setServiceMultiLang(boolean serviceMultiLang)
    {
        _serviceMultiLang = serviceMultiLang;
    }
    
    /**
     * Sets the international language "intl" of the service.
     *
     * @param serviceIntl The international language of the service.
     */
    public void setServiceIntl(String serviceIntl)
    {
        _serviceIntl = serviceIntl;
    }
    
    /**
     * Sets the default language of the service.
     *
     * @param serviceDefaultLang The default language of the service.
     */
    public void setServiceDefaultLang(String serviceDefaultLang)
    {
        _serviceDefaultLang = serviceDefaultLang;
    }
    
    /**
     * Sets a single test language to use for the service.
     *
     * @param serviceTestLang The test language of the service.
     */
    public void setServiceTestLang(String serviceTestLang)
    {
        _serviceTestLang = serviceTestLang;
    }
}

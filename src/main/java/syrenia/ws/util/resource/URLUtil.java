/*
 * Registers custom URL protocol handlers in one of two ways. If setHandlerFactory was called
 * first, the handler goes into the HandlerFactory; otherwise the handler's parent package is added
 * to the java.protocol.handler.pkgs system property, where the JDK looks for a class named
 * <pkg>.<protocol>.Handler. _factoryLock guards both the property update and the factory's
 * protocol map.
 */
package syrenia.ws.util.resource;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.TreeMap;

public class URLUtil
{
    private static final String HANDLER_PKGS = "java.protocol.handler.pkgs";

    /**
     * Null until setHandlerFactory is called; registerProtocolHandler checks it on each call, so
     * calling setHandlerFactory first decides which path is taken.
     */
    private static HandlerFactory _handlerFactory;
    private static final Object _factoryLock = new Object();
    
    public static void setHandlerFactory(HandlerFactory factory)
    {
        _handlerFactory = factory;
    }
        
    public static void registerProtocolHandler(String protocol, URLStreamHandler handler)
    {
        if (_handlerFactory != null)
        {
            _handlerFactory.addHandler(protocol, handler);
        }
        else
        {            
            // Attempt to derive the streamhandler package name
            String pkg;
            Package pack=handler.getClass().getPackage();
            if (pack == null)
                throw new IllegalArgumentException("Class loader did not define a package for class "+handler.getClass().getName());
            
          
            pkg = handler.getClass().getPackage().getName();
            
            // Check that the package ends with the protocol name
            String protocolPkg="."+protocol;
            // Example: protocol foo with handler class a.b.foo.Handler gives package a.b.foo,
            // which ends in .foo and is cut back to a.b, the prefix the JDK expects.
            if (!pkg.endsWith(protocolPkg))
                throw new IllegalArgumentException("Malformed handler class name, should be '<pkg>.<protocol>.Handler");
            
            // Register the package
            pkg= pkg.substring(0,pkg.length()-protocolPkg.length());
	
            synchronized(_factoryLock)
            {					
                String p= System.getProperty(HANDLER_PKGS);
                if (p != null && !p.equals(""))
                {
                    // Wrapping both sides in bars forces a whole-entry match: with p = x|a.b.c,
                    // adding a.b still appends, because |a.b| does not occur in |x|a.b.c|.
                    if (("|" + p + "|").indexOf("|" + pkg + "|") == -1)
                        p= p + "|" + pkg;
                }
                else 
                    p= pkg;
                System.setProperty(HANDLER_PKGS, p);                
            }
        }
    }

    static class HandlerFactory
        implements URLStreamHandlerFactory
    {
        private TreeMap<String, URLStreamHandler> protocolMap = new TreeMap<String, URLStreamHandler>();   
            
        void addHandler(String protocol, URLStreamHandler handler)
        {
            synchronized(_factoryLock)
            {
                protocolMap.put(protocol, handler);
            }
        }
            
            
        public URLStreamHandler createURLStreamHandler(String protocol)
        {
            URLStreamHandler handler = null;
            
            synchronized(_factoryLock)
            {
                // A null or unknown protocol yields null, which under the URLStreamHandlerFactory
                // contract lets URL fall back to its default handler lookup.
                handler = (protocol != null? protocolMap.get(protocol):null);
            }
        
            return handler;
        }
        
    }

}

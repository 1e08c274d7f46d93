/*
 * Stand-in for the container's resource URL handler, which no registry serves: opens
 * "resource:<name>" URLs as class-path resources. It registers itself when loaded; the JDK finds
 * it only on the container's (system) class path.
 */
package syrenia.resource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import syrenia.ws.util.resource.URLUtil;

public class Handler
    extends URLStreamHandler
{
    static
    {
        URLUtil.registerProtocolHandler("resource", new Handler());
    }

    protected URLConnection openConnection(URL url)
        throws IOException
    {
        URL resource = Thread.currentThread().getContextClassLoader().getResource(url.getPath());
        if (resource == null)
        {
            throw new FileNotFoundException(url.toString());
        }
        return resource.openConnection();
    }
}

package syrenia.ws.util.sample;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.DispatcherType;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;

import com.sun.jersey.spi.container.servlet.ServletContainer;

import syrenia.ws.util.filter.WebServiceFilter;

/**
 * Runs WebServiceFilter in front of Jersey in embedded Jetty and talks raw HTTP/1.0 to it.
 */
public abstract class WebServiceHarness {
  /**
   * Static, so there is one server per test class; start() replaces it and stop() stops the latest
   * one.
   */
  private static Server server;
  private static int port;

  /** WebServiceFilter with the given name=value init parameters in front of Jersey. */
  protected static ServletContextHandler service(String... filterParams) {
    ServletContextHandler context = new ServletContextHandler();
    FilterHolder filter = new FilterHolder(WebServiceFilter.class);
    for (String param : filterParams) {
      // Splits at the first '=', so yivConfig=name=[A-Za-z ]+ gives the name yivConfig and the
      // value name=[A-Za-z ]+; a parameter with no '=' makes substring throw.
      int i = param.indexOf('=');
      filter.setInitParameter(param.substring(0, i), param.substring(i + 1));
    }
    context.addFilter(filter, "/*", java.util.EnumSet.of(DispatcherType.REQUEST));
    context.addServlet(jersey("jersey"), "/*");
    return context;
  }

  protected static ServletHolder jersey(String name) {
    ServletHolder holder = new ServletHolder(name, ServletContainer.class);
    holder.setInitParameter("com.sun.jersey.config.property.packages", "syrenia.ws.util");
    holder.setInitParameter("com.sun.jersey.config.property.WadlGeneratorConfig",
        "syrenia.ws.util.ExtendedWadlGeneratorConfig");
    return holder;
  }

  protected static void start(ServletContextHandler context) throws Exception {
    // Port 0 lets the OS choose a free port, which is read back from the first connector once the
    // server has started.
    server = new Server(0);
    server.setHandler(context);
    server.start();
    port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  /** Sends one request; headers are "Name: value" lines. */
  protected static Reply call(String method, String path, String body, String... headers)
      throws Exception {
    try (Socket socket = new Socket("localhost", port)) {
      StringBuilder head = new StringBuilder(method + " " + path + " HTTP/1.0\r\n");
      for (String header : headers) {
        head.append(header).append("\r\n");
      }
      byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
      // Content-Length is sent only when there is a body, so a POST with "" still sends 0, while a
      // null body sends no length header.
      if (body != null) {
        head.append("Content-Length: ").append(bytes.length).append("\r\n");
      }
      OutputStream out = socket.getOutputStream();
      out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
      out.write(bytes);
      out.flush();
      InputStream in = socket.getInputStream();
      String raw = IOUtils.toString(in, "UTF-8");
      // The first CRLF CRLF ends the headers; everything after it is the body, which is empty for
      // HEAD and OPTIONS answers.
      int split = raw.indexOf("\r\n\r\n");
      return new Reply(raw.substring(0, split), raw.substring(split + 4));
    }
  }

  public static class Reply {
    public final String head;
    public final String body;
    public final int status;

    Reply(String head, String body) {
      this.head = head;
      this.body = body;
      // The status is the second space-separated token of the status line, so "HTTP/1.1 201
      // Created" gives 201.
      this.status = Integer.parseInt(head.split(" ")[1]);
    }

    /** The first value of the header, or null. */
    public String header(String name) {
      // The pattern is multiline and case-insensitive, so it matches the name at the start of any
      // header line in any case; the value is trimmed and only the first match is returned.
      Matcher m = Pattern.compile("(?im)^" + name + ":\\s*(.*?)\\s*$").matcher(head);
      return m.find() ? m.group(1) : null;
    }

    @Override
    public String toString() {
      return head + "\n\n" + body;
    }
  }
}

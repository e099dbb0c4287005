package tech.prinolia.express;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.Consumer;

import javax.net.ssl.SSLContext;

import lombok.val;

public final class Express {
  private final InetSocketAddress address;
  public Consumer<Request> notFound;
  private Router router;

  public Express(final InetSocketAddress address) {
    this.address = address;
  }

  public static Express create(final int port) {
    return new Express(new InetSocketAddress(port));
  }

  public static Express create(final int port, final String address) {
    return new Express(new InetSocketAddress(address, port));
  }

  public Express notFound(final Consumer<Request> handler) {
    this.notFound = handler;
    return this;
  }

  public Express router(final Router router) {
    this.router = router;
    return this;
  }

  /**
   * Binds and starts at once; a backlog of 0 lets the system choose the queue length. router(...)
   * must be set first, or hook fails on a null router.
   */
  public void listen() throws IOException {
    val httpServer = HttpServer.create(this.address, 0);
    this.hook(httpServer);
    httpServer.start();
  }

  public void listenSecure(final SSLContext sslContext) throws IOException {
    val httpsServer = HttpsServer.create(this.address, 0);
    // TLS settings are applied before start() so the server never accepts a connection without
    // them.
    httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
    this.hook(httpsServer);
    httpsServer.start();
  }

  /**
   * Each map key becomes a context path, which HttpServer matches by longest prefix. Callbacks are
   * read only here, so Router changes made afterwards are not served.
   */
  public void hook(final HttpServer httpServer) {
    for (val routes : this.router.get.entrySet())
      httpServer.createContext(routes.getKey(),
          new Route(Route.RouteType.GET, routes.getValue(), this));
    for (val routes : this.router.post.entrySet())
      httpServer.createContext(routes.getKey(),
          new Route(Route.RouteType.POST, routes.getValue(), this));
    for (val routes : this.router.put.entrySet())
      httpServer.createContext(routes.getKey(),
          new Route(Route.RouteType.PUT, routes.getValue(), this));
    for (val routes : this.router.delete.entrySet())
      httpServer.createContext(routes.getKey(),
          new Route(Route.RouteType.DELETE, routes.getValue(), this));
    for (val routes : this.router.patch.entrySet())
      httpServer.createContext(routes.getKey(),
          new Route(Route.RouteType.PATCH, routes.getValue(), this));
  }
}

/*
 * Maps paths to chains of Route objects and serves them through the JDK's built-in HttpServer or
 * HttpsServer. The handlers come from a Router, which hook reads once when listen or listenSecure
 * runs. The router and its routes must therefore be set before then, because paths added to the
 * Router afterwards get no context.
 */
package tech.prinolia.express;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.net.ssl.SSLContext;

import lombok.val;

public final class Express {
  private final InetSocketAddress address;
  /**
   * Left null until notFound(...) sets it; each Route is given this whole instance, so the Route
   * objects can reach this field.
   */
  public Consumer<Request> notFound;
  /**
   * Starts as an empty Router, so if router(...) is never called, hook creates no contexts.
   */
  private Router router = new Router();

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
   * Binds and starts at once; a backlog of 0 lets the system choose the queue length.
   */
  public void listen() throws IOException {
    val httpServer = HttpServer.create(this.address, 0);
    this.hook(httpServer);
    httpServer.start();
  }

  public void listenSecure(final SSLContext sslContext) throws IOException {
    val httpsServer = HttpsServer.create(this.address, 0);
    // The configurator must be set before start so the server can perform TLS handshakes with this
    // context.
    httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
    this.hook(httpsServer);
    httpsServer.start();
  }

  /**
   * HttpServer.createContext throws IllegalArgumentException if the server already has a context
   * for a path, so calling hook twice on one server fails.
   */
  public void hook(final HttpServer httpServer) {
    val contexts = new HashMap<String, Route>();
    // The order of these loops matters, because each later method's route becomes the head of its
    // path's chain. For "/a" with GET and PATCH handlers, the context gets the PATCH route, whose
    // next is the GET route, whose next is null.
    for (val routes : this.router.get.entrySet())
      chain(contexts, routes.getKey(),
          new Route(Route.RouteType.GET, routes.getValue(), this));
    for (val routes : this.router.post.entrySet())
      chain(contexts, routes.getKey(),
          new Route(Route.RouteType.POST, routes.getValue(), this));
    for (val routes : this.router.put.entrySet())
      chain(contexts, routes.getKey(),
          new Route(Route.RouteType.PUT, routes.getValue(), this));
    for (val routes : this.router.delete.entrySet())
      chain(contexts, routes.getKey(),
          new Route(Route.RouteType.DELETE, routes.getValue(), this));
    for (val routes : this.router.patch.entrySet())
      chain(contexts, routes.getKey(),
          new Route(Route.RouteType.PATCH, routes.getValue(), this));
    contexts.forEach(httpServer::createContext);
  }

  /** Puts the route on its path, with the route it displaces as its next. */
  private static void chain(final Map<String, Route> contexts, final String path,
      final Route route) {
    // HashMap.put returns null for the first route on a path, which ends the chain there.
    route.next = contexts.put(path, route);
  }
}

/*
 * Serves one HTTP method as one link of a singly linked chain of routes. Each exchange walks the
 * chain until a route's type matches the request method. An unmatched exchange falls to the shared
 * Express instance's notFound callback, or else to an empty 404.
 */
package tech.prinolia.express;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.function.Consumer;

/** One method's callback on a path; other methods go to next, then to notFound, else 404. */
final class Route implements HttpHandler {
  enum RouteType { GET, POST, PUT, DELETE, PATCH }

  private final RouteType type;
  private final Consumer<Request> callback;
  /**
   * notFound is read on each request, so a callback set after the server starts still applies.
   */
  private final Express express;
  /**
   * Package-private and mutable so the chain can be linked after construction; null marks the last
   * link.
   */
  Route next;

  Route(final RouteType type, final Consumer<Request> callback, final Express express) {
    this.type = type;
    this.callback = callback;
    this.express = express;
  }

  @Override
  public void handle(final HttpExchange exchange) {
    // Compared case-sensitively against the enum constant name, so a method sent as "get" matches
    // no route.
    if (exchange.getRequestMethod().equals(this.type.name()))
      this.callback.accept(new Request(exchange));
    else if (this.next != null)
      this.next.handle(exchange);
    else if (this.express.notFound != null)
      this.express.notFound.accept(new Request(exchange));
    else
      new Request(exchange).send(404, "");
  }
}

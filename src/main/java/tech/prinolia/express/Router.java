/*
 * Collects handlers per HTTP method in five public maps keyed by path, which Express.hook reads to
 * build its contexts. Each setter returns this so calls can be chained. Registering the same
 * method and path again replaces the earlier handler.
 */
package tech.prinolia.express;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class Router {
  public final Map<String, Consumer<Request>> get = new HashMap<>();
  public final Map<String, Consumer<Request>> post = new HashMap<>();
  public final Map<String, Consumer<Request>> put = new HashMap<>();
  public final Map<String, Consumer<Request>> delete = new HashMap<>();
  public final Map<String, Consumer<Request>> patch = new HashMap<>();

  public Router get(final String route, final Consumer<Request> cb) {
    this.get.put(route, cb);
    return this;
  }

  public Router post(final String route, final Consumer<Request> cb) {
    this.post.put(route, cb);
    return this;
  }

  public Router put(final String route, final Consumer<Request> cb) {
    this.put.put(route, cb);
    return this;
  }

  public Router delete(final String route, final Consumer<Request> cb) {
    this.delete.put(route, cb);
    return this;
  }

  public Router patch(final String route, final Consumer<Request> cb) {
    this.patch.put(route, cb);
    return this;
  }

  /**
   * Overwrites any handler this path already has in all five maps. To give one method a different
   * handler, call that method's setter after this.
   */
  public Router all(final String route, final Consumer<Request> cb) {
    this.get.put(route, cb);
    this.post.put(route, cb);
    this.put.put(route, cb);
    this.delete.put(route, cb);
    this.patch.put(route, cb);
    return this;
  }
}

/*
 * Starts real servers on loopback ports, drives them with the JDK HttpClient, and compares "status
 * body" strings. Java runs static initializers in textual order, so the static block sets the
 * JVM-wide key and trust store properties before CLIENT is created. As a result, the default
 * SSLContext used by the client and by listenSecure both load the same PKCS12 store.
 */
package tech.prinolia.express;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.time.Duration;
import java.util.List;

import javax.net.ssl.SSLContext;

import lombok.SneakyThrows;
import lombok.val;
import org.junit.jupiter.api.Test;

class ExpressTest {
  static {
    val store = ExpressTest.class.getResource("/localhost.p12").getPath();
    for (val kind : List.of("keyStore", "trustStore")) {
      System.setProperty("javax.net.ssl." + kind, store);
      System.setProperty("javax.net.ssl." + kind + "Password", "changeit");
    }
  }

  private static final HttpClient CLIENT = HttpClient.newHttpClient();

  @SneakyThrows
  private static int freePort() {
    // Port 0 makes the OS pick a free port. The socket is closed on return so the server under
    // test can bind that number.
    try (val socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  @SneakyThrows
  private static String send(final String method, final String url, final String body) {
    val request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(5))
        .method(method, HttpRequest.BodyPublishers.ofString(body)).build();
    val response = CLIENT.send(request, BodyHandlers.ofString());
    // For example, status 404 with an empty body gives "404 ", with a trailing space.
    return response.statusCode() + " " + response.body();
  }

  @SneakyThrows
  private static String echo(final Request request) {
    // @SneakyThrows lets readAllBytes' IOException escape the route lambda without a checked
    // wrapper.
    return new String(request.exchange.getRequestBody().readAllBytes(), "UTF-8");
  }

  private static Router router() {
    // POST answers 201 rather than 200, so its assertion can tell it apart from the other methods.
    return new Router().get("/", r -> r.send(200, "GET")).post("/", r -> r.send(201, echo(r)))
        .put("/", r -> r.send(200, "PUT")).delete("/", r -> r.send(200, "DELETE"))
        .patch("/", r -> r.send(200, "PATCH"));
  }

  @Test
  void listenServesEachMethodOnOnePath() throws Exception {
    val port = freePort();
    Express.create(port, "127.0.0.1").router(router()).listen();
    for (val method : List.of("GET", "PUT", "DELETE", "PATCH"))
      assertEquals("200 " + method, send(method, "http://127.0.0.1:" + port, ""));
    // The non-ASCII character checks UTF-8 in both directions: the request body decoded by echo,
    // and the response encoded by send.
    assertEquals("201 héllo", send("POST", "http://127.0.0.1:" + port, "héllo"));
  }

  @Test
  void allAnswersEveryMethod() throws Exception {
    val port = freePort();
    Express.create(port, "127.0.0.1").router(new Router().all("/", r -> r.send(200, "all")))
        .listen();
    for (val method : List.of("GET", "POST", "PUT", "DELETE", "PATCH"))
      assertEquals("200 all", send(method, "http://127.0.0.1:" + port, ""));
  }

  @Test
  void methodWithNoCallbackReachesNotFoundElse404() throws Exception {
    val port = freePort();
    // GET has a callback that sends nothing, and POST has no route, so POST runs off the end of
    // the chain.
    val express = Express.create(port, "127.0.0.1").router(new Router().get("/", r -> { }));
    express.listen();
    // With no notFound set, Route sends an empty 404.
    assertEquals("404 ", send("POST", "http://127.0.0.1:" + port, ""));
    // Set after listen; this takes effect because Route reads notFound per request.
    express.notFound(r -> r.send(404, "none"));
    assertEquals("404 none", send("POST", "http://127.0.0.1:" + port, ""));
    val bare = freePort();
    Express.create(bare, "127.0.0.1").listen();
    // Only the first three characters, the status code, are compared.
    assertEquals("404", send("GET", "http://127.0.0.1:" + bare, "").substring(0, 3));
  }

  @Test
  void hookServesOnTheCallersServer() throws Exception {
    val server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // The test creates, starts and stops the server itself. Its port is read back after start,
    // because port 0 left the choice to the OS.
    Express.create(0).router(router()).hook(server);
    server.start();
    val port = server.getAddress().getPort();
    assertEquals("200 GET", send("GET", "http://127.0.0.1:" + port, ""));
    server.stop(0);
  }

  @Test
  void listenSecureServesOverHttps() throws Exception {
    val port = freePort();
    // The default context is built from the store properties set in the static block.
    Express.create(port, "127.0.0.1").router(router()).listenSecure(SSLContext.getDefault());
    assertEquals("200 PUT", send("PUT", "https://127.0.0.1:" + port, ""));
  }
}

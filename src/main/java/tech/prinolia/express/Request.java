package tech.prinolia.express;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;
import lombok.val;

/** What a callback receives for one request. */
public final class Request {
  public final HttpExchange exchange;

  public Request(final HttpExchange exchange) {
    this.exchange = exchange;
  }

  /** Sends the status with the body as UTF-8, then closes the exchange. */
  @SneakyThrows
  public void send(final int status, final String body) {
    val bytes = body.getBytes(StandardCharsets.UTF_8);
    this.exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    this.exchange.getResponseBody().write(bytes);
    this.exchange.close();
  }
}

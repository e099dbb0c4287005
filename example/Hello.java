/*
 * Starts an HTTP server on the port given as the first argument. It answers GET / with a fixed
 * greeting and POST / with the request body echoed back. Requests no route takes go to a not-found
 * callback that answers 404.
 */
import java.io.IOException;
import java.io.UncheckedIOException;

import tech.prinolia.express.Express;
import tech.prinolia.express.Request;
import tech.prinolia.express.Router;

public final class Hello {
  public static void main(final String[] args) throws IOException {
    // A missing or non-numeric argument throws here, before any server is created.
    final int port = Integer.parseInt(args[0]);
    Express.create(port)
        .router(new Router()
            .get("/", request -> request.send(200, "Hello, world!\n"))
            .post("/", request -> request.send(200, body(request))))
        .notFound(request -> request.send(404, "Not found\n"))
        .listen();
    System.out.println("Listening on http://localhost:" + port);
  }

  private static String body(final Request request) {
    try {
      // Reads the whole body into memory. The charset is named by string, so its checked
      // UnsupportedEncodingException is an IOException and is covered by the catch below.
      return new String(request.exchange.getRequestBody().readAllBytes(), "UTF-8");
    } catch (final IOException e) {
      // Wrapped because the route lambda is a Consumer, which cannot throw checked exceptions.
      throw new UncheckedIOException(e);
    }
  }
}

package cn.evrivo.tianfutv.core;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * A test's own HTTP server on a free local port: it serves one body at every path, answers HEAD
 * with its length and a Range request with that part, sending chunkBytes at a time every
 * chunkDelayMs. It records the Range header of each GET.
 */
public class LocalServer implements AutoCloseable {

	public final List<String> ranges = new CopyOnWriteArrayList<>();

	/** While set, every request is answered 404. */
	public volatile boolean missing;

	/** A Range header that is answered 404. */
	public volatile String refused;

	/** While set, a Range header is ignored and the whole body is sent with 200. */
	public volatile boolean wholeBody;

	private final HttpServer server;

	public LocalServer(final byte[] body, final int chunkBytes, final long chunkDelayMs) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				int from = 0;
				int to = body.length - 1;
				String range = exchange.getRequestHeaders().getFirst("Range");
				if (missing || (range != null && range.equals(refused))) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				if ("HEAD".equals(exchange.getRequestMethod())) {
					exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
					exchange.sendResponseHeaders(200, -1);
					exchange.close();
					return;
				}
				ranges.add(String.valueOf(range));
				if (wholeBody) {
					range = null;
				}
				if (range != null) {
					String[] parts = range.substring("bytes=".length()).split("-");
					from = Integer.parseInt(parts[0]);
					to = Integer.parseInt(parts[1]);
				}
				exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
				try (OutputStream os = exchange.getResponseBody()) {
					for (int i = from; i <= to; i += chunkBytes) {
						os.write(body, i, Math.min(chunkBytes, to + 1 - i));
						os.flush();
						if (chunkDelayMs > 0) {
							Thread.sleep(chunkDelayMs);
						}
					}
				} catch (InterruptedException | IOException e) {
					// the client went away
				}
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}

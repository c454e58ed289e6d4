// Stand-in server for tests: replaces the servers the app calls. It is the app's HTTP proxy on 127.0.0.1
// (http.proxyHost/http.proxyPort) and dispatches each request on its host and path; nothing leaves the machine.
package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	public static final int DEFAULT_PORT = 8088;

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	final Accounts accounts = new Accounts();
	final SignIn signIn = new SignIn(accounts);
	final StockServices stocks = new StockServices(accounts);
	final Blog blog = new Blog(accounts, stocks);

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::dispatch);
		server.setExecutor(executor);
		server.start();
	}

	/** A server with fresh state on a free loopback port. */
	public static StubServer start() {
		try {
			return new StubServer(0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Points this JVM's HTTP proxy at the server. */
	public StubServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			}
			host = host.toLowerCase();
			String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
			if (!signIn.handle(ex, host, path) && !blog.handle(ex, host, path) && !stocks.handle(ex, host, path))
				Http.send(ex, 404, "text/plain; charset=utf-8", "no stand-in for " + host + path);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Http.send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println(s.port());
	}
}

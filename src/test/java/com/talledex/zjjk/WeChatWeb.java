/*
 * Stands in for the WeChat web API so tests never reach the network. start() creates, only once,
 * an HTTP server on the loopback interface at a free port. It answers each request path from the
 * answers map and records every request URI in order. It also installs a JVM-wide https handler
 * that sends requests for the API host to that server and refuses all other hosts. Each test calls
 * start() to forget earlier answers and requests, then answer() to register response bodies by
 * path.
 */
package com.talledex.zjjk;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

/**
 * The WeChat web API for tests. The app asks https://api.weixin.qq.com/sns/... for tokens and user info; a test
 * answers those paths from an HTTP server on 127.0.0.1. An https handler, set once for the JVM, sends requests
 * for that host to the local server and refuses every other https host, so no test reaches a real one.
 */
public final class WeChatWeb {
	private static final String HOST = "api.weixin.qq.com";
	private static HttpServer server;
	/**
	 * Keyed by path only, so one answer serves any query string. Concurrent collections are used
	 * because the server's dispatcher thread writes them while the test thread reads them.
	 */
	private static final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
	/** Path and query of each request, in order */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();

	private WeChatWeb() {
	}

	/** Starts the server (once), forgets earlier answers and requests; returns its http address ending in "/". */
	public static synchronized String start() throws IOException {
		if (server == null) {
			// Port 0 lets the system pick a free port, which is read back later through
			// getAddress.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				requests.add(exchange.getRequestURI().toString());
				byte[] body = answers.get(exchange.getRequestURI().getPath());
				// A path with no answer gets 404 and no body (length -1); any other path gets 200
				// with the exact body length.
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			});
			// its dispatcher thread takes the daemon state of the thread that starts it: a daemon lets the JVM end
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			try {
				// Joining waits until server.start has returned, so the server is running before
				// any request can arrive.
				starter.join();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// The URL stream handler factory can be set only once per JVM, and the server == null
			// guard ensures that. Returning null for other protocols keeps their default handlers.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					if (!HOST.equals(u.getHost())) {
						throw new IOException("tests reach no outside host: " + u.getHost());
					}
					// getFile keeps both path and query, so the local server records the same
					// request the app made.
					return new URL("http", "127.0.0.1", server.getAddress().getPort(), u.getFile()).openConnection();
				}
			});
		}
		answers.clear();
		requests.clear();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public static void answer(String path, String json) {
		answer(path, json.getBytes(StandardCharsets.UTF_8));
	}

	public static void answer(String path, byte[] body) {
		answers.put(path, body);
	}
}

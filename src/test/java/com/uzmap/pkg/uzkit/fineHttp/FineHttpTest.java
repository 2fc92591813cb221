/*
 * Runs FineHttp requests against a JDK HttpServer on a free local port and checks the Response
 * handed to the listener. The checks cover the echoed method, cookie and body, redirects, empty
 * and error replies, charset and gzip decoding, multipart progress reports and cancelling. Every
 * handler answers through send(), which can gzip the body. With the last request argument true the
 * request is done before request() returns, so run() expects its one response already queued; with
 * false, the tests poll the queue with a timeout.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FineHttpTest {
	private HttpServer server;
	private String base;
	/**
	 * stopServer opens this latch so that a /slow handler still waiting returns before the server
	 * stops.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Counted down when /slow is reached, so cancel is only called on a request the server is
	 * holding.
	 */
	private final CountDownLatch slowArrived = new CountDownLatch(1);
	/**
	 * A blocking queue lets tests wait, with a timeout, for responses delivered off the test
	 * thread.
	 */
	private final BlockingQueue<Response> responses = new LinkedBlockingQueue<Response>();
	/**
	 * Each report is stored as the state, a space and the JSON. The list is read only after a
	 * synchronous request.
	 */
	private final List<String> reports = new ArrayList<String>();
	private final FineHttp.Listener listener = new FineHttp.Listener() {
		public void onResponse(Response response) {
			responses.add(response);
		}

		public void onReport(int state, JSONObject report) {
			reports.add(state + " " + report);
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 takes any free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers "METHOD|Cookie header|request body".
		server.createContext("/echo", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			send(ex, 200, "text/plain", (ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("Cookie")
					+ "|" + body).getBytes(StandardCharsets.UTF_8), false);
		});
		server.createContext("/hop", ex -> {
			ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
			ex.getResponseHeaders().add("Location", "/echo");
			send(ex, 302, null, new byte[0], false);
		});
		server.createContext("/loop", ex -> {
			ex.getResponseHeaders().add("Location", "/loop");
			send(ex, 302, null, new byte[0], false);
		});
		server.createContext("/empty", ex -> send(ex, 204, null, new byte[0], false));
		server.createContext("/missing", ex -> send(ex, 404, "text/plain", "no such page".getBytes(), false));
		server.createContext("/gbk", ex -> send(ex, 200, "text/plain", "直播".getBytes("GBK"), false));
		server.createContext("/gbk-named", ex -> send(ex, 200, "text/plain; charset=GBK", "直播".getBytes("GBK"), false));
		server.createContext("/bom-gzip", ex -> send(ex, 200, "text/plain; charset=utf-8",
				("\uFEFF直播").getBytes(StandardCharsets.UTF_8), true));
		server.createContext("/slow", ex -> {
			slowArrived.countDown();
			try {
				release.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			send(ex, 200, "text/plain", "late".getBytes(), false);
		});
		// A pool of threads means a /slow handler waiting on release does not hold up other
		// exchanges.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		release.countDown();
		server.stop(0);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body, boolean gzip) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().add("Content-Type", type);
		}
		if (gzip) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
				out.write(body);
			}
			body = zipped.toByteArray();
			ex.getResponseHeaders().add("Content-Encoding", "gzip");
		}
		// For this server a length of -1 means no body, while 0 would mean a chunked body. That is
		// why the empty 204 and 302 replies send -1.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Response run(String method, RequestParam param) {
		FineHttp.request(method, param, listener, true);
		// Exactly one response must already be queued when request() returns.
		assertEquals(1, responses.size());
		return responses.poll();
	}

	private File tempFile(String text) throws Exception {
		File f = File.createTempFile("upload", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void getHeadPostAndPutEachDeliverOneResponse() throws Exception {
		Response get = run("get", new RequestParam(base + "/echo"));
		assertEquals(200, get.code);
		// With no Cookie header the echo shows null, and the empty body leaves nothing after the
		// last bar. The header key reads "Content-type" because the JDK server's header map
		// capitalises only the first letter of a name.
		assertEquals("GET|null|", get.content);
		assertEquals("text/plain", get.headers.getString("Content-type"));

		Response head = run("head", new RequestParam(base + "/echo"));
		assertEquals(200, head.code);
		assertNull(head.content);
		assertEquals("text/plain", head.headers.getString("Content-type"));

		RequestParam form = new RequestParam(base + "/echo");
		form.values.add(new KeyValue("name", "a b"));
		form.values.add(new KeyValue("n", "1"));
		// Form values are URL-encoded in order, so the space in "a b" becomes +.
		assertEquals("POST|null|name=a+b&n=1", run("post", form).content);

		// PUT on the background executor, its body one file sent raw.
		RequestParam put = new RequestParam(base + "/echo");
		// A file with a null name is expected to make up the whole raw body.
		put.files.add(new KeyValue(null, tempFile("raw bytes").getPath()));
		FineHttp.request("put", put, listener, false);
		Response r = responses.poll(10, TimeUnit.SECONDS);
		assertEquals("PUT|null|raw bytes", r.content);
	}

	@Test
	public void redirectStoresTheHopsCookieAndTheNextHopSendsIt() {
		// Under its own host name, so the cookie reaches no other test's requests.
		RequestParam post = new RequestParam(base.replace("127.0.0.1", "localhost") + "/hop");
		post.body = "text body";
		// The POST to /hop gets a 302 with a cookie. The echo shows that the follow-up to /echo
		// kept the method and the body and carried sid=abc.
		Response r = run("post", post);
		assertEquals(200, r.code);
		assertEquals("POST|sid=abc|text body", r.content);
	}

	@Test
	public void aRedirectLoopEndsInTheRedirectAndEachHopClosesItsOwnConnection() throws Exception {
		for (String method : new String[] {"get", "head", "post", "put"}) {
			// /loop always points back at itself, and each method is expected to stop with that
			// 302 as its response.
			assertEquals(method, 302, run(method, new RequestParam(base + "/loop")).code);
		}
		// A bare server socket plays one hop, so the test can see whether the client closes that
		// connection after following the redirect.
		try (ServerSocket hops = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			for (String method : new String[] {"head", "post", "put"}) {
				FineHttp.request(method, new RequestParam("http://127.0.0.1:" + hops.getLocalPort() + "/"), listener, false);
				try (Socket hop = hops.accept()) {
					hop.setSoTimeout(5000);
					InputStream in = hop.getInputStream();
					// Reads the request up to its blank line, with tail keeping the last four
					// bytes read. After CR LF CR LF it equals 0x0d0a0d0a and the loop ends; b >= 0
					// fails if the stream ends first.
					for (int tail = 0; tail != 0x0d0a0d0a;) {
						int b = in.read();
						assertTrue(b >= 0);
						tail = tail << 8 | b;
					}
					hop.getOutputStream().write(("HTTP/1.1 302 Found\r\nLocation: " + base
							+ "/echo\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					assertEquals(method, 200, responses.poll(10, TimeUnit.SECONDS).code);
					try {
						// A read of -1 means the client closed this hop. A read that hits the 5 s
						// timeout throws SocketTimeoutException, which is not a SocketException,
						// so a hop left open fails the test.
						assertEquals(method, -1, in.read());
					} catch (SocketException reset) {
						// closed by a shutdown; a connection left open times out instead
					}
				}
			}
		}
	}

	@Test
	public void noContentIsAnEmptyContent() {
		for (String method : new String[] {"post", "put"}) {
			Response r = run(method, new RequestParam(base + "/empty"));
			assertEquals(method, 204, r.code);
			// A 204 reply is expected to give an empty string as content, not null.
			assertEquals(method, "", r.content);
		}
	}

	@Test
	public void errorStatusGivesTheCodeOrWithNeedErrorInfoTheErrorBody() {
		Response plain = run("get", new RequestParam(base + "/missing"));
		assertEquals(404, plain.code);
		// Without needErrorInfo, the error is "error:" plus the status and the content stays null.
		// With it, the error is the reply body.
		assertEquals("error:404", plain.error);
		assertNull(plain.content);

		RequestParam info = new RequestParam(base + "/missing");
		info.needErrorInfo = true;
		assertEquals("no such page", run("get", info).error);
	}

	@Test
	public void charsetComesFromResponseElseRequestAndGzipAndBomAreUndone() {
		// A charset named by the response is used as it stands. /gbk names none, so the POST
		// decodes with the request's GBK, while the plain GET decodes as UTF-8 and gives the
		// mangled string. /bom-gzip is unzipped and its leading byte-order mark dropped for GET
		// and POST alike.
		assertEquals("直播", run("get", new RequestParam(base + "/gbk-named")).content);
		RequestParam gbk = new RequestParam(base + "/gbk");
		gbk.charset = "GBK";
		assertEquals("直播", run("post", gbk).content);
		assertEquals(new String("直播".getBytes(Charset.forName("GBK")), StandardCharsets.UTF_8),
				run("get", new RequestParam(base + "/gbk")).content);
		assertEquals("直播", run("get", new RequestParam(base + "/bom-gzip")).content);
		assertEquals("直播", run("post", new RequestParam(base + "/bom-gzip")).content);
	}

	@Test
	public void multipartPostWithReportSendsProgressThenOutcome() throws Exception {
		RequestParam p = new RequestParam(base + "/echo");
		p.values.add(new KeyValue("title", "标题"));
		p.files.add(new KeyValue("video", tempFile("file content").getPath()));
		p.report = true;
		// Run synchronously with report set, so the outcome is delivered as reports rather than as
		// a Response.
		FineHttp.request("post", p, listener, true);

		assertTrue(responses.isEmpty());
		assertEquals(2, reports.size());
		assertTrue(reports.get(0), reports.get(0).startsWith("0 ") && reports.get(0).contains("\"status\":0"));
		// substring(2) cuts the one-digit state and its space off the second report, leaving the
		// JSON.
		JSONObject outcome = new JSONObject(reports.get(1).substring(2));
		assertEquals(1, outcome.getInt("status"));
		assertEquals(200, outcome.getInt("statusCode"));
		assertEquals(100, outcome.getInt("progress"));
		String body = outcome.getString("body");
		// The echoed body starts with the boundary line after the echo prefix. Each text part
		// carries its own UTF-8 content type, and the file part carries a filename.
		assertTrue(body, body.startsWith("POST|null|--"));
		assertTrue(body, body.contains("name=\"title\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n标题\r\n"));
		assertTrue(body, body.contains("name=\"video\"; filename=\""));
		assertTrue(body, body.contains("\r\n\r\nfile content\r\n--"));
	}

	@Test
	public void cancelAbortsTheRunningRequest() throws Exception {
		BaseHttpTask task = FineHttp.request("get", new RequestParam(base + "/slow"), listener, false);
		// Waiting until the server holds the request makes cancel hit a request that is in flight.
		assertTrue(slowArrived.await(10, TimeUnit.SECONDS));
		task.cancel();
		Response r = responses.poll(5, TimeUnit.SECONDS);
		// Cancelling is expected to deliver a Response with code -1 and the network-error message.
		assertEquals(-1, r.code);
		assertEquals("net work error or timeout!", r.error);
	}
}

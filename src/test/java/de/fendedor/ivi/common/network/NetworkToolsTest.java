/*
 * Starts a JDK HttpServer on a loopback port before each test and stops it after. It has four
 * contexts: one returns data with a fixed Last-Modified header and an echo of the X-Test request
 * header, one echoes method, content type and body, and two answer 404, with and without a body.
 * The tests call the NetworkTools GET and POST helpers against this server and check that error
 * codes give null or the code itself. They also check Last-Modified formatting and parsing and the
 * IPv4 loopback test.
 */
package de.fendedor.ivi.common.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.tools.streams.SimpleOutputStreamHandler;
import de.fendedor.ivi.common.tools.streams.StreamTools;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NetworkToolsTest {

	private HttpServer server;

	/**
	 * Sends the status with the exact body length so the client sees a fixed-length response, then
	 * closes the body stream, which completes the exchange.
	 */
	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@BeforeEach
	void startServer() throws IOException {
		// Port 0 picks a free port; a backlog of 0 leaves the queue length to the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/data", ex -> {
			ex.getResponseHeaders().add("Last-Modified", "Tue, 14 Nov 2023 22:13:20 GMT");
			// String.valueOf turns a missing X-Test header into the text null rather than failing.
			ex.getResponseHeaders().add("X-Echo", String.valueOf(ex.getRequestHeaders().getFirst("X-Test")));
			answer(ex, 200, "hallo");
		});
		server.createContext("/echo", ex -> answer(ex, 200, ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
				+ new String(StreamTools.readInputStream(ex.getRequestBody()), StandardCharsets.UTF_8)));
		server.createContext("/missing", ex -> answer(ex, 404, "nicht da"));
		server.createContext("/gone", ex -> {
			// A length of -1 sends the 404 with no body at all.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
	}

	@AfterEach
	void stopServer() {
		// A delay of 0 stops the server at once, without waiting for running exchanges.
		server.stop(0);
	}

	private URL url(String path) throws IOException {
		// The port is read back from the server because it was chosen freely on start.
		return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
	}

	@Test
	void getAndPostExchangeDataAndGiveNullOnAnErrorCode() throws IOException {
		assertArrayEquals("hallo".getBytes(StandardCharsets.UTF_8), NetworkTools.httpGetData(url("/data")));
		assertNull(NetworkTools.httpGetData(url("/missing")));
		byte[] echoed = NetworkTools.httpPostData(url("/echo"), "inhalt".getBytes(StandardCharsets.UTF_8), "text/plain");
		assertEquals("POST text/plain inhalt", new String(echoed, StandardCharsets.UTF_8));
		// A null content type is accepted, and the 404 still gives null.
		assertNull(NetworkTools.httpPostData(url("/missing"), new byte[1], null));

		NetworkTools.ResponseParameters response = new NetworkTools.ResponseParameters();
		try (InputStream in = NetworkTools.openHttpGetInputStream(url("/data"), Collections.singletonMap("X-Test", "42"), response)) {
			assertEquals("hallo", new String(StreamTools.readInputStream(in), StandardCharsets.UTF_8));
		}
		assertEquals(200, response.getResponseCode());
		// Header names are looked up regardless of case: X-echo finds X-Echo, and Last-modified
		// finds Last-Modified.
		assertEquals("42", response.getSingelHeaderValue("X-echo"));
		// The HTTP date sent by /data is parsed into epoch milliseconds.
		assertEquals(1700000000000L, NetworkTools.parseLastModifiedHeader(response.getSingelHeaderValue("Last-modified")));
		assertNull(NetworkTools.openHttpGetInputStream(url("/missing")));
	}

	@Test
	void postGivesTheCodeOfAnErrorReplyWithoutBody() throws IOException {
		// This overload, which takes a stream handler, returns the status code of a reply without
		// a body, here 404.
		assertEquals(404, NetworkTools.httpPostData(url("/gone"), new SimpleOutputStreamHandler(new byte[1]), null, (String) null));
	}

	@Test
	void lastModifiedHeadersAndLocalAddressesAreRecognised() {
		assertEquals(1700000000000L, NetworkTools.parseLastModifiedHeader(NetworkTools.formatLastModifiedHeader(1700000000000L)));
		// A plain number is returned as it is, and unreadable text gives 0.
		assertEquals(12345L, NetworkTools.parseLastModifiedHeader("12345"));
		assertEquals(0L, NetworkTools.parseLastModifiedHeader("gestern"));
		assertTrue(NetworkTools.isIpv4Localhost("127.0.0.1"));
		// Any address starting with 127 counts, but only with four dotted numeric parts.
		assertTrue(NetworkTools.isIpv4Localhost("127.10.20.30"));
		assertFalse(NetworkTools.isIpv4Localhost("127.0.1"));
		assertFalse(NetworkTools.isIpv4Localhost("10.127.0.1"));
		assertFalse(NetworkTools.isIpv4Localhost("127.0.0.x"));
	}
}

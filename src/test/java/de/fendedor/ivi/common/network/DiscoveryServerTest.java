/*
 * Runs a DiscoveryServer on a free loopback port and sends it a JSON request built the way the
 * discovery client builds one. It checks that the registered data comes back to the UDP callback
 * URI named in the request, once directly and once after an empty datagram has reached the server
 * first.
 */
package de.fendedor.ivi.common.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DiscoveryServerTest {

	@Test
	void serverAnswersTheCallbackUriOfAClientRequest() throws Exception {
		assertServerAnswersARequest(false);
	}

	@Test
	void serverStillAnswersAfterAnEmptyDatagram() throws Exception {
		assertServerAnswersARequest(true);
	}

	private static void assertServerAnswersARequest(boolean emptyDatagramFirst) throws Exception {
		InetAddress localhost = InetAddress.getByName("127.0.0.1");
		int serverPort;
		// Binding port 0 lets the system choose a free port; the socket is closed again so the
		// server can bind that number.
		try (DatagramSocket free = new DatagramSocket(0, localhost)) {
			serverPort = free.getLocalPort();
		}

		// try-with-resources closes both the server and the client even when receive times out.
		try (DiscoveryServer server = new DiscoveryServer(serverPort, 1024);
				DatagramSocket client = new DatagramSocket(0, localhost)) {
			server.registerData("service at 127.0.0.1".getBytes(StandardCharsets.UTF_8));
			server.startThread();
			// Without this timeout, receive would block the test forever if no answer comes.
			client.setSoTimeout(5000);
			if (emptyDatagramFirst) {
				client.send(new DatagramPacket(new byte[0], 0, localhost, serverPort));
			}

			// the request as DiscoveryClient sends it
			DiscoveryClientInformation ci = new DiscoveryClientInformation();
			ci.setName("Test");
			// The callback URI names the client socket's own port, where the answer is awaited.
			ci.getCallbackUri().add("udp://127.0.0.1:" + client.getLocalPort());
			byte[] request = new Gson().toJson(ci).getBytes(StandardCharsets.UTF_8);
			client.send(new DatagramPacket(request, request.length, localhost, serverPort));

			DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
			client.receive(answer);
			// Only the received length is decoded, because the 1024-byte buffer is larger than the
			// answer.
			assertEquals("service at 127.0.0.1", new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
		}
	}
}

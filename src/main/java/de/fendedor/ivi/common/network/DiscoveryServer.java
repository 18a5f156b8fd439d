/*
 * Listens on a multicast port joined to a fixed set of groups, reads each datagram as JSON into
 * DiscoveryClientInformation, and answers every callback URI in it by sending each registered byte
 * array over TCP, UDP or HTTP, chosen by the URI scheme. run loops on one thread until close()
 * closes the socket, and the receive timeout lets it wake up regularly. Answers are sent on that
 * same thread before the next receive. registerData appends to a plain list that this thread also
 * reads.
 */
package de.fendedor.ivi.common.network;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryServer implements AutoCloseable, Runnable {
    /**
     * Filled once by the static block below. Every constructor joins every group in it. If a
     * lookup throws, the addresses after it are never added.
     */
    public static final List<InetAddress> MULTICAST_ADRESSES = new ArrayList<>();

    static {
        try {
            // Für IPv4
            MULTICAST_ADRESSES.add(InetAddress.getByName("239.192.1.171"));
            // Für IPv6 (Link-Lokales-Multicast)
            MULTICAST_ADRESSES.add(InetAddress.getByName("ff02:0000:0000:0000:0000:0000:0000:1171"));
            // Für IPv6 (Site-Lokales-Multicast)
            MULTICAST_ADRESSES.add(InetAddress.getByName("ff05:0000:0000:0000:0000:0000:0000:1171"));
            // Für IPv6 (Organisations-Lokale-Multicast)
            MULTICAST_ADRESSES.add(InetAddress.getByName("ff08:0000:0000:0000:0000:0000:0000:1171"));
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // Fires only when assertions are enabled; otherwise the class loads with a partial
            // list.
            assert false;
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(DiscoveryServer.class);

    public static void main(String[] args) throws Throwable {
        DiscoveryServer ds = new DiscoveryServer(8020, 1024*1024);
        ds.registerData("Hallo, Welt!2".getBytes());
        // A non-daemon thread keeps the JVM running after main returns.
        ds.startThread(false);
    }

    /**
     * A single buffer is reused by every receive, so run must not execute on two threads at once.
     */
    private final byte[] buffer;
    private final List<byte[]> registeredData = new ArrayList<>();
    private final MulticastSocket socket;

    public DiscoveryServer(int port, int bufferSize) throws IOException {
        socket = new MulticastSocket(port);
        try {
            for (InetAddress adr : MULTICAST_ADRESSES) {
                socket.joinGroup(adr);
            }
            // Every 10 s without traffic, receive throws SocketTimeoutException, which is ignored
            // below, and the loop re-checks isClosed.
            socket.setSoTimeout(10 * 1000);
        } catch (IOException e) {
            // Closing before rethrowing releases the bound port when a join or the timeout setting
            // fails.
            socket.close();
            throw e;
        }

        buffer = new byte[bufferSize];
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
                // A close() from another thread makes this throw; the IOException handler logs it
                // and the loop then ends.
                socket.receive(dp);
                logger.debug("Recived new messages from {}", dp.getAddress());
                // Offset and length limit parsing to this packet, so bytes left from an earlier,
                // longer packet are ignored.
                ByteArrayInputStream bais = new ByteArrayInputStream(buffer, dp.getOffset(), dp.getLength());

                // Anfrage parsen
                Gson gson = new Gson();
                // No charset is given, so the platform default decodes the JSON.
                try (InputStreamReader reader = new InputStreamReader(bais)){
                    DiscoveryClientInformation clientInformation = gson.fromJson(reader, DiscoveryClientInformation.class);
                    handleClientInformation(clientInformation);
                }

                // todo gleichzeitig zum empfangen auch senden können
            } catch (SocketTimeoutException e) {
                // nix
            } catch (IOException e) {
                logger.info("Fehler beim lesen der Nachricht", e);
            } catch (RuntimeException e) {
                logger.info("Fehler beim verarbeiten der Nachricht", e);
            }
        }
    }

    public void startThread() {
        startThread(true);
    }

    /**
     * With true, the thread does not keep the JVM alive.
     */
    public void startThread(boolean deamon) {
        Thread t = new Thread(this, "DiscoveryServer-Thread");
        t.setDaemon(deamon);
        t.start();
    }

    @Override
    public void close() {
        socket.close();
    }

    public void registerData(byte[] data) {
        registeredData.add(data);
    }

    private void handleClientInformation(DiscoveryClientInformation clientInformation) {
        // URIs are handled in order. Schemes other than the three below are skipped without a log
        // entry.
        for (String uriStr : clientInformation.getCallbackUri()) {
            URI uri = URI.create(uriStr);
            switch (uri.getScheme().toLowerCase()) {
                case "tcp":
                    sentDataViaTcp(uri);
                    break;
                case "udp":
                    sentDataViaUdp(uri);
                    break;
                case "http":
                    sentDataViaUHttp(uri);
                    break;
            }
        }
    }

    private void sentDataViaUdp(URI uri) {
        for (byte[] data : registeredData) {
            DatagramPacket dp;
            // todo dürfte man nicht den gleichen socket wie für Multicast verwenden?
            try (DatagramSocket udpSocket = new DatagramSocket()) {
                // A new socket is opened per data item, and each item goes out as its own
                // datagram.
                dp = new DatagramPacket(data, data.length);
                dp.setAddress(InetAddress.getByName(uri.getHost()));
                // A URI without a port gives -1, and setPort then throws IllegalArgumentException,
                // which is caught below.
                dp.setPort(uri.getPort());

                logger.debug("Seding answer to: {}", uri);
                udpSocket.send(dp);
            } catch (IOException | IllegalArgumentException e) {
                logger.info("Fehler beim senden der Informationen an {}", uri, e);
            }
        }
    }

    private void sentDataViaTcp(URI uri) {
        for (byte[] data : registeredData) {
            // One connection per item, closed after writing, so the receiver sees end of stream
            // after each item.
            try (Socket tcpSocket = new Socket(uri.getHost(), uri.getPort())) {
                logger.debug("Seding answer to: {}", uri);
                tcpSocket.getOutputStream().write(data);
            } catch (IOException e) {
                logger.info("Fehler beim senden der Informationen an {}", uri, e);
            }
        }
    }

    private void sentDataViaUHttp(URI uri) {
        for (byte[] data : registeredData) {
            try {
                logger.debug("Seding answer to: {}", uri);
                // Each item is posted as its own request.
                NetworkTools.httpPostData(uri.toURL(), data, null);
            } catch (IOException e) {
                logger.info("Fehler beim senden der Informationen an {}", uri, e);
            }
        }
    }


}

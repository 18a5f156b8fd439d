package de.fendedor.ivi.common.network;

import com.google.gson.Gson;

import de.fendedor.ivi.common.dataStructures.arrays.ByteArray;
import de.fendedor.ivi.common.dataStructures.collections.HashMultiMapSet;
import de.fendedor.ivi.common.dataStructures.collections.MultiMapSet;
import de.fendedor.ivi.common.tools.MathTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryClient implements AutoCloseable {

    /**
     * Demo: listens on 8021 with a 1 MiB buffer, sends requests to port 8020 and runs for 20 s in
     * a non-daemon thread, so the JVM stays alive while it listens.
     */
    public static void main(final String[] args) throws Throwable {
        final DiscoveryClient dc = new DiscoveryClient(8021, 1_048_576, "Client", 8020);
        dc.addListener(new DiscoveryClientListener() {

            @Override
            public void handleNewDiscoveryData(final byte[] data, final InetAddress adr) {
                System.out.println(new String(data) + " From " + adr);

            }
        });
        dc.startThread(20_000, false);
    }

    private final static Logger logger = LoggerFactory.getLogger(DiscoveryClient.class);

    private final byte[] buffer;
    /**
     * Maps each distinct answer payload to the set of addresses that sent it; every access
     * synchronizes on this map.
     */
    private final MultiMapSet<ByteArray, InetAddress> answers = new HashMultiMapSet<>();
    /**
     * Copy-on-write list, so listeners can be added while the receiver thread iterates it.
     */
    private final List<DiscoveryClientListener> listener = new CopyOnWriteArrayList<>();
    private final int port;
    private final DatagramSocket socket;
    private final String clientName;
    private final int broadcastPort;

    /**
     * Volatile so the receiver loop sees stopThread or a restart; the loop only runs while this
     * field still refers to its own thread.
     */
    private volatile Thread activeThread = null;
    /**
     * Absolute deadline in milliseconds; Long.MAX_VALUE means no deadline.
     */
    private long activeThreadMaxTime = 0;

    public DiscoveryClient(final int port, final int bufferSize, final String clientName, final int broadcastPort) throws IOException {
        this.port = port;
        this.clientName = clientName;
        this.broadcastPort = broadcastPort;
        this.socket = new DatagramSocket(port);
        // The 15 s timeout makes receive throw SocketTimeoutException, which the receiver loop
        // uses as the signal to send the request again.
        this.socket.setSoTimeout(15_000);
        // One buffer reused for every receive; its size bounds the largest datagram that arrives
        // intact.
        this.buffer = new byte[bufferSize];
    }

    public void addListener(final DiscoveryClientListener l) {
        this.listener.add(l);
    }

    public boolean startThread() {
        // Timeout 0 means no deadline, and the thread is a daemon.
        return this.startThread(0);
    }

    public boolean startThread(final long timeout) {
        return this.startThread(timeout, true);
    }

    public synchronized boolean startThread(final long timeout, final boolean deamon) {
        // Returns false without changes while a previous thread is still running.
        if (this.activeThread != null && this.activeThread.isAlive()) return false;

        // E.g. timeout 20000 at time T gives a deadline of T + 20000; zero or a negative timeout
        // runs without a deadline.
        if (timeout > 0)
            this.activeThreadMaxTime = System.currentTimeMillis() + timeout;
        else
            this.activeThreadMaxTime = Long.MAX_VALUE;

        this.activeThread = new Thread(new AnfragenSendenRunnable(), "DiscoveryClient-Thread");
        this.activeThread.setDaemon(deamon);
        this.activeThread.start();
        return true;
    }

    public synchronized void stopThread() {
        if (this.activeThread != null && this.activeThread.isAlive()) {
            // Clearing the field makes the loop exit at its next condition check, at the latest
            // after the current receive returns or times out.
            this.activeThread.interrupt();
            this.activeThread = null;
        }
    }

    /**
     * @see java.lang.AutoCloseable#close()
     */
    @Override
    public void close() {
        this.stopThread();
        // Closing the socket also ends the loop, which checks isClosed on each pass.
        this.socket.close();
    }

    public void clear() {
        synchronized (this.answers) {
            this.answers.clear();
        }
    }

    /**
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.close();
    }

    public void broadcastDiscoveryRequest() throws IOException {
        final List<InetAddress> adresses = new ArrayList<>();

        final DiscoveryClientInformation ci = new DiscoveryClientInformation();
        ci.setName(this.clientName);

        final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            final NetworkInterface currentInterface = interfaces.nextElement();

            // Interfaces that are down, loopback or virtual get neither a broadcast nor a callback
            // URI.
            if (!currentInterface.isUp() || currentInterface.isLoopback() || currentInterface.isVirtual()) continue;

            for (final InterfaceAddress ia : currentInterface.getInterfaceAddresses()) {
                final InetAddress bc = ia.getBroadcast();

                // Only site-local broadcast addresses are targeted; addresses without a broadcast,
                // such as IPv6 ones, yield null and are skipped.
                if (bc != null && bc.isSiteLocalAddress())
                    adresses.add(bc);
            }

            final Enumeration<InetAddress> addresses = currentInterface.getInetAddresses();
            while (addresses.hasMoreElements()) {

                final InetAddress currentAddr = addresses.nextElement();

                if (currentAddr.isLoopbackAddress()) continue;

                if (currentAddr instanceof Inet4Address) {
                    final StringBuilder uri = new StringBuilder("udp://");
                    boolean first = true;
                    for (final byte b : currentAddr.getAddress()) {
                        if (first)
                            first = false;
                        else
                            uri.append(".");
                        uri.append(Integer.toString(MathTools.unsignedByteToInt(b), 10));
                    }
                    uri.append(":").append(this.port);
                    ci.getCallbackUri().add(uri.toString());
                }

                if (currentAddr instanceof Inet6Address) {
                    final StringBuilder uri = new StringBuilder("udp://[");
                    int n = -2;
                    for (final byte b : currentAddr.getAddress()) {
                        if (n >= 0 && n % 2 == 0) uri.append(":");
                        n++;
                        // Zwei Hex-Ziffern je Byte, damit jede Gruppe aus zwei Bytes korrekt bleibt
                        uri.append(String.format("%02x", MathTools.unsignedByteToInt(b)));
                    }
                    uri.append("]:").append(this.port);
                    ci.getCallbackUri().add(uri.toString());
                }
            }
        }

        byte[] msg;
        // The JSON is encoded with the platform default charset of OutputStreamWriter.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
                OutputStreamWriter writer = new OutputStreamWriter(baos);) {
            final Gson gson = new Gson();
            gson.toJson(ci, writer);
            writer.flush();
            msg = baos.toByteArray();
        }

        // Multicast groups are sent after all broadcast targets.
        adresses.addAll(DiscoveryServer.MULTICAST_ADRESSES);

        for (final InetAddress adr : adresses) {
            try {
                // A fresh unbound socket per target; answers are expected on the callback URIs,
                // i.e. on this client's listening port.
                try (DatagramSocket udpSocket = new DatagramSocket();) {

                    final DatagramPacket dp = new DatagramPacket(msg, msg.length);
                    dp.setAddress(adr);
                    dp.setPort(this.broadcastPort);
                    logger.debug("Seding boardcast/mulitcast to: {}", adr);
                    udpSocket.send(dp);
                }
            } catch (final IOException ex) {
                // Fehler an einzelnen Adressen werden nur protokolliert, die übrigen werden weiter versucht.
                logger.info("Fehler beim Senden des Broadcast/Mulitcast an {}: {}", adr.getHostAddress(), ex.toString());
            }
        }
    }

    private void newDiscoveryAnswer(final byte[] data, final InetAddress adr) {
        final ByteArray ar = new ByteArray(data);

        boolean newKey;
        synchronized (this.answers) {
            // The check and the insert happen under one lock, so two equal payloads cannot both
            // count as new; listeners are called outside the lock.
            newKey = !this.answers.containsKey(ar);
            this.answers.putValue(ar, adr);
        }

        if (newKey)
            for (final DiscoveryClientListener l : this.listener)
                l.handleNewDiscoveryData(data, adr);
    }

    /**
     * @param hash Die Daten, für welche Adressen gefunden wurden
     * @return Liefert alle Adressen, die für die Daten von einem Discovery-Server gefunden wurden.
     */
    public Set<InetAddress> getAddressesForData(final ByteArray hash) {
        synchronized (this.answers) {
            return this.answers.get(hash);
        }
    }

    private class AnfragenSendenRunnable implements Runnable {

        @Override
        public void run() {
            // Starts true so the first pass sends a request before receiving.
            boolean sendBC = true;
            while (DiscoveryClient.this.activeThread == Thread.currentThread() && DiscoveryClient.this.activeThreadMaxTime > System.currentTimeMillis()
                    && !DiscoveryClient.this.socket.isClosed()) {
                try {
                    if (sendBC) DiscoveryClient.this.broadcastDiscoveryRequest();
                    // Later passes only receive until a timeout sets the flag again.
                    sendBC = false;

                    try {
                        // Nach einem Timeout beim Empfangen wird die Anfrage erneut gesendet.
                        final DatagramPacket dp = new DatagramPacket(DiscoveryClient.this.buffer, DiscoveryClient.this.buffer.length);
                        DiscoveryClient.this.socket.receive(dp);
                        logger.debug("Recived new messages from {}", dp.getAddress());

                        // Copies exactly the received bytes from the packet's offset, because the
                        // shared buffer is overwritten by the next receive.
                        final byte[] t = new byte[dp.getLength()];
                        System.arraycopy(dp.getData(), dp.getOffset(), t, 0, dp.getLength());

                        DiscoveryClient.this.newDiscoveryAnswer(t, dp.getAddress());
                    } catch (final SocketTimeoutException ste) {
                        sendBC = true;
                    }
                } catch (final IOException e) {
                    // Send or receive errors are only logged and the loop continues; a closed
                    // socket ends it at the next condition check.
                    logger.info("Fehler beim auslesen der Antwort: {}", e.toString());
                }
            }
        }
    }

    /**
     * Called on the receiver thread, once per distinct payload, with the sender of its first
     * arrival.
     */
    public interface DiscoveryClientListener {
        /**
         * Ruft der Discovery-Client auf, wenn neue Antworten eingehen.
         *
         * @param data Die Antwort des Discovery-Server
         * @param adr Die Adresse, die den Service zur Verfügung stellt.
         */
        void handleNewDiscoveryData(byte[] data, InetAddress adr);
    }
}

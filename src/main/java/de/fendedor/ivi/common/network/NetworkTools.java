/*
 * Static helpers for HTTP GET and POST over HttpURLConnection, plus Last-Modified date handling
 * and listing of local IP addresses. Every request starts in openUrlConnection, which applies the
 * default timeouts. The GET and POST helpers then do one of two things: hand the response body to
 * a caller-supplied InputStreamHandler and disconnect before returning the status code, or return
 * a stream that disconnects when it is closed. ResponseParameters is an optional out-parameter
 * that the stream-returning variants fill with the status code and header map before any body is
 * read. The byte[] convenience methods collect the body through SimpleInputStreamHandler and turn
 * any status other than 200 into null.
 */
package de.fendedor.ivi.common.network;

import de.fendedor.ivi.common.tools.CollectionsTools;
import de.fendedor.ivi.common.tools.MathTools;
import de.fendedor.ivi.common.tools.streams.InputStreamHandler;
import de.fendedor.ivi.common.tools.streams.OutputStreamHandler;
import de.fendedor.ivi.common.tools.streams.SimpleInputStreamHandler;
import de.fendedor.ivi.common.tools.streams.SimpleOutputStreamHandler;
import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkTools {

    private static final Logger logger = LoggerFactory.getLogger(NetworkTools.class);

    /**
     * Pattern and locale used both to format and to parse HTTP dates, so text written by
     * formatLastModifiedHeader can be read back by parseLastModifiedHeader; the UK locale fixes
     * English day and month names whatever the JVM default locale is.
     */
    public static final String HTTP_IF_MODIFIED_SINCE_HEADER_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";
    public static final Locale HTTP_IF_MODIFIED_SINCE_HEADER_DATE_FORMAT_LOCALE = Locale.UK;
    public static final String HTTP_HEADER_IF_MODIFIED_SINCE = "if-modified-since";
    public static final String HTTP_HEADER_LAST_MODIFIED = "Last-Modified";

    /**
     * Timeouts in milliseconds, as URLConnection takes them: 15000 ms (15 s) to connect and 120000
     * ms (2 min) between reads; the four-argument GET and the seven-argument POST can replace them
     * per call.
     */
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 120000;

    /**
     * Mutable holder that the caller creates and passes in, so a method that returns a stream can
     * also report the status code and headers of the response.
     */
    public static class ResponseParameters {
        private int responseCode;
        private Map<String, List<String>> headers;

        public ResponseParameters() {
        }

        public ResponseParameters(int responseCode, Map<String, List<String>> headers) {
            this.responseCode = responseCode;
            this.headers = headers;
        }

        /**
         * @return the responseCode
         */
        public int getResponseCode() {
            return responseCode;
        }

        /**
         * @param responseCode
         *            the responseCode to set
         */
        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        /**
         * @return the headers
         */
        public Map<String, List<String>> getHeaders() {
            return headers;
        }

        /**
         * @param headers
         *            the headers to set
         */
        public void setHeaders(Map<String, List<String>> headers) {
            this.headers = headers;
        }

        /**
         * Returns the first value stored for key, or null when the key is absent or maps to an
         * empty list; headers must have been set first, because the no-argument constructor leaves
         * it null and the lookup would then throw.
         */
        public String getSingelHeaderValue(String key) {
            List<String> l = headers.get(key);
            if (l == null || l.isEmpty()) {
                return null;
            } else {
                return l.get(0);
            }
        }

    }

    /**
     * The string is parsed with new URL, so malformed text fails with MalformedURLException, which
     * is a subclass of IOException.
     */
    public static URLConnection openUrlConnection(String url) throws IOException {
        return openUrlConnection(new URL(url));
    }

    public static URLConnection openUrlConnection(URL url) throws IOException {

        boolean fIgnoreHttpsCertificateError = false;
        if (url.getQuery() != null && url.getQuery().contains("httpsInsecure=true")) {
            url = new URL(url.toString().replace("httpsInsecure=true", ""));
            fIgnoreHttpsCertificateError = true;
        }

        URLConnection con = url.openConnection();

        if (fIgnoreHttpsCertificateError) {
            ignoreHttpsCertificateError(con);
        }

        // Set after openConnection and before any request is sent; the overloads that take their
        // own timeouts set them again afterwards, replacing these defaults.
        con.setConnectTimeout(CONNECT_TIMEOUT);
        con.setReadTimeout(READ_TIMEOUT);

        return con;
    }

    public static boolean ignoreHttpsCertificateError(URLConnection con) {
        if (!(con instanceof HttpsURLConnection))
            return false;

        HttpsURLConnection httpsCon = (HttpsURLConnection) con;

        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
                }

                @Override
                public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            }};

        // Create all-trusting host name verifier
        HostnameVerifier allHostsValid = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };
        // Install the all-trusting host verifier
        try {

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            httpsCon.setSSLSocketFactory(sslSocketFactory);

            httpsCon.setHostnameVerifier(allHostsValid);
            return true;
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            logger.error("ignoreHttpsCertificateError: could not create SSL context", e);
            return false;
        }

    }

    /**
     *
     * @param url
     * @return null: if error
     * @throws java.io.IOException
     */
    public static byte[] httpGetData(URL url) throws IOException {

        // Collects the whole body into memory; any status other than 200 yields null, and the
        // error body is only logged by the handler-based overload.
        SimpleInputStreamHandler sh = new SimpleInputStreamHandler();
        if (HttpURLConnection.HTTP_OK != httpGetData(url, sh)) {
            return null;
        }

        return sh.getData();
    }

    public static InputStream openHttpGetInputStream(URL url) throws IOException {
        // Passes no headers and no ResponseParameters, so the caller sees only a stream or null.
        return NetworkTools.openHttpGetInputStream(url, null, null);
    }

    public static InputStream openHttpGetInputStream(URL url, String... header) throws IOException {
        return NetworkTools.openHttpGetInputStream(url, CollectionsTools.convertArrayToMap(header), null);
    }

    public static InputStream openHttpGetInputStream(URL url, Map<String, String> header, ResponseParameters responseParametersOut) throws IOException {

        // The cast requires an http or https URL; for any other scheme openConnection returns a
        // connection that is not an HttpURLConnection and the cast throws ClassCastException.
        final HttpURLConnection connection = (HttpURLConnection) openUrlConnection(url);
        connection.setRequestMethod("GET");

        connection.setDoOutput(false);
        connection.setDoInput(true);
        connection.setUseCaches(false);

        if (header != null && !header.isEmpty()) {
            for (Map.Entry<String, String> e : header.entrySet()) {
                connection.setRequestProperty(e.getKey(), e.getValue());
            }
        }

        int responseCode;
        try {
            // getResponseCode sends the request and reads the status line; if it fails, the
            // connection is disconnected here because no stream exists yet that could do it later.
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }

        // Filled before the status check, so callers also get the code and headers of error
        // responses, for which null is returned.
        if (responseParametersOut != null) {
            responseParametersOut.setResponseCode(responseCode);
            responseParametersOut.setHeaders(connection.getHeaderFields());
        }

        if (responseCode == java.net.HttpURLConnection.HTTP_OK) {
            // Wrapping ties the connection's lifetime to the returned stream: the caller must
            // close it, and close both closes the buffered stream and disconnects. The finalize
            // override closes it too if the stream is garbage-collected unclosed.
            return new FilterInputStream(new BufferedInputStream(connection.getInputStream())) {
                @Override
                public void close() throws IOException {
                    super.close();
                    connection.disconnect();
                }

                @Override
                protected void finalize() throws Throwable {
                    close();
                }
            };
        } else {
            // For any status other than 200, the error body is read to the end and discarded, and
            // a read failure is only logged at debug level; the finally block disconnects before
            // null is returned.
            try (InputStream err = connection.getErrorStream()) {
                if (err != null) {
                    StreamTools.readInputStream(err);
                }
            } catch (IOException e) {
                logger.debug("Could not read error stream of {}", url, e);
            } finally {
                connection.disconnect();
            }
            return null;
        }
    }

    public static int httpGetData(URL url, InputStreamHandler inputStreamHandler) throws IOException {
        // Uses the class defaults of 15 s to connect and 120 s to read.
        return httpGetData(url, inputStreamHandler, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    public static int httpGetData(URL url, InputStreamHandler inputStreamHandler, final int connectTimeout, final int readTimeout) throws IOException {

        HttpURLConnection connection = null;
        try {

            // A null handler is rejected before any connection is opened; the NullPointerException
            // passes through the finally block while connection is still null, so nothing needs
            // disconnecting.
            if (inputStreamHandler == null) {
                throw new NullPointerException("inputStreamHandler darf bei GET nicht null sein!");
            }

            connection = (HttpURLConnection) openUrlConnection(url);
            connection.setRequestMethod("GET");
            // These replace the defaults that openUrlConnection has just set.
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setUseCaches(false);

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                // The handler must consume everything it needs inside handleInputStream: the
                // stream is closed right afterwards, and the connection is disconnected in finally
                // before the method returns.
                try (InputStream in = connection.getInputStream()) {
                    inputStreamHandler.handleInputStream(in);
                }

            } else {
                // The error body, if the server sent one, is decoded with the platform default
                // charset only to be logged; the status code is still returned as the result, so
                // callers decide what a non-200 code means.
                try (InputStream in = connection.getErrorStream()) {
                    if (in != null) {
                        logger.warn("Error on URL {} - Code {}: {}", url, responseCode, new String(StreamTools.readInputStream(in)));
                    } else {
                        logger.warn("Error on URL {} - Code {}", url, responseCode);
                    }
                }
            }

            // A status such as 404 is returned as the number 404, not thrown; only I/O failures
            // surface as exceptions.
            return responseCode;

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     *
     * @param url
     * @param data
     * @param contentType
     * @return null: if error
     * @throws java.io.IOException
     */
    public static byte[] httpPostData(URL url, byte[] data, String contentType) throws IOException {

        // The request bytes are wrapped in SimpleOutputStreamHandler and the reply is collected by
        // SimpleInputStreamHandler; any status other than 200 returns null.
        SimpleInputStreamHandler sih = new SimpleInputStreamHandler();
        SimpleOutputStreamHandler soh = new SimpleOutputStreamHandler(data);

        if (HttpURLConnection.HTTP_OK != httpPostData(url, soh, sih, contentType)) {
            return null;
        }

        return sih.getData();
    }

    public static int httpPostData(URL url, OutputStreamHandler outputStreamHandler, InputStreamHandler inputStreamHandler, String contentType) throws IOException {
        Map<String, String> header = new HashMap<>();

        // A null contentType sends no Content-Type header at all rather than an empty one.
        if (contentType != null) {
            header.put("Content-Type", contentType);
        }

        return httpPostData(url, outputStreamHandler, inputStreamHandler, header);
    }

    public static int httpPostData(URL url, OutputStreamHandler outputStreamHandler, InputStreamHandler inputStreamHandler, Map<String, String> header) throws IOException {
        return httpPostData(url, outputStreamHandler, inputStreamHandler, header, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    public static int httpPostData(URL url, OutputStreamHandler outputStreamHandler, InputStreamHandler inputStreamHandler, InputStreamHandler errorStreamHandler, Map<String, String> header) throws IOException {
        return httpPostData(url, outputStreamHandler, inputStreamHandler, errorStreamHandler, header, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    public static int httpPostData(URL url, OutputStreamHandler outputStreamHandler, InputStreamHandler inputStreamHandler, Map<String, String> header, final int connectTimeout, final int readTimeout) throws IOException {
        // This and the neighbouring overloads all end in the seven-argument method; this one
        // passes null as errorStreamHandler, so error bodies are only logged.
        return httpPostData(url, outputStreamHandler, inputStreamHandler, null, header, connectTimeout, readTimeout);
    }

    public static int httpPostData(URL url, OutputStreamHandler outputStreamHandler, InputStreamHandler inputStreamHandler, InputStreamHandler errorStreamHandler, Map<String, String> header, final int connectTimeout, final int readTimeout) throws IOException {
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {

            // outputStreamHandler is required for POST, while inputStreamHandler may be null so
            // that a successful body is ignored.
            if (outputStreamHandler == null) {
                throw new NullPointerException("outputStreamHandler darf bei POST nicht null sein!");
            }

            connection = (HttpURLConnection) openUrlConnection(url);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");

            if (header != null && !header.isEmpty()) {
                for (Map.Entry<String, String> e : header.entrySet()) {
                    connection.setRequestProperty(e.getKey(), e.getValue());
                }
            }

            // setDoOutput(true) is what permits getOutputStream below; request properties and
            // flags have to be set before that call, because getOutputStream starts the request.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);

            // The body is written, flushed and closed before getResponseCode reads the reply. out
            // is then cleared so that the finally block does not close it a second time; if the
            // handler throws, out is still set and the finally block closes it.
            out = connection.getOutputStream();
            outputStreamHandler.handleOutputStream(out);

            out.flush();
            out.close();
            out = null;

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (inputStreamHandler != null) {
                    try (InputStream in = connection.getInputStream()) {
                        inputStreamHandler.handleInputStream(in);
                    }
                }
            } else {
                // errorStreamHandler receives getErrorStream as returned, which can be null when
                // the server sent no error body, so the handler has to accept a null stream.
                if (errorStreamHandler != null) {
                    try (InputStream in = connection.getErrorStream()) {
                        errorStreamHandler.handleInputStream(in);
                    }
                } else if (connection.getErrorStream() != null) {
                    logger.warn("Error on post: {}", new String(StreamTools.readInputStream(connection.getErrorStream())));
                }
            }

            // Returned for every status; the finally block disconnects in all cases, so no handler
            // may keep a stream beyond its call.
            return responseCode;
        } finally {
            if (out != null) {
                out.close();
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Streams the request body from an InputStream. On status 200 it returns the response body as
     * a stream that owns the connection; any other status returns null after filling
     * responseParametersOut. Only the default timeouts from openUrlConnection apply here.
     */
    public static InputStream httpPostData(URL url, InputStream request, Map<String, String> header, ResponseParameters responseParametersOut) throws IOException {
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {

            if (request == null) {
                throw new NullPointerException("request darf bei POST nicht null sein!");
            }
            connection = (HttpURLConnection) openUrlConnection(url);

            connection.setRequestMethod("POST");

            if (header != null && !header.isEmpty()) {
                for (Map.Entry<String, String> e : header.entrySet()) {
                    connection.setRequestProperty(e.getKey(), e.getValue());
                }
            }

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);

            out = connection.getOutputStream();
            // The request is copied to the connection's output by StreamTools, with 8 * 1024, that
            // is 8192, as the size argument.
            StreamTools.readInputstreamToOutputStream(request, out, 8 * 1024);

            out.flush();
            out.close();
            out = null;

            int responseCode = connection.getResponseCode();

            if (responseParametersOut != null) {
                responseParametersOut.setResponseCode(responseCode);
                responseParametersOut.setHeaders(connection.getHeaderFields());
            }

            // For a non-200 status the connection variable is still set here, so the finally block
            // disconnects it.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }

            // Copying the connection into a final variable and clearing the original hands
            // ownership to the returned stream: the finally block then skips disconnect, and the
            // stream's close disconnects instead. Without clearing it, the caller would get a
            // stream over a connection that had already been disconnected.
            final HttpURLConnection connectionT = connection;
            connection = null;
            return new FilterInputStream(new BufferedInputStream(connectionT.getInputStream())) {
                @Override
                public void close() throws IOException {
                    super.close();
                    connectionT.disconnect();
                }

                @Override
                protected void finalize() throws Throwable {
                    close();
                }
            };

        } catch (IOException e) {
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Formats in the JVM default time zone, which the z field names in the output; the timestamp
     * is in milliseconds since the epoch.
     */
    public static String formatLastModifiedHeader(long timestamp) {
        return new SimpleDateFormat(HTTP_IF_MODIFIED_SINCE_HEADER_DATE_FORMAT, HTTP_IF_MODIFIED_SINCE_HEADER_DATE_FORMAT_LOCALE).format(new Date(timestamp));
    }

    /**
     * Accepts either a plain number, taken as milliseconds as it stands, or a date in the pattern
     * above. Null, or text that fits neither form, yields 0, so 0 also stands for unknown; for
     * example "1500" gives 1500.
     */
    public static long parseLastModifiedHeader(String header) {
        if (header == null) {
            return 0;
        }

        long lm = 0;
        try {
            lm = Long.parseLong(header);
        } catch (Exception e) {
            try {
                lm = (new SimpleDateFormat(HTTP_IF_MODIFIED_SINCE_HEADER_DATE_FORMAT, HTTP_IF_MODIFIED_SINCE_HEADER_DATE_FORMAT_LOCALE)).parse(header).getTime();
            } catch (ParseException ee) {
            }
        }

        return lm;
    }

    public static boolean isIpv4Localhost(String hostIp) {

        if (hostIp == null) {
            return false;
        }

        int dots = 0;
        boolean ok = false;
        for (int i = 0; i < hostIp.length(); i++) {

            final char c = hostIp.charAt(i);

            if (c == '.') {
                // Only the first dot triggers the check, and ok keeps the value set there for the
                // later dots; a string with no dot at all keeps ok false.
                if (dots == 0) {
                    ok = hostIp.subSequence(0, i).equals("127");
                    if (!ok) {
                        break;
                    }
                }
                dots++;
            } else if (!Character.isDigit(c)) {
                ok = false;
                break;
            }

        }

        if (ok && dots == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Interfaces that are down, loopback or virtual are skipped, and so are loopback addresses on
     * the remaining interfaces. Both IPv4 and IPv6 addresses are returned in the order the
     * platform lists them, and the list is empty when nothing matches.
     */
    public static List<InetAddress> getCurrentInetAddresses() throws SocketException {
        List<InetAddress> result = new ArrayList<>();

        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {

            NetworkInterface current = interfaces.nextElement();
            if (!current.isUp() || current.isLoopback() || current.isVirtual()) {
                continue;
            }

            Enumeration<InetAddress> addresses = current.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress current_addr = addresses.nextElement();
                if (current_addr.isLoopbackAddress()) {
                    continue;
                }
                result.add(current_addr);
            }

        }

        return result;
    }

    /**
     * Wraps each address in prefix and postFix: IPv4 as dotted decimal, IPv6 in square brackets as
     * eight groups of four hex digits with no group shortening. Addresses of any other kind are
     * left out.
     */
    public static List<String> getCurrentInetAddressesAsString(String prefix, String postFix) throws SocketException {
        List<String> l = new ArrayList<>();
        for (InetAddress currentAddr : getCurrentInetAddresses()) {

            if (currentAddr instanceof Inet4Address) {

                StringBuilder uri = new StringBuilder(prefix);

                boolean first = true;

                for (byte b : currentAddr.getAddress()) {
                    if (first) {
                        first = false;
                    } else {
                        uri.append(".");
                    }
                    // Each of the four bytes goes through MathTools.unsignedByteToInt and is then
                    // printed in base 10.
                    uri.append(Integer.toString(MathTools.unsignedByteToInt(b), 10));

                }
                uri.append(postFix);
                l.add(uri.toString());
            }
            if (currentAddr instanceof Inet6Address) {

                StringBuilder uri = new StringBuilder(prefix);

                uri.append("[");

                // n starts at -2, so no colon is written before bytes 0 and 1; after that a colon
                // precedes each even-indexed byte (2, 4 … 14), giving 8 groups of 4 hex digits
                // joined by 7 colons for the 16 address bytes.
                int n = -2;
                for (byte b : currentAddr.getAddress()) {
                    if (n >= 0 && (n % 2) == 0) {
                        uri.append(":");
                    }
                    n++;
                    uri.append(String.format("%02x", MathTools.unsignedByteToInt(b)));
                }
                uri.append("]").append(postFix);

                l.add(uri.toString());
            }

        }

        return l;
    }

}

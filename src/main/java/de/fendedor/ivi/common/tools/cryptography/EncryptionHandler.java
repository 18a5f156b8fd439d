/*
 * Encrypts and decrypts strings and streams with a stack of symmetric CBC ciphers, and carries
 * their keys between peers under RSA. A client encrypts the joined secret keys of a
 * SynchronKeyData with the server's public key. The server decrypts them with its private key into
 * an equal SynchronKeyData, provided it lists the same algorithms in the same order. Each
 * encryption draws one fresh random IV and puts it in front of the output; decryption reads it
 * back before initialising its ciphers. The IV buffers and ciphers are instance state reset on
 * every call, so one handler serves one operation at a time.
 */
package de.fendedor.ivi.common.tools.cryptography;

import de.fendedor.ivi.common.cache.FlyWeightObjectCache;
import de.fendedor.ivi.common.dataStructures.collections.Tuple2;
import de.fendedor.ivi.common.tools.PrettySecureRandom;
import de.fendedor.ivi.common.tools.streams.CompositeInputStream;
import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionHandler {

    /**
     * Supported symmetric algorithms, each with its key size in bits, the IV length in bytes its
     * CBC mode needs, and the JCA name used for keys and cipher transformations.
     */
    public enum EncryptionAlogrythms {
        AES_128(128, 16, "AES"),
        Blowfish_128(128, 8, "Blowfish");

        private final int numberOfBitsKey;

        private final int numberOfBytesIV;

        private final String spec;

        EncryptionAlogrythms(final int numberOfBitsKey, final int numberOfBytesIV, final String spec) {
            // Key sizes are turned into byte counts by dividing by 8 throughout, so a size that is
            // not a whole number of bytes is rejected when the enum loads.
            if (numberOfBitsKey % 8 != 0) {
                throw new IllegalArgumentException("Need multiple of 8 for key lenght");
            }
            this.numberOfBitsKey = numberOfBitsKey;
            this.numberOfBytesIV = numberOfBytesIV;
            this.spec = spec;
        }

        public int getNumberOfBitsKey() {
            return this.numberOfBitsKey;
        }

        public int getNumberOfBytesIV() {
            return this.numberOfBytesIV;
        }

        public String getSpec() {
            return this.spec;
        }

    }

    public static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * One encrypting and one decrypting cipher per algorithm, indexed like keys.algos.
     */
    private final Cipher[] chiphersOut;

    private final Cipher[] chiphersIn;

    private final Random random;

    private final SynchronKeyData keys;

    private final byte[][] ivs;

    /**
     * Shared IV buffer, sized to the longest IV among the algorithms; this is what travels in
     * front of the ciphertext. With AES_128 and Blowfish_128 it is 16 bytes: AES uses all 16 and
     * Blowfish the first 8.
     */
    private final byte[] iv;

    /**
     * Holds the RSA public key of the peer that is to receive the symmetric keys.
     */
    public static class ClientKeyData {
        private final PublicKey publicKey;

        public ClientKeyData(final InputStream publicKeyData) throws IOException, GeneralSecurityException {
            this(StreamTools.readInputStream(publicKeyData));
        }

        /**
         * Expects X.509-encoded RSA public-key bytes; KeyFactory throws if they are in any other
         * form.
         */
        public ClientKeyData(final byte[] publicKeyData) throws GeneralSecurityException {
            final KeyFactory factory = KeyFactory.getInstance("RSA");

            // generate public key
            final X509EncodedKeySpec rsaPublicKeySpec = new X509EncodedKeySpec(publicKeyData);
            this.publicKey = factory.generatePublic(rsaPublicKeySpec);
        }

        public ClientKeyData(final PublicKey publicKey) {
            super();
            this.publicKey = publicKey;
        }

        /**
         * Builds the key request: all secret keys joined in algorithm order, encrypted as one RSA
         * block, preceded by its length as written by StreamTools. PKCS#1 v1.5 padding takes 11
         * bytes, so the joined keys must fit in the modulus size minus 11; two 128-bit keys give
         * 32 bytes, within the 117 a 1024-bit key allows.
         */
        public byte[] generateEncrxptedKeysRequest(final SynchronKeyData keys) throws IOException, GeneralSecurityException {
            final Cipher cipherOutRsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipherOutRsa.init(Cipher.ENCRYPT_MODE, this.publicKey);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (int i = 0; i < keys.algos.length; i++) {
                baos.write(keys.secretkeys[i].getEncoded());
            }
            byte[] keysData = baos.toByteArray();
            keysData = cipherOutRsa.doFinal(keysData);

            baos.reset();
            StreamTools.writeIntToOutputStream(keysData.length, baos);
            baos.write(keysData);
            return baos.toByteArray(); // jetzt bringen wir die Daten und auch die
            // Länge im Bytearray zum Server
        }
    }

    /**
     * Holds the RSA private key used to decrypt a client's key request.
     */
    public static class ServerKeyData {
        private final PrivateKey privateKey;

        public ServerKeyData(final InputStream privateKeyData) throws IOException, GeneralSecurityException {
            this(StreamTools.readInputStream(privateKeyData));
        }

        /**
         * Expects PKCS#8-encoded private-key bytes.
         */
        public ServerKeyData(final byte[] privateKeyData) throws GeneralSecurityException {
            final KeyFactory factory = KeyFactory.getInstance("RSA");

            // generate private key

            final PKCS8EncodedKeySpec rsaPrivateKeySpec = new PKCS8EncodedKeySpec(privateKeyData);
            this.privateKey = factory.generatePrivate(rsaPrivateKeySpec);
        }

        public ServerKeyData(final PrivateKey privateKey) {
            super();
            this.privateKey = privateKey;
        }

        /**
         * Reads a request made by generateEncrxptedKeysRequest and rebuilds the secret keys. The
         * decrypted bytes are split purely by position, so algos must match the client's
         * algorithms and their order.
         */
        public SynchronKeyData generateSyncronKeyDataFromRequest(final InputStream in, final EncryptionAlogrythms... algos)
                throws GeneralSecurityException, IOException {
            final Cipher cipherInRsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipherInRsa.init(Cipher.DECRYPT_MODE, this.privateKey);
            final int keyBytesPost = StreamTools.readIntFromInputStream(in);
            // The length comes from the stream, so it is bounded before allocating: an RSA
            // ciphertext is never longer than the modulus in bytes, e.g. (2048 + 7) / 8 = 256 for
            // a 2048-bit key.
            if (keyBytesPost < 0 || (this.privateKey instanceof RSAKey
                    && keyBytesPost > (((RSAKey) this.privateKey).getModulus().bitLength() + 7) / 8)) {
                throw new IOException("Invalid key request length " + keyBytesPost);
            }
            byte[] keys = new byte[keyBytesPost];
            StreamTools.readInputstreamToBuffer(in, keys);
            keys = cipherInRsa.doFinal(keys);
            // The decrypted block must be exactly the sum of the key sizes; for AES_128 plus
            // Blowfish_128 that is 16 + 16 = 32 bytes.
            int expectedLength = 0;
            for (final EncryptionAlogrythms algo : algos) {
                expectedLength += algo.numberOfBitsKey / 8;
            }
            if (keys.length != expectedLength) {
                throw new IOException("Need " + expectedLength + " Bytes, not " + keys.length);
            }
            final SecretKey[] secretkeys = new SecretKey[algos.length];
            int pos = 0;
            // Slices the block in order, so with two 16-byte keys bytes 0 to 15 become the first
            // key and 16 to 31 the second, each tagged with its algorithm's name.
            for (int i = 0; i < algos.length; i++) {
                final EncryptionAlogrythms algo = algos[i];
                final byte[] keyBytes = new byte[algo.numberOfBitsKey / 8];
                System.arraycopy(keys, pos, keyBytes, 0, algo.numberOfBitsKey / 8);
                pos += algo.numberOfBitsKey / 8;
                secretkeys[i] = new SecretKeySpec(keyBytes, algo.spec);
            }
            return new SynchronKeyData(algos, secretkeys);
        }
    }

    /**
     * Generates an RSA pair with a modulus of the given bit size; the public half goes to the
     * client side and the private half to the server side.
     */
    public static Tuple2<ClientKeyData, ServerKeyData> createRsaKeyPair(final int size) throws GeneralSecurityException {
        final KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(size);
        final KeyPair kp = kpg.generateKeyPair();
        final PublicKey pubk = kp.getPublic();
        final PrivateKey prvk = kp.getPrivate();
        return new Tuple2<ClientKeyData, ServerKeyData>(new ClientKeyData(pubk), new ServerKeyData(prvk));
    }

    /**
     * Symmetric keys paired by index with their algorithms; this order sets both the layout of a
     * key request and the order in which ciphers are stacked.
     */
    public static class SynchronKeyData {
        private final EncryptionAlogrythms[] algos;

        private final SecretKey[] secretkeys;

        public SynchronKeyData(final EncryptionAlogrythms[] algos, final byte[][] secretkeysData) {
            super();
            this.algos = algos;
            this.secretkeys = new SecretKey[secretkeysData.length];
            for (int i = 0; i < secretkeysData.length; i++) {
                this.secretkeys[i] = new SecretKeySpec(secretkeysData[i], algos[i].spec);
            }
        }

        public SynchronKeyData(final EncryptionAlogrythms[] algos, final SecretKey[] secretkeys) {
            super();
            this.algos = algos;
            this.secretkeys = secretkeys;
        }

        /**
         * Generates a fresh random key of the declared size for each algorithm, as the sending
         * side does before building a key request.
         */
        public SynchronKeyData(final EncryptionAlogrythms... algos) throws GeneralSecurityException {
            this.algos = algos;
            this.secretkeys = new SecretKey[algos.length];
            for (int i = 0; i < algos.length; i++) {
                final EncryptionAlogrythms algo = algos[i];
                final KeyGenerator kg = KeyGenerator.getInstance(algo.spec);
                kg.init(algo.numberOfBitsKey);
                this.secretkeys[i] = kg.generateKey();
            }
        }

        public byte[][] getSecretkeysBytes() {
            final byte[][] secretkeysSpecs = new byte[this.secretkeys.length][];
            for (int i = 0; i < this.algos.length; i++) {
                secretkeysSpecs[i] = this.secretkeys[i].getEncoded();
            }
            return secretkeysSpecs;
        }

        public SecretKey[] getSecretkeys() {
            return this.secretkeys;
        }

        public EncryptionAlogrythms[] getAlgos() {
            return this.algos;
        }

    }

    /**
     * Creates one encrypting and one decrypting CBC/PKCS5Padding cipher per algorithm and sizes
     * the IV buffers; no cipher is initialised until an encrypt or decrypt call supplies an IV.
     */
    public EncryptionHandler(final SynchronKeyData keys) throws GeneralSecurityException {
        this.keys = keys;
        this.random = PrettySecureRandom.getSecureInstance();
        this.chiphersOut = new Cipher[keys.algos.length];
        this.chiphersIn = new Cipher[keys.algos.length];
        this.ivs = new byte[keys.algos.length][];
        int maxIvBytes = 0;
        for (int i = 0; i < keys.algos.length; i++) {
            this.ivs[i] = new byte[keys.algos[i].numberOfBytesIV];
            maxIvBytes = Math.max(keys.algos[i].numberOfBytesIV, maxIvBytes);
            this.chiphersOut[i] = Cipher.getInstance(keys.algos[i].spec + "/CBC/PKCS5Padding");
            this.chiphersIn[i] = Cipher.getInstance(keys.algos[i].spec + "/CBC/PKCS5Padding");
        }
        this.iv = new byte[maxIvBytes];
    }

    /**
     * Fresh random IV for every encryption, copied into the per-algorithm buffers; initCiphers
     * must follow for it to take effect.
     */
    private void initIVs() {
        this.random.nextBytes(this.iv);
        copyIvBytesToIvs();
    }

    /**
     * Each algorithm takes as many leading bytes of the shared IV as its own IV length.
     */
    private void copyIvBytesToIvs() {
        for (final byte[] e : this.ivs) {
            System.arraycopy(this.iv, 0, e, 0, e.length);
        }
    }

    /**
     * Every public encrypt or decrypt method calls this after setting the IV, so each message
     * starts from a freshly initialised cipher state.
     */
    private void initCiphers() throws GeneralSecurityException {
        for (int i = 0; i < this.keys.algos.length; i++) {
            this.chiphersOut[i].init(Cipher.ENCRYPT_MODE, this.keys.secretkeys[i], new IvParameterSpec(this.ivs[i]));
            this.chiphersIn[i].init(Cipher.DECRYPT_MODE, this.keys.secretkeys[i], new IvParameterSpec(this.ivs[i]));
        }
    }

    private byte[] getIVBytesArray() {
        return this.iv;
    }

    private void addIVBytesAtBeginning(final OutputStream out) throws IOException {
        out.write(this.iv);
    }

    private byte[] addIVBytesAtBeginning(final byte[] ar) {
        final byte[] result = new byte[ar.length + this.iv.length];
        System.arraycopy(this.iv, 0, result, 0, this.iv.length);
        System.arraycopy(ar, 0, result, this.iv.length, ar.length);
        return result;
    }

    /**
     * Reads the IV from the front of a received message into the shared buffer and returns the
     * remaining ciphertext; the array must hold at least iv.length bytes.
     */
    private byte[] removeIVBytesAtBeginning(final byte[] ar) {
        final byte[] result = new byte[ar.length - this.iv.length];
        System.arraycopy(ar, 0, this.iv, 0, this.iv.length);
        System.arraycopy(ar, this.iv.length, result, 0, ar.length - this.iv.length);
        copyIvBytesToIvs();
        return result;
    }

    /**
     * Stream version: consumes exactly iv.length bytes from in before any ciphertext is read.
     */
    private void removeIVBytesAtBeginning(final InputStream in) throws IOException {
        StreamTools.readByteArrayFromInputStream(in, this.iv);
        copyIvBytesToIvs();
    }

    /**
     * Applies the last algorithm first and algos[0] last, so algos[0] is the outermost layer; the
     * result is the IV followed by the ciphertext.
     */
    public byte[] encryptString(final String s) throws GeneralSecurityException {
        byte[] data = s.getBytes(CHARSET);
        initIVs();
        initCiphers();
        for (int i = this.chiphersOut.length - 1; i >= 0; i--) {
            data = this.chiphersOut[i].doFinal(data);
        }
        return addIVBytesAtBeginning(data);
    }

    /**
     * Takes the IV from the front, then removes the layers starting with algos[0], the reverse of
     * encryptString.
     */
    public String decryptString(byte[] data) throws GeneralSecurityException {
        data = removeIVBytesAtBeginning(data);
        initCiphers();
        for (int i = 0; i < this.chiphersIn.length; i++) {
            data = this.chiphersIn[i].doFinal(data);
        }
        return new String(data, CHARSET);
    }

    /**
     * The result yields the IV, then the layered ciphertext of s. Wrapping from the last cipher
     * outward means read data passes through the last algorithm first and algos[0] last, as in
     * encryptString.
     */
    public InputStream encryptInputStream(InputStream s) throws IOException, GeneralSecurityException {
        initIVs();
        initCiphers();
        for (int i = this.chiphersOut.length - 1; i >= 0; i--) {
            s = new CipherInputStream(s, this.chiphersOut[i]);
        }

        s = new CompositeInputStream(new ByteArrayInputStream(getIVBytesArray()), s);
        return s;
    }

    /**
     * Writes the IV to s at once, then wraps so the outermost stream uses the last algorithm. The
     * returned stream must be closed to flush the final padded blocks.
     */
    public OutputStream encryptOutputStream(OutputStream s) throws IOException, GeneralSecurityException {
        initIVs();
        initCiphers();
        addIVBytesAtBeginning(s);
        for (int i = 0; i < this.chiphersOut.length; i++) {
            s = new CipherOutputStream(s, this.chiphersOut[i]);
        }
        return s;
    }

    /**
     * Reads the IV from s at once, so s must begin with it; the innermost wrapper decrypts
     * algos[0] first, matching decryptString.
     */
    public InputStream decryptInputStream(InputStream s) throws IOException, GeneralSecurityException {
        removeIVBytesAtBeginning(s);
        initCiphers();
        for (int i = 0; i < this.chiphersIn.length; i++) {
            s = new CipherInputStream(s, this.chiphersIn[i]);
        }
        s = new ReadFullyOnCloseInputStream(s);
        return s;
    }

    /**
     * Sink form of decryption: the first iv.length bytes written are the IV, and only after them
     * is there a cipher chain to decrypt into s.
     */
    public OutputStream decryptOutputStream(final OutputStream s) {
        // the first bytes written are the IV; the ciphers are initialised once it is complete
        return new OutputStream() {
                int pos = 0;

                OutputStream delegate = null;

                @Override
                public void write(final int b) throws IOException {
                    // While pos is still inside the IV, bytes fill the shared IV buffer; the byte
                    // that completes it builds the cipher chain and is not forwarded.
                    if (this.pos < EncryptionHandler.this.iv.length) {
                        if (this.delegate != null) {
                            throw new IllegalStateException("Chiphers should not be inited!");
                        }
                        EncryptionHandler.this.iv[this.pos++] = (byte) b;
                        if (this.pos == EncryptionHandler.this.iv.length) {
                            try {
                                copyIvBytesToIvs();
                                initCiphers();
                                this.delegate = s;
                                // The outermost wrapper uses algos[0], so written ciphertext is
                                // decrypted in the same order as in decryptString.
                                for (int i = EncryptionHandler.this.chiphersIn.length - 1; i >= 0; i--) {
                                    this.delegate = new CipherOutputStream(this.delegate, EncryptionHandler.this.chiphersIn[i]);
                                }
                                return;
                            } catch (final GeneralSecurityException e) {
                                throw new IOException("Chiphers could not be inited", e);
                            }
                        }
                    }
                    else {
                        if (this.delegate == null) {
                            throw new IllegalStateException("Chiphers not inited!");
                        }
                        this.delegate.write(b);
                    }
                }

                @Override
                public void write(final byte[] b) throws IOException {
                    // Until the chain exists, bytes go one at a time through write(int), so an
                    // array holding both the end of the IV and ciphertext switches to the delegate
                    // partway through.
                    if (this.delegate == null) {
                        for (final byte x : b) {
                            write(x);
                        }
                    }
                    else {
                        this.delegate.write(b);
                    }
                }

                @Override
                public void write(final byte[] b, final int off, final int len) throws IOException {
                    if (this.delegate == null) {
                        for (int i = off; i < off + len; i++) {
                            write(b[i]);
                        }
                    }
                    else {
                        this.delegate.write(b, off, len);
                    }
                }

                @Override
                public void close() throws IOException {
                    // If the IV was never completed there is no cipher chain, so only s is closed.
                    if (this.delegate != null) {
                        this.delegate.close();
                    }
                    else {
                        s.close();
                    }
                }
            };
    }

    public SynchronKeyData getKeys() {
        return this.keys;
    }

    public FlyWeightObjectCache<EncryptionHandler> createObjectCache() {
        return createObjectCache(this.keys);
    }

    public static FlyWeightObjectCache<EncryptionHandler> createObjectCache(final SynchronKeyData keys) {
        return new FlyWeightObjectCache<EncryptionHandler>(100, new FlyWeightObjectCache.FlyWeightObjectSupport<EncryptionHandler>() {
            @Override
            public EncryptionHandler createNewFlyWeigthObject() {
                try {
                    return new EncryptionHandler(keys);
                } catch (final GeneralSecurityException e) {
                    throw new RuntimeException(e);
                }
            }

            // Nothing to reset: every encrypt or decrypt call sets a new IV and reinitialises the
            // ciphers.
            @Override
            public void resetFlyWeigthObject(final EncryptionHandler obj) {
            }
        });
    }

    /**
     * Reads the wrapped stream to its end before closing it, so remaining ciphertext and padding
     * are consumed even if the caller stops reading early.
     */
    private static class ReadFullyOnCloseInputStream extends FilterInputStream {

        protected ReadFullyOnCloseInputStream(final InputStream in) {
            super(in);
        }

        @Override
        public void close() throws IOException {
            while (read() >= 0) {
                while (available() > 0) {
                    skip(available());
                }
            }
            super.close();
        }
    }
}

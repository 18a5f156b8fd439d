package de.fendedor.ivi.common.tools;

import de.fendedor.ivi.common.tools.threads.ThreadPool;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Random based on a SHA-512 hash of a seed counter.
 * <p>
 * The seed bytes are counted up on every call and hashed.
 * <p>
 * NOTE: Thread-Safe
 * <p>
 * Default is 512 Bit seed.
 */
public class PrettySecureRandom extends Random {

    /**
     * Random is Serializable. messageDigest is transient and getMessageDigest recreates it on
     * demand.
     */
    private static final long             serialVersionUID    = 1L;

    private static volatile PrettySecureRandom secureInstance;

    /**
     * Seed uniquifier
     * <p>
     * Seed is long, take this as reference.
     */
    private static final AtomicLong       seedUniquifier      = new AtomicLong(8682522807148012L);

    /**
     * Alternative source for seeds
     * <p>
     * Null to disable this behaviour
     */
    private final Random                  seedGenerator;

    /**
     * TMP Digest object
     */
    private transient MessageDigest       messageDigest;

    /** Seeds */
    private byte[]                        seeds;

    /**
     * One shared instance is created on first use, and a SecureRandom also feeds its seeds.
     */
    public static PrettySecureRandom getSecureInstance() {
        if (secureInstance == null) {
            synchronized (PrettySecureRandom.class) {
                if (secureInstance == null) {
                    secureInstance = new PrettySecureRandom(new SecureRandom());
                }
            }
        }
        return secureInstance;

    }

    /**
     * Use the following byte values as Seed
     * 
     * @param seeds
     */
    public PrettySecureRandom(byte... seeds) {
        // No time or generator input is mixed in, so equal seeds give the same sequence. The array
        // is kept as given and next() counts it up in place, so the caller's array changes.
        seedGenerator = null;
        setSeeds(seeds);
    }

    /**
     * Use the following int values as Seed
     * 
     * @param seeds
     */
    public PrettySecureRandom(int... seeds) {
        seedGenerator = null;
        setSeeds(seeds);
    }

    /**
     * Use the following long values as Seed
     * 
     * @param seeds
     */
    public PrettySecureRandom(long... seeds) {
        seedGenerator = null;
        setSeeds(seeds);
    }

    /**
     * Creates an instance with 64 generated seed bytes.
     */
    public PrettySecureRandom() {
        this(64);
    }

    /**
     * @see PrettySecureRandom#PrettySecureRandom(int, Random)
     * @param seedByteCount
     */
    public PrettySecureRandom(int seedByteCount) {
        this(seedByteCount, null);
    }

    /**
     * Generate Random seeds
     * 
     * @param seedGenerator
     *            alternative random generator to gather seeds, set null to disable
     * @see PrettySecureRandom#PrettySecureRandom(int, Random)
     */
    public PrettySecureRandom(Random seedGenerator) {
        this(64, seedGenerator);
    }

    /**
     * Generate Random seeds
     * 
     * @param seedByteCount
     *            number of random byte generated and used as seed.
     * @param seedGenerator
     *            alternative random generator to gather seeds, set null to disable
     */
    public PrettySecureRandom(int seedByteCount, Random seedGenerator) {

        // This must be set before setSeedsBytes, which reads it through generateSeed.
        this.seedGenerator = seedGenerator;

        setSeedsBytes(seedByteCount);

        getMessageDigest();

    }

    /** Private SHA-512 MessageDigest */
    private MessageDigest getMessageDigest() {
        // Create MessageDigest instance for SHA-512
        if (messageDigest == null) {
            try {
                messageDigest = MessageDigest.getInstance("SHA-512");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("SHA-512-Algorithmus nicht unterstützt!", e);
            }
        }
        return messageDigest;

    }

    /**
     * Overwrites the seed bytes with the given value, repeated.
     * 
     * {@inheritDoc}
     */
    @Override
    public synchronized void setSeed(long seed) {
        super.setSeed(seed);

        // Called by the Random constructor before seeds are set
        if (seeds == null) { return; }

        // Fill with seed, repeat
        ByteBuffer buffer = ByteBuffer.allocate(8);
        // The 8 big-endian bytes of seed repeat across seeds; a 20-byte array receives bytes 0-7,
        // 0-7, 0-3.
        buffer.putLong(0, seed);
        for (int i = 0; i < seeds.length; i = i + 8) {
            byte[] ar = buffer.array();

            for (int j = 0; (j < 8) && ((i + j) < seeds.length); j++) {
                seeds[j + i] = ar[j];
            }
        }

    }

    /** Set seeds itself */
    public synchronized void setSeeds(byte... seeds) {
        this.seeds = seeds;
    }

    public synchronized void setSeeds(long... seeds) {
        // Each long contributes 8 big-endian bytes; the int variant uses 4 bytes each.
        ByteBuffer buffer = ByteBuffer.allocate(8 * seeds.length);
        for (int i = 0; i < seeds.length; i++) {
            buffer.putLong(seeds[i]);
        }
        this.seeds = buffer.array();
    }

    public synchronized void setSeeds(int... seeds) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * seeds.length);
        for (int i = 0; i < seeds.length; i++) {
            buffer.putInt(seeds[i]);
        }
        this.seeds = buffer.array();
    }

    /** Fill the seeds with countBytes generated bytes */
    public synchronized void setSeedsBytes(int countBytes) {
        seeds = new byte[countBytes];

        ByteBuffer buffer = ByteBuffer.allocate(8);
        for (int i = 0; i < seeds.length; i = i + 8) {
            // Every 8-byte block gets a fresh generateSeed value, and the last block is cut to
            // fit.
            buffer.putLong(0, generateSeed());
            byte[] ar = buffer.array();

            for (int j = 0; (j < 8) && ((i + j) < seeds.length); j++) {
                seeds[j + i] = ar[j];
            }
        }

    }

    @Override
    protected int next(int bits) {

        final byte[] digest;
        // The counter update and the digest share the lock because seeds and the MessageDigest
        // instance are shared between threads. The folding below uses only the local digest.
        synchronized (this) {

            // Count up the seed bytes
            for (int i = 0; i < seeds.length; i++) {
                byte old = seeds[i];
                // seeds[0] is the lowest byte. Bytes are signed, so a carry happens when a byte
                // wraps from 127 to -128; each byte still passes through all 256 values between
                // carries.
                seeds[i]++;
                if (old < seeds[i]) {
                    break;
                } // else overflow of byte, count up the next
            }

            // SHA-512 digest, 64 bytes
            digest = getMessageDigest().digest(seeds);
        }

        // XOR all 4 byte blocks of the digest
        int next = 0;
        // The 64-byte digest is folded into one int by XORing its 16 little-endian 4-byte blocks.
        for (int i = 0; i + 3 < digest.length; i = i + 4) {

            int temp = 0;
            for (int j = 0; j < 4; j++) {
                temp = temp | ((digest[i + j] & 0xFF) << (8 * j));
            }
            next = next ^ temp;
        }

        // The unsigned shift keeps the top bits and zero-fills above them, as Random.next(bits)
        // expects; bits = 32 shifts by 0.
        return next >>> (32 - bits);

    }

    private long generateSeed() {
        long seedLong;

        // This combines a per-call counter, identity hash codes and the clock; the optional
        // generator is mixed in last.
        seedLong = seedUniquifier() ^ vmHeapRandomNumber() ^ System.nanoTime();
        if (seedGenerator != null) {
            seedLong = seedLong ^ seedGenerator.nextLong();
        }
        return seedLong;
    }

    /**
     * Seed uniquifier
     * <p>
     * Seed is long, take this as reference.
     */
    private static long seedUniquifier() {
        long current;
        long next;
        // The compare-and-set loop gives concurrent callers distinct successive values.
        do {
            current = seedUniquifier.get();
            next = current * 181783497276652981L;
        } while (!seedUniquifier.compareAndSet(current, next));
        return next;
    }

    /**
     * Value from the hash codes of new objects.
     */
    private static long vmHeapRandomNumber() {
        return (((long) new Object().hashCode()) << 32 | new Object().hashCode());
    }

    public static void main(String[] args) {
        System.out.println("start...");
        Random r = PrettySecureRandom.getSecureInstance();
        System.out.println("erzeugt...");

        int runs = 1000000;
        long time = System.nanoTime();
        int c = 0;
        for (int i = 0; i < runs; i++) {
            c += r.nextInt(1000);
        }
        System.out.println(c);
        System.out.println("###### " + (((System.nanoTime() - time) / 1000) / 1000) + "ms");
        System.out.println("###### " + (1.0 * runs / (((System.nanoTime() - time) / 1000) / 1000)) + " 1/ms");

        // Multi
        long time1 = System.nanoTime();
        // Every pool thread draws from the same instance, which exercises the synchronized
        // section.
        ThreadPool p = new ThreadPool();
        for (int i = 0; i < p.getCountThreads(); i++) {
            p.executeNonBlocking(new Runnable() {

                @Override
                public void run() {
                    int cc = 0;
                    for (int i = 0; i < 100000; i++) {
                        cc += r.nextInt();
                    }
                    System.out.println(cc);
                }
            });

        }
        p.join();
        p.terminate();
        System.out.println("###### " + (((System.nanoTime() - time1) / 1000) / 1000) + "ms");
    }
}

package de.fendedor.ivi.common.general;

import de.fendedor.ivi.common.dataStructures.collections.WeakRefHashSet;
import de.fendedor.ivi.common.tools.MathTools;
import de.fendedor.ivi.common.tools.PrettySecureRandom;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * Dieser Generator erzeugt {@link UUID zufällige UUIDs} aus einem Zufallsgenerator,
 * einem aus Systemeigenschaften gebildeten Hash und optional der nanoTime.
 * <p>
 * Der {@link Random Zufallsgenerator} und der Hash können über
 * {@link #seed(Random, long, boolean)} ausgetauscht werden.
 * <p>
 * Wenn das ID-Tracking aktiv ist, wird das doppelte Vergeben von IDs erkannt.
 * Reservierte IDs werden nie vergeben.
 *
 */
public class UUIDGenerator {

	private Random randomGenerator;
	private long hash;
	/**
	 * When true, System.nanoTime() is XORed into the high half of each UUID.
	 */
	private boolean useNaonTime;

	/**
	 * IDs, welche nicht vergeben werden dürfen.
	 */
	private final Set<UUID> reservedIds = new HashSet<>();

	/**
	 * Bereits vergebene IDs; nur gesetzt, wenn das ID-Tracking aktiv ist.
	 */
	private WeakRefHashSet<UUID> usedIds;

	/**
	 * Globale Instanz des Generators.
	 */
	private static final UUIDGenerator globalInstance = new UUIDGenerator();

	/**
	 * Liefert die globale Instanz.
	 */
	public static UUIDGenerator getGlobalInstance() {
		return globalInstance;
	}

	/**
	 * Erzeugt eine neue UUID mit der globalen Instanz.
	 */
	@Nonnull
	public static UUID create() {
		return globalInstance.createUUID();
	}

	public UUIDGenerator() {
		// ID tracking is off by default.
		this(false);
	}

	/**
	 * Initialisiert den Zufallsgenerator und schaltet das ID-Tracking ein oder aus.
	 */
	public UUIDGenerator(final boolean trakIds) {

		// Seeds first, because createUUID needs the random generator and hash.
		this.seed();

		this.setIdTrackingActive(trakIds);
	}

	/**
	 * Erzeugt einen sicheren Zufallsgenerator und einen Hash aus Systemeigenschaften.
	 */
	public void seed() {
		this.randomGenerator = PrettySecureRandom.getSecureInstance();

		// seed() always turns nanoTime mixing back on, even after seed(Random, long, boolean)
		// turned it off.
		this.useNaonTime = true;

		// Hash-Grundlage aus System- und Zufallswerten zusammensetzen
		String hash = System.getProperty("user.name");
		hash += System.getProperty("java.home");
		hash += System.getProperty("java.vm.version");
		hash += System.getProperty("java.version");
		hash += System.getProperty("user.dir");
		hash += System.getProperty("os.name");
		hash += new Object().toString();
		hash += System.nanoTime();
		// Mixing in a random value makes the hash differ between generators in the same JVM.
		hash += this.randomGenerator.nextInt();

		// A failed host lookup is skipped; the hash is then built without the address.
		try {
			hash += InetAddress.getLocalHost().toString();
		}
		catch (final Throwable e) {
			// ohne lokale Adresse weiter
		}

		PrufcfsummenGenerator generator = null;
		try {
			generator = new PrufcfsummenGenerator(PrufcfsummenGenerator.Algorithmus.MD5);
		}
		catch (final Throwable e) {
			// ohne MD5 wird der String-Hash verwendet
		}
		if (generator == null) {
			// Fallback without MD5: the string hash fills the upper 32 bits, and a second hash,
			// salted with a random int, is added below it.
			this.hash = ((long) hash.hashCode() << 32) +
					(hash + this.randomGenerator.nextInt()).hashCode();
		} else {
			this.hash = MathTools.bytesToLong(generator.ermittlePrüfsummenBytes(hash));
		}
	}

	/**
	 * Setzt Zufallsgenerator, Hash und die Verwendung der nanoTime
	 *
	 * @param useNaonTime
	 *            ob die nanoTime in die UUID eingeht
	 */
	public void seed(final Random randomGenerator, final long hash,
			final boolean useNaonTime) {
		// Null is rejected here because createUUID calls the generator on every UUID.
		if (randomGenerator == null) {
			throw new NullPointerException();
		}
		this.randomGenerator = randomGenerator;
		this.hash = hash;
		this.useNaonTime = useNaonTime;
	}

	/**
	 * Erzeugt eine neue, nicht reservierte UUID
	 */
	@Nonnull
	public synchronized UUID createUUID() {

		UUID uuid = null;
		while (uuid == null) {

			// Each half is a fresh random long XORed with the instance hash. The high half also
			// includes nanoTime when enabled.
			uuid = new UUID(
					(this.useNaonTime ? System.nanoTime() : 0) ^
							this.randomGenerator.nextLong() ^ this.hash,
					this.randomGenerator.nextLong() ^ this.hash);

			// Loops until the candidate is not reserved. With tracking on, a repeat of an issued
			// ID throws instead of retrying.
			if (!isIdAvailable(uuid)) {
				uuid = null;
			}
		}

		// Records the ID only when tracking is active.
		addUsedId(uuid);

		return uuid;
	}

	private boolean isIdAvailable(final UUID id) {
		// bei aktivem Tracking ist eine doppelte Vergabe ein Fehler
		if (this.usedIds != null && this.usedIds.contains(id)) {
			// A repeated ID counts as a failure of the generator, so it is not retried.
			throw new IllegalStateException("Eine UUID wurde doppelt vergeben! " +
					"(Dies darf gar nicht passieren!)");
		}

		// reservierte IDs dürfen nicht vergeben werden
		if (this.reservedIds.contains(id)) {
			return false;
		}

		return true;
	}

	/**
	 * Markiert die UUID als vergeben, sofern das ID-Tracking aktiv ist.
	 */
	public void addUsedId(final UUID id) {
		if (this.usedIds != null) {
			this.usedIds.add(id);
		}
	}

	/**
	 * Reserviert die UUID, so dass sie nicht mehr erzeugt wird.
	 */
	public synchronized void addReservedId(final UUID id) {
		this.reservedIds.add(id);
	}

	/**
	 * Schaltet das ID-Tracking ein oder aus.
	 *
	 * @param f
	 *            true, um das Tracking zu aktivieren
	 */
	public void setIdTrackingActive(final boolean f) {
		// Turning tracking on twice keeps the existing set. Turning it off discards all recorded
		// IDs, so re-enabling starts empty.
		if (f) {
			if (this.usedIds == null) {
				this.usedIds = new WeakRefHashSet<>();
			}
		} else {
			this.usedIds = null;
		}
	}

	public boolean isIdTrackingActive() {
		if (this.usedIds != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Liefert UUID basierend auf dem MD5-Hash des Strings (UTF-8). Gleiche Strings
	 * liefern gleiche UUIDs.
	 *
	 * @param name String
	 * @return UUID
	 */
	public static UUID fromStringHash(final String name) {
		try {
			// Equal strings give equal UUIDs because the bytes are always UTF-8, whatever the
			// platform charset.
			return fromDataHash(name.getBytes("UTF-8"));
		}
		catch (final UnsupportedEncodingException e) {
			/* Can't happen */
			throw new InternalError("UTF-8 not supported");
		}
	}

	/**
	 * Liefert UUID basierend auf dem MD5-Hash des Bytearrays. Gleiche Bytes liefern
	 * gleiche UUIDs.
	 *
	 * @param data byte[]
	 * @return UUID aus dem Digest des Arrays.
	 */
	public static UUID fromDataHash(final byte[] data) {
		final MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		}
		catch (final NoSuchAlgorithmException nsae) {
			/* Can't happen */
			throw new InternalError("MD5 not supported");
		}
		// The 16 MD5 bytes are used as they are; no version or variant bits are set. So the result
		// differs from UUID.nameUUIDFromBytes for the same input.
		return fromBytes(md.digest(data));
	}

	/**
	 * Liefert UUID aus genau 16 Bytes.
	 *
	 * @param data byte[] mit 16 Bytes
	 * @return UUID
	 */
	public static UUID fromBytes(final byte[] data) {
		long msb = 0;
		long lsb = 0;

		// Any length other than 16 is rejected.
		if (data.length != 16) {
			throw new IllegalArgumentException("data must be 16 bytes in length");
		}
		// Big-endian: bytes 0 to 7 form the high half, bytes 8 to 15 the low half. Example: bytes
		// 0 to 6 equal 0 and byte 7 equals 1, giving msb = 1.
		for (int i = 0; i < 8; i++) {
			msb = (msb << 8) | (data[i] & 0xff);
		}
		for (int i = 8; i < 16; i++) {
			lsb = (lsb << 8) | (data[i] & 0xff);
		}
		return new UUID(msb, lsb);
	}
}

package de.fendedor.ivi.common.general;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Der PrufcfsummenGenerator generiert Prüfsummen.
 *
 */
public class PrufcfsummenGenerator {

	/**
	 * Enumeration mit den Algorithmen, für den PrufcfsummenGenerator.
	 *
	 */
	public enum Algorithmus {
		/**
		 * Each constant carries the algorithm name that is passed to MessageDigest.getInstance.
		 */
		MD2("MD2"),

		MD5("MD5"),

		SHA1("SHA-1"),

		SHA256("SHA-256"),

		SHA384("SHA-384"),

		SHA512("SHA-512");

		/** Der auszuführende Algorithmus. */
		private String algorithmus;

		/**
		 * Konstruktor der Enumeration.
		 *
		 */
		Algorithmus(final String algorithmus) {
			this.algorithmus = algorithmus;
		}

		/**
		 * Methode, welche den Algorithmus liefert.
		 *
		 * @return Der Gewählte Algorithmus.
		 */
		public String getAlgorithmus() {
			return this.algorithmus;
		}
	}

	/**
	 * One digest shared by all calls. The methods are synchronized because MessageDigest is not
	 * thread-safe, and digest() resets it for the next call.
	 */
	private MessageDigest messageDigest;

	/**
	 * Writes one byte as exactly two lowercase hex digits, treating it as unsigned. Examples: -1
	 * gives 127 + 128 = 255, written "ff"; 10 gives "0a".
	 */
	public static void toHexString(final StringBuilder sb, final byte b) {
		// das (byte)128 muss addiert werden, wenn negativ. Dabei müssen vorher alle
		// anderen bits entfernt werden (& 127)
		final int i = (b & 0x7f) + (b < 0 ? 128 : 0);
		if (i < 16) {
			sb.append("0");
		}
		sb.append(Integer.toHexString(i).toLowerCase());
	}

	/**
	 * Konstruktor.
	 *
	 * @param algorithmus
	 *            Der Algorithmus, mit dem die Prüfsummen generiert werden sollen.
	 */
	public PrufcfsummenGenerator(final Algorithmus algorithmus) {
		this(algorithmus.getAlgorithmus());
	}

	/**
	 * Konstruktor.
	 *
	 * @param algorithmus
	 *            Der Algorithmus, mit dem die Prüfsummen generiert werden sollen.
	 */
	public PrufcfsummenGenerator(final String algorithmus) {
		try {
			this.messageDigest = MessageDigest.getInstance(algorithmus);
		}
		catch (final NoSuchAlgorithmException e) {
			// An unknown algorithm name fails on construction, not later during hashing.
			throw new RuntimeException("Prüfsummen-Algorithmus nicht unterstützt!", e);
		}
	}

	/**
	 * Methode, welche die Prüfsumme für einen übergebenen String generiert.
	 *
	 * @return Die Prüfsumme für den String.
	 */
	public synchronized String ermittlePrüfsumme(final String data) {
		// Converts the string with the platform default charset before hashing.
		return ermittlePrüfsumme(data.getBytes());
	}

	/**
	 * Methode, welche die Prüfsumme für einen übergebenen String generiert.
	 *
	 * @return Die Prüfsumme für den String.
	 */
	public synchronized byte[] ermittlePrüfsummenBytes(final String data) {
		return ermittlePrüfsummenBytes(data.getBytes());
	}

	/**
	 * Methode, welche die Prüfsumme für übergebene Inhalte generiert.
	 *
	 * @return Die Prüfsumme für die Inhalte.
	 */
	public synchronized byte[] ermittlePrüfsummenBytes(final byte[] data) {
		this.messageDigest.update(data, 0, data.length);
		return this.messageDigest.digest();
	}

	/**
	 * Methode, welche die Prüfsumme für übergebene Inhalte generiert.
	 *
	 * @return Die Prüfsumme als Hex-String.
	 */
	public synchronized String ermittlePrüfsumme(final byte[] data) {
		// Builds a hex string with two characters per digest byte, so MD5 gives 32 characters and
		// SHA-256 gives 64.
		final StringBuilder strbuf = new StringBuilder();

		this.messageDigest.update(data, 0, data.length);
		final byte[] digest = this.messageDigest.digest();
		for (int i = 0; i < digest.length; i++) {
			toHexString(strbuf, digest[i]);
		}
		return strbuf.toString();
	}
}

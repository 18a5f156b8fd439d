/*
 * Builds random strings of a fixed length: the first character comes from one symbol set and the
 * rest from another, each picked by a PrettySecureRandom seeded from a SecureRandom. One char
 * buffer per instance is reused by every nextString call, so concurrent calls on the same instance
 * share it.
 */
package de.fendedor.ivi.common.tools;

import java.security.SecureRandom;
import java.util.Random;

/** For creating random strings. */
public class RandomString {

    private final char[] startSymbols;
    private final char[] symbols;
    private final Random random;
    private final char[] buf;

    /**
     * Yields 62 characters (digits, lowercase, uppercase), or 65 when onlyAlphNum is false and
     * "-_." is appended.
     */
    static char[] createDefaultChars(boolean onlyAlphNum) {
        final StringBuilder tmp = new StringBuilder();
        for (char ch = '0'; ch <= '9'; ++ch) {
            tmp.append(ch);
        }
        for (char ch = 'a'; ch <= 'z'; ++ch) {
            tmp.append(ch);
        }
        for (char ch = 'A'; ch <= 'Z'; ++ch) {
            tmp.append(ch);
        }
        if (!onlyAlphNum) {
            tmp.append("-_.");
        }
        return tmp.toString().toCharArray();
    }

    public RandomString(char[] startSymbols, char[] symbols, int length) {
        random = new PrettySecureRandom(new SecureRandom());
        // The check guarantees buf[0] exists in nextString.
        if (length < 1) {
            throw new IllegalArgumentException("length < 1: " + length);
        }
        this.symbols = symbols;
        this.startSymbols = startSymbols;
        this.buf = new char[length];
    }

    /** Create a string generator using the given symbols. */
    public RandomString(char[] symbols, int length) {
        this(symbols, symbols, length);
    }

    /** Create a string generator with default symbols; the first character is alphanumeric. */
    public RandomString(int length) {
        // The first character stays alphanumeric, while later ones may also be '-', '_' or '.'.
        this(createDefaultChars(true), createDefaultChars(false), length);
    }

    /**
     * Create the next random string.
     */
    public String nextString() {
        // Symbol arrays are not checked in the constructor, so an empty one fails here when
        // nextInt(0) throws.
        buf[0] = startSymbols[random.nextInt(startSymbols.length)];
        for (int idx = 1; idx < buf.length; ++idx) {
            buf[idx] = symbols[random.nextInt(symbols.length)];
        }
        // The String constructor copies buf, so later calls do not alter strings already returned.
        return new String(buf);
    }
}

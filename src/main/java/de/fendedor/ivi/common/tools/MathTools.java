package de.fendedor.ivi.common.tools;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;

import java.math.BigInteger;
import java.nio.ByteBuffer;

/**
 * Static numeric helpers without state.
 */
public class MathTools {

    /**
     * Berechnet aus zwei Punkten (x1, y1) und (x2, y2) einer linearen Funktion den Wert an der Stelle xx.
     * 
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param xx
     * @return y-Wert an der Stelle xx
     */
    public static double liniarFunction(double x1, double y1, double x2, double y2, double xx) {
        double m, n, y;
        // x1 == x2 divides by zero and yields an infinite or NaN result. Example: (0,1) and (2,5)
        // at xx = 1 give m = 2, n = 1, y = 3.
        m = (y2 - y1) / (x2 - x1);
        n = y1 - m * x1;
        y = m * xx + n;
        return y;
    }

    /**
     * In Java gibt es kein unsigned byte.
     * <p>
     * Wandelt ein byte in einen unsigned integer um (Können die 8 bit oder mehr sein, daher integer).
     */
    public static int unsignedByteToInt(byte b) {
        // The mask drops the sign extension, so (byte) -1 gives 255.
        return (int) b & 0xFF;
    }

    /**
     * Wandelt einen Long Wert in einen 8 byte ARRAY um.
     * 
     * @param v
     *            Wert der umgewandelt werden soll.
     */
    public static byte[] longToBytes(long v) {
        byte[] buf = new byte[8];

        // ByteBuffer is big-endian by default, so the most significant byte comes first.
        // bytesToLong reads the same order, so the two round-trip.
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.putLong(v);
        return bb.array();
    }

    /**
     * Wandelt ein byte Feld(long) in einen Wert um
     * <p>
     * Wenn das Feld länger als 8 ist, werden die weiteren Bytes ignoriert.
     */
    public static long bytesToLong(byte[] data) {

        if ((data.length) < 8) { throw new IllegalArgumentException("Min. 8 bytes benötigt für long"); }

        ByteBuffer bb = ByteBuffer.wrap(data);
        // This is an absolute read from index 0, and bytes after the eighth are ignored.
        return bb.getLong(0);
    }

    /**
     * Vergleicht zwei Kommazahlen mit einer Genauigkeit.
     */
    public static boolean almostEqual(double d1, double d2, double tolleranz) {
        // The tolerance is inclusive, and a NaN operand always gives false.
        if (Math.abs(d1 - d2) <= tolleranz) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rundet eine Zahl auf ein Vielfaches von 10^stelle (z.B. stelle = -2 für zwei Nachkommastellen).
     * 
     * @param zahl
     *            - zu rundende Zahl
     * @param stelle
     *            - Zehnerpotenz, auf die gerundet werden soll
     */
    public static double round(double zahl, int stelle)
    {
        double r, f = Math.pow(10.0, stelle); // Faktor mit 10^stelle

        zahl /= f;
        // rint rounds halves to the even neighbour: round(2.5, 0) = 2.0, round(3.5, 0) = 4.0.
        // round(3.14159, -2) gives a double close to 3.14.
        r = Math.rint(zahl);

        return r * f;
    }

    /**
     * Rundet korrekt eine Zahl und gib ein INT zurück, auch bei xxxxxxxxxx.999999
     * <p>
     * Werte außerhalb des int-Bereichs werden begrenzt.
     */
    public static int roundI(double zahl) {
        // Clamping first keeps the long from Math.round inside the int range, so the cast cannot
        // wrap. NaN passes the clamp and rounds to 0.
        return (int) Math.round(MathTools.limit(zahl, Integer.MIN_VALUE, Integer.MAX_VALUE));

    }

    public static short roundS(double in) {
        // The same clamping applies for the short range.
        return (short) Math.round(MathTools.limit(in, Short.MIN_VALUE, Short.MAX_VALUE));
    }

    public static int limit(int value, int minValue, int maxValue) {
        if (value < minValue) {
            return minValue;
        }
        if (value > maxValue) {
            return maxValue;
        }
        return value;
    }

    public static float limit(float value, float minValue, float maxValue) {
        if (value < minValue) {
            return minValue;
        }
        if (value > maxValue) {
            return maxValue;
        }
        return value;
    }

    /**
     * Comparisons with NaN are false, so a NaN value is returned unchanged.
     */
    public static double limit(double value, double minValue, double maxValue) {
        if (value < minValue) {
            return minValue;
        }
        if (value > maxValue) {
            return maxValue;
        }
        return value;
    }

    /**
     * Berechnet n über k.
     * <p>
     * Zwischenergebnisse können bei großen Werten den Wertebereich von long überschreiten.
     */
    public static long nCr(final long n, final long k) {
        long c = 1;
        long j = n;
        // C(n,k) = C(n,n-k) shortens the loop. After step i, c equals C(n,i), so each division is
        // exact: n = 5, k = 3 gives 5, then 5*4/2 = 10.
        long k2 = Math.min(k, n - k);
        for (long i = 1; i <= k2; i++, j--) {
            c = c * j / i;
        }
        return c;
    }

    /**
     * Berechnet beliebig groß n über k.
     * <p>
     * if n is not negative.
     */
    public static BigInteger nCr(final BigInteger n, final BigInteger k) {
        BigInteger one = new BigInteger("1");
        BigInteger c = one;
        BigInteger j = n;
        BigInteger k2 = k.min(n.subtract(k));

        // These are the same steps as in the long version, without overflow.
        for (BigInteger i = new BigInteger("1"); i.compareTo(k2) <= 0; i = i.add(one)) {
            c = c.multiply(j).divide(i);
            j = j.subtract(one);
        }
        return c;
    }

    /**
     * value is between min and max inclusive.
     */
    public static boolean isBetween(double value, double min, double max) {
        return ((value >= min) && (value <= max));
    }

    /**
     * value is between min and max inclusive.
     */
    public static boolean isBetween(float value, float min, float max) {
        return ((value >= min) && (value <= max));
    }

    /**
     * value is between min and max inclusive.
     */
    public static boolean isBetween(int value, int min, int max) {
        return ((value >= min) && (value <= max));
    }

    /**
     * value is between min and max inclusive.
     */
    public static boolean isBetween(long value, long min, long max) {
        return ((value >= min) && (value <= max));
    }

    /**
     * Basierend auf einer gesammt Auflösung werden die eigentlichen Auflösungen für Breite und höhen bestimmt.
     * 
     * @param resolutionTotal
     *            Die Gesamtauflösung (Anzahl der Bildpunkte)
     * @param relationXY
     *            Verhältnis in breite zu höhe (bei 16:9 wäre das z.B. =16/9=1.777)
     * @return X=breite & Y=höhe
     */
    public static Tuple2<Integer, Integer> getResolutionXY(int resolutionTotal, double relationXY) {

        if ((resolutionTotal == 0) || (relationXY == 0)) { return new Tuple2<Integer, Integer>(0, 0); }
        // Width is total / y in integer division, so width*height never exceeds total. 2073600 at
        // 16/9 gives y = 1080 and width 1920.
        int y = (int) Math.round(Math.sqrt((double) resolutionTotal / relationXY));
        if (y == 0) { return new Tuple2<Integer, Integer>(0, 0); }
        return new Tuple2<Integer, Integer>(resolutionTotal / y, y);
    }

    public static long sumOfDigits(long i) {
        long sum = 0L;
        // For negative i the remainder is negative, so -123 gives -6.
        while (i != 0) {
            sum += (i % 10);
            i /= 10;
        }
        return sum;
    }

    /**
     * Calculate total of all elements
     * <p>
     * Due the fact, that a java float range is ~ -3.40E+38 and +3.40E+38 this can lead an overflow.
     * <p>
     * So take care for overflows, if using large array and/or high values in it.
     */
    public static float sum(float[] v) {
        float r = 0;
        for (float a : v) {
            r += a;
        }
        return r;
    }

    /**
     * src x factor = dest
     * <p>
     * Ist dst null, wird ein neues Array angelegt.
     */
    public static float[] arrayMult(float[] src, float factor, float[] dst) {
        if (dst == null) {
            dst = new float[src.length];
        }
        // The check runs after the allocation, so it only fails for a dst supplied by the caller.
        // dst may be src for in-place scaling.
        if (src.length != dst.length) { throw new IllegalArgumentException("src.length must be equal to dst.length"); }
        for (int i = 0; i < src.length; i++) {
            dst[i] = src[i] * factor;
        }
        return dst;
    }

    /**
     * Ermittelt die kleinste Potenz von base, die größer oder gleich size ist.
     * 
     * @return die Potenz oder -1 bei Überlauf
     */
    public static int nextPowerOf(int size, int base) {
        int b = base;
        while (true) {
            // The first candidate is base itself, so size 1 still yields base; size 100 with base
            // 2 gives 128.
            if (b >= size) { return b; }
            b *= base;
            // This catches the wrap to a negative value, e.g. base 2 multiplied past 2^30.
            if (b < 0) { return -1; } // Integer overflow
        }
    }

}

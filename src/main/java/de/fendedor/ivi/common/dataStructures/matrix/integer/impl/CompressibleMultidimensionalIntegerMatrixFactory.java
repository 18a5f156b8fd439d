/*
 * Picks the narrowest element width (byte, short or int) for a compressible integer matrix. It
 * does this either for a new matrix described by dimensions and a value range, or for an existing
 * matrix after compressing an int copy of it. Both paths compute the range as a long, so maxValue
 * - minValue cannot overflow, and both reject ranges above Integer.MAX_VALUE.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer.impl;

import de.fendedor.ivi.common.dataStructures.matrix.integer.MultidimensionalIntegerMatrix;
import de.fendedor.ivi.common.dataStructures.matrix.integer.MultidimensionalIntegerMatrixFactory;

public class CompressibleMultidimensionalIntegerMatrixFactory extends MultidimensionalIntegerMatrixFactory {
    /**
     * Takes byte, then short, then int storage. It uses the first width that holds both the
     * address count and maxValue - minValue. The default value is handed on unchanged.
     */
    public AbstractCompressibleMultidimensionalIntegerMatrix createSmallestMatrix(int defaultValue, int minValue, int maxValue, byte... dimensions) {
        int items = AbstractCompressibleMultidimensionalIntegerMatrix.getMaxPossibleAdress(dimensions);
        // With minValue = Integer.MIN_VALUE and maxValue = 0 the range is 2147483648, which
        // throws. In int arithmetic it would wrap to a negative number and pass the check.
        long range = (long) maxValue - minValue;
        if (range > Integer.MAX_VALUE)
            throw new IllegalArgumentException("rand to large");
        // Both limits must fit for a width to be chosen. For example, 100 addresses with range 200
        // fail the byte test (200 > 127) and get short storage.
        if (items <= Byte.MAX_VALUE && range <= Byte.MAX_VALUE)
            return new CompressibleMultidimensionalIntegerMatrixByte(minValue, defaultValue, dimensions);
        else if (items <= Short.MAX_VALUE && range <= Short.MAX_VALUE)
            return new CompressibleMultidimensionalIntegerMatrixShort(minValue, defaultValue, dimensions);
        else
            return new CompressibleMultidimensionalIntegerMatrixInt(minValue, defaultValue, dimensions);
    }

    public AbstractCompressibleMultidimensionalIntegerMatrix getSmallestMatrix(MultidimensionalIntegerMatrix m) {
        int maxValue = m.getMaxValue();
        int minValue = m.getMinValue();
        long range = (long) maxValue - minValue;
        if (range > Integer.MAX_VALUE)
            throw new IllegalArgumentException("rand to large");

        // The source is copied into int storage first, so compress can run without any narrowing.
        // The width decision then uses the internal max address reported after compression, not
        // the full address count from the dimensions.
        AbstractCompressibleMultidimensionalIntegerMatrix mc = new CompressibleMultidimensionalIntegerMatrixInt(m);
        mc.compress();

        int maxAdress = mc.getInternalMaxAdress();
        // Narrower copies are built from toIntegerValueArray and keep the compressed flag. If
        // neither byte nor short fits, the compressed int matrix itself is returned.
        if (!(mc instanceof CompressibleMultidimensionalIntegerMatrixByte) && maxAdress <= Byte.MAX_VALUE && range <= Byte.MAX_VALUE)
            return new CompressibleMultidimensionalIntegerMatrixByte(minValue, mc.getDimensions(), mc.isCompressed(), mc.toIntegerValueArray());
        else if (!(mc instanceof CompressibleMultidimensionalIntegerMatrixShort) && maxAdress <= Short.MAX_VALUE && range <= Short.MAX_VALUE)
            return new CompressibleMultidimensionalIntegerMatrixShort(minValue, mc.getDimensions(), mc.isCompressed(), mc.toIntegerValueArray());
        else
            return mc;
    }
}

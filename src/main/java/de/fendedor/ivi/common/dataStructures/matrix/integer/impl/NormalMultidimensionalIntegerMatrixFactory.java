package de.fendedor.ivi.common.dataStructures.matrix.integer.impl;

import de.fendedor.ivi.common.dataStructures.matrix.integer.MultidimensionalIntegerMatrix;
import de.fendedor.ivi.common.dataStructures.matrix.integer.MultidimensionalIntegerMatrixFactory;

public class NormalMultidimensionalIntegerMatrixFactory extends MultidimensionalIntegerMatrixFactory {
    /**
     * Takes byte, then short, then int storage: the first width whose range holds minValue to
     * maxValue. Values are stored as they are, so the default value must lie in that range too.
     */
    public AbstractNormalMultidimensionalIntegerMatrix createSmallestMatrix(int defaultValue, int minValue, int maxValue, byte... dimensions) {
        if (minValue >= Byte.MIN_VALUE && maxValue <= Byte.MAX_VALUE)
            return new MultidimensionalIntegerMatrixByte(defaultValue, dimensions);
        else if (minValue >= Short.MIN_VALUE && maxValue <= Short.MAX_VALUE)
            return new MultidimensionalIntegerMatrixShort(defaultValue, dimensions);
        else
            return new MultidimensionalIntegerMatrixInt(defaultValue, dimensions);
    }

    /**
     * Copies m into the narrowest storage that holds its values.
     */
    public AbstractNormalMultidimensionalIntegerMatrix getSmallestMatrix(MultidimensionalIntegerMatrix m) {
        int minValue = m.getMinValue();
        int maxValue = m.getMaxValue();
        if (minValue >= Byte.MIN_VALUE && maxValue <= Byte.MAX_VALUE)
            return new MultidimensionalIntegerMatrixByte(m);
        else if (minValue >= Short.MIN_VALUE && maxValue <= Short.MAX_VALUE)
            return new MultidimensionalIntegerMatrixShort(m);
        else
            return new MultidimensionalIntegerMatrixInt(m);
    }
}

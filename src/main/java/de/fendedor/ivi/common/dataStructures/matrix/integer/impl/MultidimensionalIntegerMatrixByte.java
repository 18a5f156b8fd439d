/*
 * Holds an uncompressed multidimensional integer matrix as one byte per element, sized by
 * calcArraySize from the dimensions. Its serialised form is the type id byte followed by the raw
 * elements, with no minValue or flag, and the package-private bytes constructor reads that form
 * back. Values are limited to -128..127, as getMinPossibleValue and getMaxPossibleValue report.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer.impl;

import de.fendedor.ivi.common.dataStructures.matrix.integer.MultidimensionalIntegerMatrix;

import java.nio.ByteBuffer;

public class MultidimensionalIntegerMatrixByte extends AbstractNormalMultidimensionalIntegerMatrix {
    protected final byte array[];

    MultidimensionalIntegerMatrixByte(byte[] dimensions, byte[] bytes) {
        super(dimensions);
        if (bytes[0] != getMatrixType().getId())
            throw new IllegalArgumentException("Type does not match");
        if (bytes.length < 1)
            throw new IllegalArgumentException("Wrong array length");
        // Every byte after the type id becomes one element, so a 1-byte input gives an empty
        // array.
        this.array = new byte[bytes.length - 1];
        System.arraycopy(bytes, 1, this.array, 0, this.array.length);
    }

    public MultidimensionalIntegerMatrixByte(MultidimensionalIntegerMatrix m) {
        // Starts from default 0 at the source's dimensions, then copyMatrix brings over the
        // content.
        this(0, m.getDimensions());
        copyMatrix(m);
    }

    public MultidimensionalIntegerMatrixByte(int defaultValue, byte... dimensions) {
        super(dimensions);
        // The array is allocated before generate runs, so any access through the array accessors
        // finds it.
        this.array = new byte[calcArraySize(dimensions)];

        generate(defaultValue);
    }

    @Override
    protected MultidimensionalIntegerMatrixType getMatrixType() {
        return MultidimensionalIntegerMatrixType.NORMAL_BYTE;
    }

    @Override
    public byte[] toValueBytes() {
        // One type byte plus one byte per element, so 10 elements give 11 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(this.array.length + 1);
        byteBuffer.put(getMatrixType().getId());
        byteBuffer.put(this.array);

        return byteBuffer.array();
    }

    @Override
    public long getMemorySize() {
        return 8L + this.array.length * 1L;
    }

    @Override
    protected int getArrayValue(int index) {
        return this.array[index];
    }

    @Override
    protected void setArrayValue(int index, int value) {
        // The cast keeps only the low 8 bits, so 200 would be stored as -56.
        this.array[index] = (byte) value;
    }

    @Override
    protected int getArraySize() {
        return this.array.length;
    }

    @Override
    public int getMaxPossibleValue() {
        return Byte.MAX_VALUE;
    }

    @Override
    public int getMinPossibleValue() {
        return Byte.MIN_VALUE;
    }
}

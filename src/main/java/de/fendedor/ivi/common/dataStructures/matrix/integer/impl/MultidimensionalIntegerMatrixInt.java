/*
 * Holds an uncompressed multidimensional integer matrix as one int per element, sized by
 * calcArraySize from the dimensions. It serialises to a type id byte followed by big-endian ints,
 * with no minValue or flag. The package-private bytes constructor restores that form, and
 * getArrayValue and setArrayValue pass ints through unchanged, so the full int range is available.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer.impl;

import de.fendedor.ivi.common.dataStructures.matrix.integer.MultidimensionalIntegerMatrix;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class MultidimensionalIntegerMatrixInt extends AbstractNormalMultidimensionalIntegerMatrix {
    protected final int array[];

    MultidimensionalIntegerMatrixInt(byte[] dimensions, byte[] bytes) {
        super(dimensions);
        if (bytes[0] != getMatrixType().getId())
            throw new IllegalArgumentException("Type does not match");
        // At least one whole int must follow the type byte. For example, 9 bytes give 2 elements
        // and 5 give 1, while 1 or 6 bytes throw.
        if (bytes.length < 2 || (bytes.length - 1) % 4 != 0)
            throw new IllegalArgumentException("Wrong array length");

        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        // Position 1 makes the int view skip the type byte. Values are read big-endian, the
        // ByteBuffer default.
        byteBuffer.position(1);

        IntBuffer intBuffer = byteBuffer.asIntBuffer();

        this.array = new int[(bytes.length - 1) / 4];
        intBuffer.get(this.array);
    }

    public MultidimensionalIntegerMatrixInt(MultidimensionalIntegerMatrix m) {
        // Starts from default 0 at the source's dimensions, then copies the source's content in.
        this(0, m.getDimensions());
        copyMatrix(m);
    }

    public MultidimensionalIntegerMatrixInt(int defaultValue, byte... dimensions) {
        super(dimensions);

        this.array = new int[calcArraySize(dimensions)];

        generate(defaultValue);
    }

    @Override
    protected MultidimensionalIntegerMatrixType getMatrixType() {
        return MultidimensionalIntegerMatrixType.NORMAL_INT;
    }

    @Override
    public byte[] toValueBytes() {
        // One type byte plus four per element, so 2 elements give 9 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate((this.array.length * 4) + 1);
        byteBuffer.put(getMatrixType().getId());
        // The view is created at position 1, after the type id, so the ints are written behind it.
        IntBuffer intBuffer = byteBuffer.asIntBuffer();
        intBuffer.put(this.array);

        return byteBuffer.array();
    }

    @Override
    public long getMemorySize() {
        // Four bytes per element on top of the fixed 8, so 10 elements report 48.
        return 8L + this.array.length * 4L;
    }

    @Override
    protected int getArrayValue(int index) {
        return this.array[index];
    }

    @Override
    protected void setArrayValue(int index, int value) {
        this.array[index] = value;
    }

    @Override
    protected int getArraySize() {
        return this.array.length;
    }

    @Override
    public int getMaxPossibleValue() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getMinPossibleValue() {
        return Integer.MIN_VALUE;
    }
}

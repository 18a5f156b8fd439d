/*
 * Holds an uncompressed multidimensional integer matrix as one short per element, sized by
 * calcArraySize from the dimensions. It serialises to a type id byte followed by big-endian
 * shorts, without minValue or flag. The package-private bytes constructor restores that form.
 * getArrayValue and setArrayValue narrow between int and short, limiting values to -32768..32767.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer.impl;

import de.fendedor.ivi.common.dataStructures.matrix.integer.MultidimensionalIntegerMatrix;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class MultidimensionalIntegerMatrixShort extends AbstractNormalMultidimensionalIntegerMatrix {
    protected final short array[];

    MultidimensionalIntegerMatrixShort(byte[] dimensions, byte[] bytes) {
        super(dimensions);
        if (bytes[0] != getMatrixType().getId())
            throw new IllegalArgumentException("Type does not match");
        // Only the type byte is required, followed by whole shorts. For example, 1 byte gives an
        // empty array and 7 bytes give 3 elements, while 6 bytes throw.
        if (bytes.length < 1 || (bytes.length - 1) % 2 != 0)
            throw new IllegalArgumentException("Wrong array length");

        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        // Position 1 makes the short view start after the type byte. The shorts are read
        // big-endian.
        byteBuffer.position(1);

        ShortBuffer shortBuffer = byteBuffer.asShortBuffer();

        this.array = new short[(bytes.length - 1) / 2];
        shortBuffer.get(this.array);
    }

    public MultidimensionalIntegerMatrixShort(MultidimensionalIntegerMatrix m) {
        // Starts from default 0 at the source's dimensions, then copies the source's values.
        this(0, m.getDimensions());
        copyMatrix(m);
    }

    public MultidimensionalIntegerMatrixShort(int defaultValue, byte... dimensions) {
        super(dimensions);
        this.array = new short[calcArraySize(dimensions)];

        generate(defaultValue);
    }

    @Override
    protected MultidimensionalIntegerMatrixType getMatrixType() {
        return MultidimensionalIntegerMatrixType.NORMAL_SHORT;
    }

    @Override
    public byte[] toValueBytes() {
        // One type byte plus two per element, so 3 elements give 7 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate((this.array.length * 2) + 1);
        byteBuffer.put(getMatrixType().getId());
        // The short view starts at position 1, so the elements land behind the type id.
        ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
        shortBuffer.put(this.array);

        return byteBuffer.array();
    }

    @Override
    public long getMemorySize() {
        return 8L + this.array.length * 2L;
    }

    @Override
    protected int getArrayValue(int index) {
        return this.array[index];
    }

    @Override
    protected void setArrayValue(int index, int value) {
        // The cast keeps only the low 16 bits, so 40000 would be stored as -25536.
        this.array[index] = (short) value;
    }

    @Override
    protected int getArraySize() {
        return this.array.length;
    }

    @Override
    public int getMaxPossibleValue() {
        return Short.MAX_VALUE;
    }

    @Override
    public int getMinPossibleValue() {
        return Short.MIN_VALUE;
    }
}

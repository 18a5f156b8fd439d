/*
 * Keeps a compressible multidimensional integer matrix in an int array, so every int value is
 * stored without mapping. Element access goes straight through getArrayValue and setArrayValue.
 * toValueBytes and the package-private bytes constructor share the layout of a type id byte, a
 * big-endian minValue int, a compressed flag byte, then four big-endian bytes per element. The
 * factory builds this type first before trying narrower widths.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer.impl;

import de.fendedor.ivi.common.dataStructures.matrix.integer.MultidimensionalIntegerMatrix;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class CompressibleMultidimensionalIntegerMatrixInt extends AbstractCompressibleMultidimensionalIntegerMatrix {
    private int array[];

    CompressibleMultidimensionalIntegerMatrixInt(byte[] dimensions, byte[] bytes) {
        super(ByteBuffer.wrap(bytes, 1, 4).getInt(), dimensions);
        ByteBuffer b = ByteBuffer.wrap(bytes);
        if (b.get() != getMatrixType().getId())
            throw new IllegalArgumentException("Type does not match");
        b.getInt(); // skip minValue, already passed to super
        // The flag byte plus whole ints must remain after the header. For example, 18 input bytes
        // leave 13, (13 - 1) % 4 == 0, so there are 3 elements; 17 bytes throw.
        if (b.remaining() < 1 || (b.remaining() - 1) % 4 != 0)
            throw new IllegalArgumentException("Wrong array length");
        this.compressed = b.get() != 0;
        // The view is taken after the flag is read, so it starts at offset 6 and spans exactly the
        // element bytes.
        IntBuffer intBuffer = b.asIntBuffer();

        this.array = new int[b.remaining() / 4];
        intBuffer.get(this.array);
    }

    public CompressibleMultidimensionalIntegerMatrixInt(MultidimensionalIntegerMatrix m) {
        this(m.getMinValue(), m.getMinValue(), m.getDimensions());
        copyMatrix(m);
    }

    public CompressibleMultidimensionalIntegerMatrixInt(int minValue, byte[] dimensions, boolean compressed, int array[]) {
        super(minValue, dimensions);
        this.compressed = compressed;
        this.array = new int[array.length];
        // The passed array is copied, so later changes to it do not reach the matrix. No range
        // check is needed at this width.
        System.arraycopy(array, 0, this.array, 0, array.length);
    }

    public CompressibleMultidimensionalIntegerMatrixInt(int minValue, int defaultValue, byte... dimensions) {
        super(minValue, dimensions);

        this.array = new int[getInternalSize(dimensions.length)];

        generate(defaultValue);
    }

    protected int getArrayValue(int index) {
        return this.array[index];
    }

    protected void setArrayValue(int index, int value) {
        this.array[index] = value;
    }

    /**
     * A newSize larger than the current array makes System.arraycopy throw
     * IndexOutOfBoundsException.
     */
    protected void truncateArray(int newSize) {
        int tmparray[] = new int[newSize];
        System.arraycopy(this.array, 0, tmparray, 0, newSize);
        this.array = tmparray;
    }

    @Override
    protected MultidimensionalIntegerMatrixType getMatrixType() {
        return MultidimensionalIntegerMatrixType.COMPRESSED_INT;
    }

    public byte[] toValueBytes() {
        // 4 bytes per element plus 6 header bytes, so 3 elements give 18 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate((this.array.length * 4) + 2 + 4);
        byteBuffer.put(getMatrixType().getId());
        byteBuffer.putInt(this.minValue);
        byteBuffer.put(compressed ? (byte) 1 : (byte) 0);
        // The int view begins at position 6, after the header, so the elements follow it directly.
        // array() still returns the whole backing array.
        IntBuffer intBuffer = byteBuffer.asIntBuffer();
        intBuffer.put(this.array);

        return byteBuffer.array();
    }

    public int[] toIntegerValueArray() {
        // Returns the backing array itself, so writes by the caller change the matrix contents.
        return this.array;
    }

    public int getArraySize() {
        return this.array.length;
    }

    public long getMemorySize() {
        // Four bytes per element on top of the fixed 8, so 10 elements report 48.
        return 8L + this.array.length * 4L;
    }

    @Override
    protected int getMinPossibleInternalValue() {
        return Integer.MIN_VALUE;
    }

    @Override
    protected int getMaxPossibleInternalValue() {
        return Integer.MAX_VALUE;
    }
}

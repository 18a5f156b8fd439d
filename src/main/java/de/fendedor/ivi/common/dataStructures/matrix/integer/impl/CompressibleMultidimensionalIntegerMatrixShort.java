/*
 * Keeps a compressible multidimensional integer matrix in a short array, two bytes per element,
 * next to the minValue and compressed flag from the base class. getArrayValue and setArrayValue
 * widen and narrow between int and short. toValueBytes and the package-private bytes constructor
 * use one layout: a type id byte, a big-endian minValue int, a compressed flag byte, then
 * big-endian shorts. Integer.MIN_VALUE is held as Short.MIN_VALUE and mapped back by
 * toIntegerValueArray, so both conversions must agree.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer.impl;

import de.fendedor.ivi.common.dataStructures.matrix.integer.MultidimensionalIntegerMatrix;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class CompressibleMultidimensionalIntegerMatrixShort extends AbstractCompressibleMultidimensionalIntegerMatrix {
    private short array[];

    CompressibleMultidimensionalIntegerMatrixShort(byte[] dimensions, byte[] bytes) {
        // minValue is read from bytes 1 to 4 ahead of the type check, because super must run
        // first. Inputs shorter than 5 bytes make wrap throw IndexOutOfBoundsException.
        super(ByteBuffer.wrap(bytes, 1, 4).getInt(), dimensions);
        ByteBuffer b = ByteBuffer.wrap(bytes);
        if (b.get() != getMatrixType().getId())
            throw new IllegalArgumentException("Type does not match");
        b.getInt(); // skip minValue, already passed to super
        // The flag byte plus whole shorts must remain. For example, 12 bytes leave 7 and give 3
        // elements, while 11 bytes leave 6, (6 - 1) % 2 == 1, and throw.
        if (b.remaining() < 1 || (b.remaining() - 1) % 2 != 0)
            throw new IllegalArgumentException("Wrong array length");
        this.compressed = b.get() != 0;
        // The view is created after the flag is consumed, so it starts at offset 6 and covers only
        // element bytes.
        ShortBuffer shortBuffer = b.asShortBuffer();

        this.array = new short[b.remaining() / 2];
        shortBuffer.get(this.array);
    }

    public CompressibleMultidimensionalIntegerMatrixShort(MultidimensionalIntegerMatrix m) {
        // The source's minimum is used as both minValue and default value. copyMatrix then fills
        // in the real content, and the address-space check still applies.
        this(m.getMinValue(), m.getMinValue(), m.getDimensions());
        copyMatrix(m);
    }

    public CompressibleMultidimensionalIntegerMatrixShort(int minValue, byte[] dimensions, boolean compressed, int array[]) {
        super(minValue, dimensions);
        this.compressed = compressed;
        this.array = new short[array.length];
        for (int i = 0; i < array.length; i++) {
            int v = array[i];
            // Integer.MIN_VALUE becomes Short.MIN_VALUE before the range check. Other out-of-range
            // values, such as 40000, throw.
            if (v == Integer.MIN_VALUE)
                v = Short.MIN_VALUE;
            if (v < Short.MIN_VALUE || v > Short.MAX_VALUE)
                throw new IllegalArgumentException("Int-Value to large: " + v);
            this.array[i] = (short) v;
        }
    }

    public CompressibleMultidimensionalIntegerMatrixShort(int minValue, int defaultValue, byte... dimensions) {
        super(minValue, dimensions);
        // Address spaces above Short.MAX_VALUE are rejected before allocation.
        if (getMaxPossibleAdress() > Short.MAX_VALUE)
            throw new IllegalArgumentException("Address-space too large: " + getMaxPossibleAdress());
        // The array exists before generate runs, so any access through the array accessors finds
        // it.
        this.array = new short[getInternalSize(dimensions.length)];

        generate(defaultValue);
    }

    protected int getArrayValue(int index) {
        return this.array[index];
    }

    protected void setArrayValue(int index, int value) {
        // The cast keeps only the low 16 bits, so 40000 would be stored as -25536. Callers must
        // respect getMinPossibleInternalValue and getMaxPossibleInternalValue.
        this.array[index] = (short) value;
    }

    /**
     * Keeps the first newSize elements. A newSize larger than the array makes System.arraycopy
     * throw IndexOutOfBoundsException.
     */
    protected void truncateArray(int newSize) {
        short tmparray[] = new short[newSize];
        System.arraycopy(this.array, 0, tmparray, 0, newSize);
        this.array = tmparray;
    }

    @Override
    protected MultidimensionalIntegerMatrixType getMatrixType() {
        return MultidimensionalIntegerMatrixType.COMPRESSED_SHORT;
    }

    public byte[] toValueBytes() {
        // 2 bytes per element plus 6 header bytes, so 10 elements give 26 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate((this.array.length * 2) + 2 + 4);
        byteBuffer.put(getMatrixType().getId());
        byteBuffer.putInt(this.minValue);
        byteBuffer.put(compressed ? (byte) 1 : (byte) 0);
        // The short view begins at position 6, right after the header bytes already written.
        ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
        shortBuffer.put(this.array);

        return byteBuffer.array();
    }

    public int[] toIntegerValueArray() {
        int[] tmp = new int[this.array.length];
        for (int i = 0; i < this.array.length; i++) {
            // Every element equal to -32768 is reported as Integer.MIN_VALUE, so that short value
            // does not come back as an ordinary number.
            if (this.array[i] == Short.MIN_VALUE)
                tmp[i] = Integer.MIN_VALUE;
            else
                tmp[i] = this.array[i];
        }
        return tmp;
    }

    public int getArraySize() {
        return this.array.length;
    }

    public long getMemorySize() {
        // Two bytes per element on top of the fixed 8, so 10 elements report 28.
        return 8L + this.array.length * 2L;
    }

    @Override
    protected int getMinPossibleInternalValue() {
        return Short.MIN_VALUE;
    }

    @Override
    protected int getMaxPossibleInternalValue() {
        return Short.MAX_VALUE;
    }
}

/*
 * Keeps a compressible multidimensional integer matrix in a byte array, one byte per element, next
 * to the minValue and compressed flag held by the base class. Element access goes through
 * getArrayValue and setArrayValue, which widen and narrow between int and byte. toValueBytes and
 * the package-private bytes constructor share one layout: a type id byte, a big-endian minValue
 * int, a compressed flag byte, then the elements. Integer.MIN_VALUE is held as Byte.MIN_VALUE
 * inside the array and turned back on export, so the import and export conversions must stay in
 * step.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer.impl;

import de.fendedor.ivi.common.dataStructures.matrix.integer.MultidimensionalIntegerMatrix;

import java.nio.ByteBuffer;

public class CompressibleMultidimensionalIntegerMatrixByte extends AbstractCompressibleMultidimensionalIntegerMatrix {
    private byte array[];

    CompressibleMultidimensionalIntegerMatrixByte(byte[] dimensions, byte[] bytes) {
        // minValue has to be read from bytes 1 to 4 before the type check, because the call to
        // super must come first. An input shorter than 5 bytes makes wrap throw
        // IndexOutOfBoundsException.
        super(ByteBuffer.wrap(bytes, 1, 4).getInt(), dimensions);
        ByteBuffer b = ByteBuffer.wrap(bytes);
        if (b.get() != getMatrixType().getId())
            throw new IllegalArgumentException("Type does not match");
        b.getInt(); // skip minValue, already passed to super
        // After the 5-byte header, at least the flag byte must remain.
        if (b.remaining() < 1)
            throw new IllegalArgumentException("Wrong array length");
        // Any non-zero flag byte counts as compressed. Every byte after the flag becomes one
        // element, so a 6-byte input gives an empty array.
        this.compressed = b.get() != 0;
        this.array = new byte[b.remaining()];
        b.get(this.array);
    }

    public CompressibleMultidimensionalIntegerMatrixByte(MultidimensionalIntegerMatrix m) {
        // The source's minimum serves both as minValue and as the default value. copyMatrix then
        // brings over the actual content, and the address-space check of the three-argument
        // constructor applies here too.
        this(m.getMinValue(), m.getMinValue(), m.getDimensions());
        copyMatrix(m);
    }

    public CompressibleMultidimensionalIntegerMatrixByte(int minValue, byte[] dimensions, boolean compressed, int array[]) {
        super(minValue, dimensions);
        this.compressed = compressed;
        this.array = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            int v = array[i];
            // Integer.MIN_VALUE is mapped to Byte.MIN_VALUE before the range check, so it passes.
            // Any other value outside -128..127, such as 200, throws.
            if (v == Integer.MIN_VALUE)
                v = Byte.MIN_VALUE;
            if (v < Byte.MIN_VALUE || v > Byte.MAX_VALUE)
                throw new IllegalArgumentException("Int-Value to large: " + v);
            this.array[i] = (byte) v;
        }
    }

    /**
     * Address spaces larger than Byte.MAX_VALUE are rejected before the array is sized.
     */
    public CompressibleMultidimensionalIntegerMatrixByte(int minValue, int defaultValue, byte... dimensions) {
        super(minValue, dimensions);
        if (getMaxPossibleAdress() > Byte.MAX_VALUE)
            throw new IllegalArgumentException("Address-space too large: " + getMaxPossibleAdress());
        // The array is allocated before generate runs, so any access through the array accessors
        // finds it in place.
        this.array = new byte[getInternalSize(dimensions.length)];

        generate(defaultValue);
    }

    protected int getArrayValue(int index) {
        return this.array[index];
    }

    protected void setArrayValue(int index, int value) {
        // The cast keeps only the low 8 bits, so 200 would be stored as -56. Callers must stay
        // within getMinPossibleInternalValue and getMaxPossibleInternalValue.
        this.array[index] = (byte) value;
    }

    /**
     * Keeps the first newSize elements. A newSize larger than the current array makes
     * System.arraycopy throw IndexOutOfBoundsException.
     */
    protected void truncateArray(int newSize) {
        byte tmparray[] = new byte[newSize];
        System.arraycopy(this.array, 0, tmparray, 0, newSize);
        this.array = tmparray;
    }

    public int[] toIntegerValueArray() {
        int[] tmp = new int[this.array.length];
        for (int i = 0; i < this.array.length; i++) {
            // Every element equal to -128 comes back as Integer.MIN_VALUE, so that byte value is
            // not returned as an ordinary number.
            if (this.array[i] == Byte.MIN_VALUE)
                tmp[i] = Integer.MIN_VALUE;
            else
                tmp[i] = this.array[i];
        }
        return tmp;
    }

    public byte[] toValueBytes() {
        // The extra 6 bytes are the type id, 4 for minValue and the flag. For example, 10 elements
        // give a 16-byte result.
        ByteBuffer byteBuffer = ByteBuffer.allocate((this.array.length * 1) + 2 + 4);
        byteBuffer.put(getMatrixType().getId());
        byteBuffer.putInt(this.minValue);
        byteBuffer.put(compressed ? (byte) 1 : (byte) 0);
        byteBuffer.put(this.array);

        return byteBuffer.array();
    }

    @Override
    protected MultidimensionalIntegerMatrixType getMatrixType() {
        return MultidimensionalIntegerMatrixType.COMPRESSED_BYTE;
    }

    @Override
    public int getArraySize() {
        return this.array.length;
    }

    @Override
    public long getMemorySize() {
        // One byte per element on top of the fixed 8, so 10 elements report 18.
        return 8L + this.array.length * 1L;
    }

    @Override
    protected int getMinPossibleInternalValue() {
        return Byte.MIN_VALUE;
    }

    @Override
    protected int getMaxPossibleInternalValue() {
        return Byte.MAX_VALUE;
    }
}

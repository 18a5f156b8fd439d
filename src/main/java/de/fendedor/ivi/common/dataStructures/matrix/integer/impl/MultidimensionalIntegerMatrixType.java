/*
 * Gives each matrix storage kind a one-byte id. fromId turns an id back into its kind, and
 * fromBytes builds the matching matrix class from serialized value bytes and dimensions.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer.impl;

import de.fendedor.ivi.common.dataStructures.matrix.integer.MultidimensionalIntegerMatrix;

/**
 * Storage type of a matrix. Its id is the first byte of the matrix's serialized form.
 */
public enum MultidimensionalIntegerMatrixType {
    /**
     * Ids must stay distinct, since fromId returns the first constant whose id matches.
     */
    NORMAL_BYTE(1),
    NORMAL_SHORT(2),
    NORMAL_INT(3),
    COMPRESSED_BYTE(4),
    COMPRESSED_SHORT(5),
    COMPRESSED_INT(6);

    private final byte id;

    MultidimensionalIntegerMatrixType(int id) {
        // All ids from 1 to 6 fit in a byte unchanged.
        this.id = (byte) id;
    }

    public byte getId() {
        return id;
    }

    /**
     * Scans all constants, so an id such as 0 or 7 matches none and throws.
     */
    public static MultidimensionalIntegerMatrixType fromId(byte id) {
        for (MultidimensionalIntegerMatrixType t : values()) {
            if (t.id == id)
                return t;
        }
        throw new IllegalArgumentException("Unknown matrix type: " + id);
    }

    /**
     * Builds a matrix of this type from its serialized form, as written by toValueBytes.
     */
    public MultidimensionalIntegerMatrix fromBytes(byte[] valueBytes, byte... dimensions) {
        switch (this) {
            case NORMAL_BYTE:
                return new MultidimensionalIntegerMatrixByte(dimensions, valueBytes);
            case NORMAL_SHORT:
                return new MultidimensionalIntegerMatrixShort(dimensions, valueBytes);
            case NORMAL_INT:
                return new MultidimensionalIntegerMatrixInt(dimensions, valueBytes);
            case COMPRESSED_BYTE:
                return new CompressibleMultidimensionalIntegerMatrixByte(dimensions, valueBytes);
            case COMPRESSED_SHORT:
                return new CompressibleMultidimensionalIntegerMatrixShort(dimensions, valueBytes);
            // Only COMPRESSED_INT reaches this branch now, but a constant added without its own
            // case would also land here.
            default:
                return new CompressibleMultidimensionalIntegerMatrixInt(dimensions, valueBytes);
        }
    }
}

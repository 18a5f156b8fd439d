/*
 * Collects values in a mutable int-backed matrix. generateMatrix then builds the smallest
 * compressible copy and the smallest normal copy, and returns whichever reports less memory; on a
 * tie it returns the normal one.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer;

import de.fendedor.ivi.common.dataStructures.matrix.integer.impl.MultidimensionalIntegerMatrixInt;

import java.util.List;

public class MultidimensionalIntegerMatrixBuilder
{
	private final MultidimensionalIntegerMatrixInt matrix;
	private final MultidimensionalIntegerMatrixFactory comprFactory = MultidimensionalIntegerMatrixFactory.getCompressibleInstance();
	private final MultidimensionalIntegerMatrixFactory noncomprFactory = MultidimensionalIntegerMatrixFactory.getNormalInstance();

	public MultidimensionalIntegerMatrixBuilder( int defaultValue, byte... dimensions )
	{
		matrix = new MultidimensionalIntegerMatrixInt(defaultValue, dimensions);
	}

	/**
	 * Each array holds the value at position 0, followed by one index per dimension, and any other
	 * length throws IllegalArgumentException. The value is a byte, so this method can only set
	 * values from -128 to 127.
	 */
	public void setValues( List<byte[]> values )
	{
		// One index buffer is reused for every row, and the matrix receives it afresh on each
		// call.
		byte[] tmp = new byte[matrix.getDimensions().length];
		for (byte[] value : values)
		{
			if( tmp.length != value.length -1) throw new IllegalArgumentException();
			System.arraycopy(value, 1, tmp, 0, tmp.length);
			matrix.setValue(value[0], tmp);
		}
	}

	public void setValue( int value, byte... indeces )
	{
		matrix.setValue(value, indeces);
	}

	public MultidimensionalIntegerMatrix generateMatrix()
	{
		MultidimensionalIntegerMatrix m1 = comprFactory.getSmallestMatrix(matrix);
		MultidimensionalIntegerMatrix m2 = noncomprFactory.getSmallestMatrix(matrix);
		// These assertions run only when assertions are enabled, and they check that the
		// compressible copy holds the same content as the source and as the normal copy.
		assert(m1.equals(matrix));
		assert(m1.equals(m2));
		if( m1.getMemorySize() < m2.getMemorySize() ) return m1;
		return m2;
	}
}

/*
 * Creates the two kinds of factory and rebuilds a matrix from bytes: it reads a type id from the
 * first byte, and the type found for that id decodes the whole array.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer;

import de.fendedor.ivi.common.dataStructures.matrix.integer.impl.CompressibleMultidimensionalIntegerMatrixFactory;
import de.fendedor.ivi.common.dataStructures.matrix.integer.impl.MultidimensionalIntegerMatrixType;
import de.fendedor.ivi.common.dataStructures.matrix.integer.impl.NormalMultidimensionalIntegerMatrixFactory;

public abstract class MultidimensionalIntegerMatrixFactory
{
	/**
	 * Each call returns a new factory object.
	 */
	public static MultidimensionalIntegerMatrixFactory getNormalInstance() { return new NormalMultidimensionalIntegerMatrixFactory();}

	public static MultidimensionalIntegerMatrixFactory getCompressibleInstance() { return new CompressibleMultidimensionalIntegerMatrixFactory();}

	public abstract MultidimensionalIntegerMatrix createSmallestMatrix( int defaultValue, int minValue, int maxValue, byte... dimensions );

	public abstract MultidimensionalIntegerMatrix getSmallestMatrix( MultidimensionalIntegerMatrix matrix );

	public static MultidimensionalIntegerMatrix fromBytes( byte[] valueBytes, byte... dimensions )
	{
		if( valueBytes == null ) throw new NullPointerException("bytes is null");
		// An empty array also throws NullPointerException, because the type id byte is missing.
		if( valueBytes.length == 0 ) throw new NullPointerException("bytes is empty");
		MultidimensionalIntegerMatrixType t = MultidimensionalIntegerMatrixType.fromId(valueBytes[0]);
		return t.fromBytes(valueBytes, dimensions);
	}

}

/*
 * Keeps every element in one flat array in row-major order, without compression, so values are
 * read and written in place and the matrix is never read only.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer.impl;

public abstract class AbstractNormalMultidimensionalIntegerMatrix extends AbstractMultidimensionalIntegerMatrix
{
	public AbstractNormalMultidimensionalIntegerMatrix( byte... dimensions )
	{
		super(dimensions);
	}

	protected static int calcArraySize( byte[] dimensions )
	{
		int s = 1;
		for( byte b : dimensions )
		{
			s = s * b;
		}
		return s;
	}

	@Override
	public boolean isReadOnly()
	{
		return false;
	}

	@Override
	public int getMaxValue()
	{
		int max = Integer.MIN_VALUE;
		int size = getArraySize();
		for( int x = 0; x < size; x++ )
		{
			max = Math.max(this.getArrayValue(x), max);
		}
		return max;
	}

	@Override
	public int getMinValue()
	{
		int min = Integer.MAX_VALUE;
		int size = getArraySize();
		for( int x = 0; x < size; x++ )
		{
			min = Math.min(this.getArrayValue(x), min);
		}
		return min;
	}

	/**
	 * Fills every slot with the default value once checkValue has accepted it.
	 */
	protected void generate( int defaultValue )
	{
		checkValue(defaultValue);
		int s = getArraySize();
		for( int i = 0; i < s; i++ )
			setArrayValue(i, defaultValue);
	}

	/**
	 * Divides the total size by each dimension in turn to get that dimension's stride. Example for
	 * dimensions [2,3,4]: indices (1,2,3) give 12 + 8 + 3 = 23.
	 */
	protected int calcArrayIndex( byte... indeces )
	{
		int idx = 0;
		int dim = getArraySize();
		for( int d = 0; d < dimensions.length; d++ )
		{
			dim /= dimensions[d];
			idx += dim * indeces[d];
		}
		return idx;
	}

	@Override
	public void setValue( int value, byte... indeces )
	{
		checkValue(value);
		checkIndexes(indeces);
		setArrayValue(calcArrayIndex(indeces), value);
		clearHashCache();
	}

	@Override
	public int getValue( byte... indeces )
	{
		checkIndexes(indeces);
		return getArrayValue(calcArrayIndex(indeces));
	}

	@Override
	public byte[] getDimensions()
	{
		return dimensions;
	}
}

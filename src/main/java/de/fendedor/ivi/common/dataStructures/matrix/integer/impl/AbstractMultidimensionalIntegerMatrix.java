/*
 * Base for the matrix types: it keeps the dimension sizes and implements copying, hashing,
 * equality and listing by walking every index tuple through getValue. Because all of these go
 * through getValue, two implementations with the same dimensions and values compare equal.
 * Subclasses supply storage through getArrayValue, setArrayValue and getArraySize, and their
 * setValue calls clearHashCache.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer.impl;

import de.fendedor.ivi.common.dataStructures.matrix.integer.MultidimensionalIntegerMatrix;

import java.util.Arrays;

public abstract class AbstractMultidimensionalIntegerMatrix implements MultidimensionalIntegerMatrix
{
	protected final byte[] dimensions;
	/**
	 * Cached hash, where 0 means it has not yet been computed.
	 */
	protected int hashvalue = 0;

	public AbstractMultidimensionalIntegerMatrix( byte... dimensions )
	{
		if( dimensions.length <= 0 ) throw new IllegalArgumentException("Number of dimensions musst greater than 0");
		for( int i = 0; i < dimensions.length; i++ )
		{
			if( dimensions[i] < 1 ) throw new IllegalArgumentException("All dimensions musst greater than 0");
		}
		// Keeps the caller's array without copying it, and getDimensions returns the same array,
		// so changing it changes this matrix's shape.
		this.dimensions = dimensions;
	}

	public void copyMatrix( MultidimensionalIntegerMatrix m ) throws IllegalArgumentException
	{
		if( !Arrays.equals(m.getDimensions(), dimensions) )
		{
			throw new IllegalArgumentException("Dimentions does not fit: Expected: " + Arrays.toString(dimensions) + " - Got: " + Arrays.toString(m.getDimensions()));
		}
		byte[] tmp = new byte[dimensions.length];
		copyMatrix(m, 0, tmp);
	}

	/**
	 * Fills the indices one dimension at a time, reusing one array for every tuple, and copies the
	 * value found at each complete tuple.
	 */
	private void copyMatrix( MultidimensionalIntegerMatrix m, int dim, byte[] indeces )
	{
		for( byte j = 0; j < dimensions[dim]; j++ )
		{
			indeces[dim] = j;
			if( dim >= (dimensions.length - 1) )
			{
				int v = m.getValue(indeces);
				if( v > getMaxPossibleValue() ) throw new IllegalArgumentException("Given value to large: " + v + " - max allowed: " + getMaxPossibleValue());
				setValue(v, indeces);
			}
			else
			{
				copyMatrix(m, dim + 1, indeces);
			}
		}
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

	protected abstract int getArrayValue( int index );

	protected abstract void setArrayValue( int index, int value );

	protected abstract int getArraySize();

	protected abstract MultidimensionalIntegerMatrixType getMatrixType();

	protected void checkValue( int value )
	{
		if( value < getMinPossibleValue() ) throw new IllegalArgumentException("value must be >=" + getMinPossibleValue() + ":" + value);
		if( value > getMaxPossibleValue() ) throw new IllegalArgumentException("value must be <=" + getMaxPossibleValue() + ": " + value);
	}

	/**
	 * Checks only the indices given, without comparing their count to the number of dimensions.
	 */
	protected void checkIndexes( byte... indeces )
	{
		for( int i = 0; i < indeces.length; i++ )
		{
			int idx = indeces[i];
			if( idx < 0 ) throw new IllegalStateException("Indeces must be >=0! - Not: " + idx);
			if( idx >= dimensions[i] ) throw new IllegalStateException("Indeces must be smaller than max dimensionsize! - Idx: " + idx + " - Dim: " + dimensions[i]);
		}
	}

	@Override
	public byte[] getDimensions()
	{
		return dimensions;
	}

	protected void clearHashCache()
	{
		hashvalue = 0;
	}

	@Override
	public int hashCode()
	{
		// Hashes the dimensions and every value on first use. A result of 0 becomes 1, so the
		// cache marker 0 never hides a computed hash.
		if( hashvalue == 0 )
		{
			byte[] tmp = new byte[dimensions.length];
			final int prime = 31;
			int result = 1;
			result = prime * result + Arrays.hashCode(dimensions);
			result = (prime * result) + getHashValue(0, prime, result, tmp);
			if( result == 0 ) result = 1;
			hashvalue = result;
		}
		return hashvalue;
	}

	private int getHashValue( int dim, int prime, int result, byte[] tmp )
	{
		for( byte j = 0; j < dimensions[dim]; j++ )
		{
			tmp[dim] = j;
			if( dim >= (dimensions.length - 1) )
			{
				result = (prime * result) + getValue(tmp);
			}
			else
			{
				result = (prime * result) + getHashValue(dim + 1, prime, result, tmp);
			}
		}
		return result;
	}

	@Override
	public boolean equals( Object obj )
	{
		if( this == obj ) return true;
		if( obj == null ) return false;
		if( !(obj instanceof MultidimensionalIntegerMatrix) ) return false;
		final MultidimensionalIntegerMatrix other = (MultidimensionalIntegerMatrix) obj;
		if( !Arrays.equals(dimensions, other.getDimensions()) ) return false;
		// Different hashes prove different contents, so this rejects quickly before the
		// element-by-element comparison.
		if( this.hashCode() != other.hashCode() ) return false;
		byte[] tmp = new byte[dimensions.length];
		return this.equals(other, 0, tmp);
	}

	private boolean equals( MultidimensionalIntegerMatrix other, int dim, byte[] tmp )
	{
		for( byte j = 0; j < dimensions[dim]; j++ )
		{
			tmp[dim] = j;
			if( dim >= (dimensions.length - 1) )
			{
				if( other.getValue(tmp) != this.getValue(tmp) ) return false;
			}
			else
			{
				if( !this.equals(other, dim + 1, tmp) ) return false;
			}
		}
		return true;
	}

	@Override
	public String toString()
	{
		return "Matrix [Dim=" + Arrays.toString(dimensions) + "]";
	}

	/**
	 * Lists each element as "[i, j]: value ; " in index order, with the last index changing
	 * fastest.
	 */
	@Override
	public String toListString()
	{
		StringBuffer sb = new StringBuffer();
		byte[] tmp = new byte[dimensions.length];
		this.toListString(sb, 0, tmp);
		return sb.toString();
	}

	private void toListString( StringBuffer sb, int dim, byte[] tmp )
	{
		for( byte j = 0; j < dimensions[dim]; j++ )
		{
			tmp[dim] = j;
			if( dim >= (dimensions.length - 1) )
			{
				sb.append(Arrays.toString(tmp)).append(": ").append(getValue(tmp)).append(" ; ");
			}
			else
			{
				this.toListString(sb, dim + 1, tmp);
			}
		}
	}

}

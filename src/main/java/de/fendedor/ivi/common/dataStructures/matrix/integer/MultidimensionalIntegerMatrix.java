/*
 * Contract for an integer matrix of fixed shape, addressed by one byte index per dimension, with
 * value-range queries, a memory size, a readable element list and byte serialization.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer;

public interface MultidimensionalIntegerMatrix
{
	public void setValue( int value, byte... indeces );

	public int getValue( byte... indeces );

	public byte[] getDimensions();

	public long getMemorySize();

	public int getMaxValue();

	public int getMinValue();

	public int getMaxPossibleValue();

	public int getMinPossibleValue();

	public String toListString();

	public boolean isReadOnly();

	public byte[] toValueBytes();

}

/*
 * Stores the matrix in one flat int array shaped as a tree. Each slot of a non-final level holds
 * the positive index of a child block, and the last level holds values encoded as -(value -
 * minValue), so every stored value is <= 0. generate builds the full uncompressed tree and
 * setValue follows its pointers; compress then merges equal blocks, folds uniform child blocks
 * into their value, run-length encodes blocks and trims the tail, after which the matrix is read
 * only. getValue reads both layouts, and getMinPossibleInternalValue serves as the run-length
 * marker and as filler for freed slots.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer.impl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractCompressibleMultidimensionalIntegerMatrix extends AbstractMultidimensionalIntegerMatrix
{
	/**
	 * Set by compress; setValue refuses writes afterwards, because its pointer arithmetic only
	 * fits the layout built by generate.
	 */
	protected boolean compressed = false;
	/**
	 * Offset for the encoding: a stored 0 means minValue, and a stored -5 means minValue + 5.
	 */
	protected final int minValue;

	public AbstractCompressibleMultidimensionalIntegerMatrix( int minValue, byte... dimensions )
	{
		super(dimensions);
		this.minValue = minValue;
	}

	@Override
	public boolean isReadOnly()
	{
		return compressed;
	}

	@Override
	public void setValue( int value, byte... indeces )
	{
		if( compressed ) throw new IllegalStateException("Compressed is read only!");
		checkValue(value);
		checkIndexes(indeces);
		int offset = 0;
		// Follows the pointer chain for every index but the last, then adds the last index to the
		// start of the leaf block. Example for dimensions [2,3]: indices (1,2) read slot 1, which
		// holds 5, so the value lands in slot 7.
		for( int i = 0; i < indeces.length - 1; i++ )
		{
			int idx = indeces[i];
			offset = getArrayValue(offset + idx);
		}
		offset += indeces[indeces.length - 1];
		clearHashCache();

		setArrayValue(offset, (-(value - minValue)));
	}

	@Override
	public int getValue( byte... indeces )
	{
		checkIndexes(indeces);
		int offset = 0;
		for( int i = 0; i < indeces.length; i++ )
		{
			int idx = indeces[i];
			// A block whose first slot holds the marker is run-length encoded as pairs (-count,
			// value) after the marker.
			if( getArrayValue(offset) == getMinPossibleInternalValue() )
			{
				int x = 1;
				while( true )
				{
					int v = getArrayValue(offset + x);
					if( v >= 0 ) throw new IllegalStateException("Wrong run-length encoding!");
					// Subtracts each run length from the index until it turns negative; the value
					// after that count belongs to the run holding the index. Example: for block
					// [marker, -3, a, -2, b] and index 4, the index drops to 1 and then to -1, so
					// b is read.
					idx += v;
					if( x > dimensions[i] ) throw new IllegalStateException("Wrong run-length encoding!");
					if( idx < 0 )
					{
						offset = getArrayValue(offset + x + 1);
						break;
					}
					x += 2;
				}

			}
			else
			{
				offset = getArrayValue(offset + idx);
			}
			// An entry <= 0 is a value, not a pointer, so the lookup can stop before the last
			// dimension where compressDimensions replaced a uniform block by its value.
			if( offset <= 0 ) return (-offset + minValue);
		}
		// Reached only when the last dimension still yields a positive entry.
		throw new IllegalStateException("No valid value in matrix");
	}

	private void cleanArray()
	{
		//remove trailing min values:
		int newSize = getArraySize();
		// Scans backwards for the last slot that is not filler and cuts the array just after it;
		// slot 0 is never examined.
		for( int i = newSize - 1; i > 0; i-- )
		{
			if( getArrayValue(i) != getMinPossibleInternalValue() )
			{
				newSize = i + 1;
				break;
			}
		}
		truncateArray(newSize);
	}

	protected abstract void truncateArray( int newSize );

	public abstract int[] toIntegerValueArray();

	@Override
	public abstract int getArraySize();

	protected abstract int getMinPossibleInternalValue();

	protected abstract int getMaxPossibleInternalValue();

	@Override
	public int getMaxPossibleValue()
	{
		// Adds minValue to the largest internal value, clamping to Integer.MAX_VALUE when a
		// positive minValue makes the sum wrap.
		int max = getMaxPossibleInternalValue();
		int v = max + minValue;
		if( minValue > 0 && v < max ) return Integer.MAX_VALUE; //overflow
		return v;
	}

	@Override
	public int getMinPossibleValue()
	{
		return minValue;
	}

	/**
	 * Removes slots indexFrom..indexTo: pointers above indexFrom are lowered by the block length,
	 * later slots move down, and the freed tail is filled with the marker, so the size stays the
	 * same until cleanArray. Example: deleting 6..8 turns pointer 10 into 7.
	 */
	protected void setDeleteBlock( int indexFrom, int indexTo )
	{
		//delete block [indexFrom - indexTo]
		int size = getArraySize();
		int diff = indexTo - indexFrom + 1;
		for( int z = 0; z < size; z++ )
		{
			int tmp = getArrayValue(z);
			// Only positive entries are pointers; values and run counts are <= 0 and are left
			// unchanged.
			if( tmp > 0 && tmp > indexFrom )
			{
				setArrayValue(z, (tmp - diff));
			}
		}
		for( int i = indexFrom; i < size - diff; i++ )
		{
			setArrayValue(i, getArrayValue(i + diff));
		}
		for( int i = size - diff; i < size; i++ )
		{
			setArrayValue(i, getMinPossibleInternalValue());
		}
	}

	public void compress()
	{
		if( !compressed )
		{
			// compressBlocks finds levels with getInternalSize, which assumes the layout built by
			// generate. compressRunLengthEncoding throws when it meets the marker it writes, so
			// the steps run once, in this order, and the flag blocks a second run.
			compressBlocks();
			compressDimensions();
			compressRunLengthEncoding();
			cleanArray();
			compressed = true;
			clearHashCache();
		}
	}

	/**
	 * Works from the deepest level upwards, comparing every pair of blocks on a level. When two
	 * blocks match, pointers to the later one are redirected to the earlier one and the later
	 * block is deleted. Merging leaves first lets parents that now hold identical pointers merge
	 * on the next level.
	 */
	protected void compressBlocks()
	{
		for( int m = dimensions.length - 1; m > 0; m-- )
		{
			int number = getNumber(m);
			int dsize = dimensions[m];
			// Deletions shift only slots after the deleted block, so this level start stays valid
			// while the level shrinks.
			int offset = getInternalSize(m);
			for( int i = 0; i < number - 1; i++ )
			{
				int k = i + 1;
				while( k < number )
				{
					//Compare
					boolean equals = true;
					for( int j = 0; j < dsize; j++ )
					{
						int fblock = getArrayValue(offset + (i * dsize) + j);
						int sblock = getArrayValue(offset + (k * dsize) + j);
						if( fblock != sblock )
						{
							equals = false;
							break;
						}
					}

					if( equals )
					{
						//All equals
						int findex = offset + (i * dsize);
						int sindex = offset + (k * dsize);
						setAllReferences(sindex, findex);
						setDeleteBlock(sindex, (sindex + (dsize) - 1)); //Delete [sindex,sindex+(dsize-1)]
						number--;
						// After a deletion the later blocks have moved, so the comparisons for
						// block i start over.
						k = i + 1; //Restart for this row since something changed
					}
					else
					{
						k++;
					}
				}
			}
		}
	}

	/**
	 * From the second-to-last level upwards, replaces each pointer to a child block that holds one
	 * value in every slot by that value, then deletes the child. Example: a pointer to block
	 * [-4,-4,-4] becomes -4.
	 */
	protected void compressDimensions()
	{
		for( int m = dimensions.length - 2; m >= 0; m-- )
		{
			int dsize = dimensions[m];
			int offset = 0;
			// Follows the first pointer m times to reach the start of level m. Its first entry
			// points at the start of level m+1, so that distance divided by the block size gives
			// the number of blocks.
			for( int k = 0; k < m; k++ ) offset = getArrayValue(offset);
			int number = (getArrayValue(offset) - offset) / dsize;
			for( int i = 0; i < number; i++ )
			{
				for( int j = 0; j < dsize; j++ )
				{
					int v = getArrayValue(offset);
					if( v > 0 )
					{
						boolean equal = true;
						int tmp = getArrayValue(v);
						// A positive first entry means the child holds pointers, so it is not
						// folded.
						if( tmp <= 0 )
						{
							for( int k = 0; k < dimensions[m + 1]; k++ )
							{
								if( tmp != getArrayValue(v + k) )
								{
									equal = false;
									break;
								}
							}
						}
						else equal = false;
						if( equal )
						{
							setArrayValue(offset, tmp);
							// Other pointers to the same shared block receive the value as well
							// before the block is removed.
							setAllReferences(v, tmp);
							setDeleteBlock(v, (v + dimensions[m + 1]) - 1);
						}
					}
					offset++;
				}
			}
		}
	}

	/**
	 * Walks the tree level by level: dimensionLimits holds the block starts of the current level,
	 * and dimensionLimitsNew collects the distinct child pointers for the next level. Each block
	 * is turned into (-count, value) pairs and rewritten as the marker plus those pairs, but only
	 * when the pairs plus the marker take fewer slots than nine tenths of the block size.
	 */
	protected void compressRunLengthEncoding()
	{
		int maxDim = getMaxDimentsion();
		List<Integer> runLengths = new ArrayList<Integer>();
		List<Integer> buffer = new ArrayList<Integer>(maxDim);
		Deque<Integer> dimensionLimits = new ArrayDeque<Integer>(maxDim);
		Deque<Integer> dimensionLimitsNew = new ArrayDeque<Integer>(maxDim);
		dimensionLimits.add(0);
		for( int dim = 0; dim < dimensions.length; dim++ )
		{
			Integer idx;
			while( (idx = dimensionLimits.poll()) != null )
			{
				if( dim < dimensions.length - 1 )
				{
					//add all next dimensions to newDims
					for( byte i = 0; i < dimensions[dim]; i++ )
					{
						int v = getArrayValue(i + idx);
						// The contains check stops a block that several parents share from being
						// queued twice.
						if( v > 0 && !dimensionLimitsNew.contains(v) )
						{
							dimensionLimitsNew.add(v);
						}
					}
				}
				//compress this dimension:
				runLengths.clear();
				int last = getArrayValue(idx);
				int count = 1;
				for( byte i = 1; i < dimensions[dim]; i++ )
				{
					int v = getArrayValue(i + idx);
					if( v == getMinPossibleInternalValue() ) throw new IllegalStateException("compressRunLengthEncoding already called?");
					if( v == last )
					{
						count++;
					}
					else
					{
						runLengths.add(-count);
						runLengths.add(last);
						last = v;
						count = 1;
					}
				}
				runLengths.add(-count);
				runLengths.add(last);
				// Example: 20 equal values give 2 entries, and 3 < 18, so the block becomes
				// [marker, -20, v] and 17 slots are deleted. A block of 10 with four runs gives 8
				// entries, and 9 is not below 9, so it stays as it is.
				if( (runLengths.size() + 1) < (dimensions[dim] * 9) / 10 )
				{
					//Existing mem size: dimensionsize*4 (Integer) - new mem size: runLengths*4 (Integer)+ 1*4 (old start)
					//Compression only if enough space gets free

					//write it back
					setArrayValue(idx, this.getMinPossibleInternalValue());
					for( int i = 0; i < runLengths.size(); i++ )
					{
						setArrayValue(idx + i + 1, runLengths.get(i));
					}
					//delete rest
					int indexFrom = (idx + 1 + runLengths.size());
					int indexTo = (idx + dimensions[dim] - 1);
					int diff = indexTo - indexFrom + 1;
					setDeleteBlock(indexFrom, indexTo);

					//adjust also dimension limit indeces:
					buffer.clear();
					buffer.addAll(dimensionLimits);
					dimensionLimits.clear();
					for( int b = 0; b < buffer.size(); b++ )
					{
						dimensionLimits.add(buffer.get(b) - diff);
					}
					buffer.clear();
					buffer.addAll(dimensionLimitsNew);
					dimensionLimitsNew.clear();
					for( int b = 0; b < buffer.size(); b++ )
					{
						dimensionLimitsNew.add(buffer.get(b) - diff);
					}
				}
			}
			dimensionLimits.clear();
			dimensionLimits.addAll(dimensionLimitsNew);
			dimensionLimitsNew.clear();
		}
	}

	/**
	 * Searches only the pointer levels, meaning the slots before the last level as generate lays
	 * them out.
	 */
	protected void setAllReferences( int oldindex, int newindex )
	{
		for( int z = 0; z < getInternalSize(dimensions.length - 1); z++ )
		{
			if( getArrayValue(z) == oldindex )
			{
				setArrayValue(z, newindex);
			}
		}
	}

	public boolean isCompressed()
	{
		return compressed;
	}

	protected int getMaxPossibleAdress()
	{
		return getMaxPossibleAdress(dimensions);
	}

	/**
	 * Computes the largest pointer generate would write for these dimensions, using the same loops
	 * without an array.
	 */
	public static int getMaxPossibleAdress( byte... dimensions )
	{
		int max = 0;
		int offset = 0;
		for( int i = 0; i < dimensions.length - 1; i++ )
		{
			int secoffset = offset;
			for( int z = 0; z < getNumber(i, dimensions); z++ )
			{
				for( int j = 0; j < dimensions[i]; j++ )
				{
					max = Math.max(max, (getNumber(i + 1, dimensions) + secoffset));
					secoffset += dimensions[i + 1];
					offset++;
				}
			}
		}
		return max;
	}

	/**
	 * Builds the uncompressed tree: levels follow one another, and each slot of level i points to
	 * its own block in level i+1. Example for dimensions [2,3]: slots 0 and 1 hold 2 and 5, and
	 * slots 2 to 7 hold the encoded default.
	 */
	protected void generate( int defaultValue )
	{
		if( defaultValue < getMinPossibleValue() ) throw new IllegalArgumentException("defaultValue must be >=" + getMinPossibleValue() + " - not: " + defaultValue);
		if( defaultValue > getMaxPossibleValue() ) throw new IllegalArgumentException("defaultValue must be <=" + getMaxPossibleValue() + " - not: " + defaultValue);

		int offset = 0;
		for( int i = 0; i < dimensions.length - 1; i++ )
		{
			int secoffset = offset;
			for( int z = 0; z < getNumber(i); z++ )
			{
				for( int j = 0; j < dimensions[i]; j++ )
				{
					setArrayValue(offset, getNumber(i + 1) + secoffset);
					secoffset += dimensions[i + 1];
					offset++;
				}
			}
		}
		//last dimension: set default
		int number = getNumber(dimensions.length - 1);
		for( int z = 0; z < number; z++ )
		{
			for( int j = 0; j < dimensions[dimensions.length - 1]; j++ )
			{
				setArrayValue(offset, (-(defaultValue - minValue)));
				offset++;
			}
		}
	}

	/**
	 * Start index of the given level in the uncompressed layout, which is the sum of the sizes of
	 * the levels before it; for dimensions [2,3,4], level 2 starts at 2 + 6 = 8.
	 */
	protected int getInternalSize( int dimension )
	{
		int size = 0;
		for( int i = 0; i < dimension; i++ )
		{
			int sizetmp = 1;
			for( int j = i; j >= 0; j-- )
			{
				sizetmp *= dimensions[j];
			}
			size += sizetmp;
		}
		return size;
	}

	/**
	 * Product of the sizes before dimension i, which is the number of blocks at level i; level 0
	 * has one block.
	 */
	protected static int getNumber( int i, byte[] dimensions )
	{
		int sizetmp = 1;
		for( int j = i - 1; j >= 0; j-- )
		{
			sizetmp *= dimensions[j];
		}
		return sizetmp;
	}

	protected int getNumber( int i )
	{
		return getNumber(i, dimensions);
	}

	/**
	 * Marks the slots that hold run counts, walking the blocks the way getValue reads them, so
	 * getMinValue and getMaxValue do not take counts for values.
	 */
	private boolean[] getRunCountSlots()
	{
		boolean[] counts = new boolean[getArraySize()];
		Set<Integer> blocks = new LinkedHashSet<Integer>();
		blocks.add(0);
		for( int dim = 0; dim < dimensions.length; dim++ )
		{
			Set<Integer> next = new LinkedHashSet<Integer>();
			for( int idx : blocks )
			{
				boolean rle = getArrayValue(idx) == getMinPossibleInternalValue();
				int sum = 0;
				for( int x = (rle ? idx + 1 : idx); sum < dimensions[dim]; x += (rle ? 2 : 1) )
				{
					if( rle ) counts[x] = true;
					sum += (rle ? -getArrayValue(x) : 1);
					int v = getArrayValue(rle ? x + 1 : x);
					if( v > 0 ) next.add(v);
				}
			}
			blocks = next;
		}
		return counts;
	}

	protected int getMaxDimentsion()
	{
		int max = 0;
		for( int dimension : dimensions )
		{
			if( dimension > max ) max = dimension;
		}
		return max;
	}

	/**
	 * Values are stored negated, so the smallest internal value gives the largest real value;
	 * marker slots and run counts are skipped. Example: internal values 0 and -7 with minValue 10
	 * give 17.
	 */
	@Override
	public int getMaxValue()
	{
		int min = Integer.MAX_VALUE;
		int size = getArraySize();
		boolean[] runCounts = getRunCountSlots();
		for( int x = 0; x < size; x++ )
		{
			int v = getArrayValue(x);
			if( v != getMinPossibleInternalValue() && !runCounts[x] )
				min = Math.min(v, min);
		}
		return -min + minValue;
	}

	/**
	 * The largest internal value that is <= 0 gives the smallest real value; the <= 0 test leaves
	 * out pointers.
	 */
	@Override
	public int getMinValue()
	{
		int max = Integer.MIN_VALUE;
		int size = getArraySize();
		boolean[] runCounts = getRunCountSlots();
		for( int x = 0; x < size; x++ )
		{
			int v = getArrayValue(x);
			if( v != getMinPossibleInternalValue() && v <= 0 && !runCounts[x] )
				max = Math.max(v, max);
		}
		return -max + minValue;
	}

	/**
	 * Largest entry in the array, which is the highest pointer, or 0 when no entry is positive.
	 */
	public int getInternalMaxAdress()
	{
		int max = 0;
		int size = getArraySize();
		for( int x = 0; x < size; x++ )
		{
			int v = getArrayValue(x);
			max = Math.max(v, max);
		}
		return max;
	}
}

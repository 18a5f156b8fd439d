/*
 * Checks how the factories pick the narrowest storage type, convert a matrix to bytes and back,
 * compress with no cell lost, and reject an unknown type code. A small 3 by 4 fill and a byte
 * round trip serve every case.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.dataStructures.matrix.integer.impl.AbstractCompressibleMultidimensionalIntegerMatrix;
import de.fendedor.ivi.common.dataStructures.matrix.integer.impl.MultidimensionalIntegerMatrixByte;
import de.fendedor.ivi.common.dataStructures.matrix.integer.impl.MultidimensionalIntegerMatrixInt;
import de.fendedor.ivi.common.dataStructures.matrix.integer.impl.MultidimensionalIntegerMatrixShort;

import org.junit.jupiter.api.Test;

class MultidimensionalIntegerMatrixFactoryTest {

	/**
	 * Each cell gets offset + x * (y % 2): even columns hold the offset and odd ones offset + x,
	 * so the values span offset to offset + 2.
	 */
	private static MultidimensionalIntegerMatrix fill(MultidimensionalIntegerMatrix m, int offset) {
		for (byte x = 0; x < 3; x++) {
			for (byte y = 0; y < 4; y++) {
				m.setValue(offset + x * (y % 2), x, y);
			}
		}
		return m;
	}

	private static void assertRoundTrip(MultidimensionalIntegerMatrix m) {
		// The bytes are read back with the same 3 by 4 shape; class, equality and corner cell (2,
		// 3), which holds offset + 2, must all match.
		MultidimensionalIntegerMatrix back = MultidimensionalIntegerMatrixFactory.fromBytes(m.toValueBytes(), (byte) 3, (byte) 4);
		assertEquals(m.getClass(), back.getClass());
		assertEquals(m, back);
		assertEquals(m.getValue((byte) 2, (byte) 3), back.getValue((byte) 2, (byte) 3));
	}

	@Test
	void normalMatricesTakeTheNarrowestTypeAndSurviveTheRoundTrip() {
		MultidimensionalIntegerMatrixFactory f = MultidimensionalIntegerMatrixFactory.getNormalInstance();
		// The fills span -5 to -3, 998 to 1000 and -70000 to -69998, within the ranges given,
		// which fit a byte, a short and only an int.
		MultidimensionalIntegerMatrix b = fill(f.createSmallestMatrix(0, -5, 100, (byte) 3, (byte) 4), -5);
		MultidimensionalIntegerMatrix s = fill(f.createSmallestMatrix(0, 0, 1000, (byte) 3, (byte) 4), 998);
		MultidimensionalIntegerMatrix i = fill(f.createSmallestMatrix(0, -70000, 0, (byte) 3, (byte) 4), -70000);

		assertEquals(MultidimensionalIntegerMatrixByte.class, b.getClass());
		assertEquals(MultidimensionalIntegerMatrixShort.class, s.getClass());
		assertEquals(MultidimensionalIntegerMatrixInt.class, i.getClass());
		// An int matrix holding only 7 to 9 narrows to a byte matrix.
		assertEquals(MultidimensionalIntegerMatrixByte.class, f.getSmallestMatrix(fill(new MultidimensionalIntegerMatrixInt(0, (byte) 3, (byte) 4), 7)).getClass());
		assertRoundTrip(b);
		assertRoundTrip(s);
		assertRoundTrip(i);
	}

	@Test
	void compressedMatrixSurvivesTheRoundTrip() {
		// Values 1000 to 1002 in 12 cells come back compressed from the compressible factory.
		AbstractCompressibleMultidimensionalIntegerMatrix m = (AbstractCompressibleMultidimensionalIntegerMatrix) MultidimensionalIntegerMatrixFactory
				.getCompressibleInstance().getSmallestMatrix(fill(new MultidimensionalIntegerMatrixInt(0, (byte) 3, (byte) 4), 1000));

		assertTrue(m.isCompressed());
		assertRoundTrip(m);
	}

	@Test
	void compressionKeepsEveryCellAndTheLargestValue() {
		MultidimensionalIntegerMatrixFactory f = MultidimensionalIntegerMatrixFactory.getCompressibleInstance();
		// two equal rows [1, 0], so their blocks are merged before the levels are collapsed
		MultidimensionalIntegerMatrix rows = new MultidimensionalIntegerMatrixInt(0, (byte) 2, (byte) 1, (byte) 1, (byte) 2);
		rows.setValue(1, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		rows.setValue(1, (byte) 1, (byte) 0, (byte) 0, (byte) 0);
		// Comparing with the original checks that merging and collapsing lost no cell.
		assertEquals(rows, f.getSmallestMatrix(rows));

		// twenty equal cells are stored as one run
		assertEquals(7, f.getSmallestMatrix(new MultidimensionalIntegerMatrixInt(7, (byte) 20)).getMaxValue());
	}

	@Test
	void rejectsUnknownType() {
		// The leading byte 99 is not a known type code.
		assertThrows(IllegalArgumentException.class, () -> MultidimensionalIntegerMatrixFactory.fromBytes(new byte[] { 99, 0 }, (byte) 1));
	}

	@Test
	void compressibleSmallestMatrixKeepsADefaultOutsideTheNarrowType() {
		MultidimensionalIntegerMatrixFactory f = MultidimensionalIntegerMatrixFactory.getCompressibleInstance();
		// 150 is above a byte's 127 and 40000 above a short's 32767, yet each default reads back
		// at cell (2, 3), which is never written.
		assertEquals(150, f.createSmallestMatrix(150, 100, 200, (byte) 3, (byte) 4).getValue((byte) 2, (byte) 3));
		assertEquals(40000, f.createSmallestMatrix(40000, 30000, 50000, (byte) 3, (byte) 4).getValue((byte) 2, (byte) 3));
	}
}

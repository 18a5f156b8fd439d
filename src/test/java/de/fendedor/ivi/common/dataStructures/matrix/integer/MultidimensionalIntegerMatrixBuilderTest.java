/*
 * Fills 20 by 20 matrices through the builder and checks that every cell reads back, and that a
 * repetitive fill yields a read-only matrix while random values yield a writable one.
 */
package de.fendedor.ivi.common.dataStructures.matrix.integer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;
import java.util.function.IntBinaryOperator;

import org.junit.jupiter.api.Test;

class MultidimensionalIntegerMatrixBuilderTest {

	/**
	 * Every cell is written and then compared after generation, so any lossy encoding fails here.
	 */
	private static MultidimensionalIntegerMatrix build(IntBinaryOperator value) {
		MultidimensionalIntegerMatrixBuilder builder = new MultidimensionalIntegerMatrixBuilder(7, (byte) 20, (byte) 20);
		for (byte x = 0; x < 20; x++) {
			for (byte y = 0; y < 20; y++) {
				builder.setValue(value.applyAsInt(x, y), x, y);
			}
		}
		MultidimensionalIntegerMatrix m = builder.generateMatrix();
		for (byte x = 0; x < 20; x++) {
			for (byte y = 0; y < 20; y++) {
				assertEquals(value.applyAsInt(x, y), m.getValue(x, y));
			}
		}
		return m;
	}

	@Test
	void builderCompressesRepetitiveValuesAndKeepsEveryCell() {
		// equal rows, runs of equal values and one row that differs
		MultidimensionalIntegerMatrix repetitive = build((x, y) -> x == 3 ? y * 1000 : y < 12 ? 7 : -4000);
		assertTrue(repetitive.isReadOnly());
		// A write to the read-only result is refused with IllegalStateException.
		assertThrows(IllegalStateException.class, () -> repetitive.setValue(1, (byte) 0, (byte) 0));

		// Seed 3 makes the values, 0 to 99999, the same on every run.
		Random random = new Random(3);
		int[][] noise = new int[20][20];
		for (int[] row : noise) {
			for (int i = 0; i < row.length; i++) {
				row[i] = random.nextInt(100000);
			}
		}
		assertFalse(build((x, y) -> noise[x][y]).isReadOnly());
	}
}

/*
 * Checks that degree values convert between signed decimal degrees and degree, minute, second and
 * centisecond parts, through parsing text and rounding. Also checks that the plain and fast matrix
 * determinant and inverse routines agree on a matrix that needs a row swap, and how they treat
 * singular input and bad indices.
 */
package de.fendedor.ivi.common.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DegreeAndMatrixTest {

	@Test
	void degreesConvertBetweenDecimalAndSexagesimal() {
		Degree parsed = Degree.parseString("-12°30'15,5\"");
		assertFalse(parsed.isPositive());
		// The comma in 15,5 is read as the decimal sign, and the fraction .5 of a second becomes
		// 50 centiseconds.
		assertEquals(50, parsed.getCentiSekunden());
		assertEquals(-(12 + 30 / 60d + 15.5 / 3600), parsed.toDecimal(), 1e-12);

		// 12.504305555555556 is 12 + 30/60 + 15.5/3600, so it splits into 12°, 30', 15'' and 50
		// centiseconds.
		Degree converted = Degree.decimalToGrad(12.504305555555556, true);
		assertEquals(new Degree(12, 30, 15, 50), converted);
		assertEquals(converted, Degree.parseString("12° 30' 15.50''"));
		assertEquals(parsed, Degree.decimalToGrad(parsed.toDecimal(), true));
		// A negative value below one degree keeps its sign even though its whole-degree part is 0.
		assertEquals(Degree.parseString("-0°30'0\""), new Degree(-0.5));

		// Text without the degree markers gives null, while a minute value of 60 is out of range
		// and throws.
		assertNull(Degree.parseString("12 degrees"));
		assertThrows(IllegalArgumentException.class, () -> Degree.parseString("12°60'0\""));
	}

	@Test
	void roundingCarriesFullCentisecondsIntoTheNextMinute() {
		// 59.996 seconds round to 60.00 seconds, which carries into the minute: 12°30'59.996''
		// becomes 12°31'0''.
		assertEquals(new Degree(12, 31, 0, 0), Degree.decimalToGrad(12 + 30 / 60d + 59.996 / 3600, true));
	}

	@Test
	void oneByOneMatrixInvertsToTheReciprocal() {
		assertEquals(0.2, new Matrix(new double[][] { { 5 } }).inverse().get(0, 0), 1e-12);
	}

	@Test
	void matrixDeterminantsAndInversesAgree() {
		// the zero in the corner makes the row reduction swap rows
		Matrix m = new Matrix(new double[][] { { 0, 2, 1 }, { 1, 1, 0 }, { 3, 0, 1 } });
		// Expanded along the first row: 0·(1·1−0·0) − 2·(1·1−0·3) + 1·(1·0−1·3) = 0 − 2 − 3 = −5.
		assertEquals(-5, m.determinent(), 1e-9);
		assertEquals(-5, m.determinentFast(), 1e-9);

		for (Matrix inverse : new Matrix[] { m.inverse(), m.inverseFast() }) {
			Matrix product = inverse.multiply(m);
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					assertEquals(i == j ? 1 : 0, product.get(i, j), 1e-9);
				}
			}
		}
		Matrix singular = new Matrix(new double[][] { { 1, 2 }, { 2, 4 } });
		// The rows {1,2} and {2,4} are proportional, so the fast determinant is exactly zero and
		// inverseFast rejects the matrix.
		assertEquals(0, singular.determinentFast());
		assertThrows(IllegalArgumentException.class, singular::inverseFast);
		// Indices are zero-based, so row 3 of a 3x3 matrix is out of range.
		assertThrows(IllegalArgumentException.class, () -> m.get(3, 0));
	}
}

/*
 * Checks the index generators KombinationenIndexe and KombinationenMultiIndexe, whose next returns
 * one array after another until null, together with MathTools helpers for binomial coefficients,
 * powers, rounding, long-byte conversion and screen resolutions.
 */
package de.fendedor.ivi.common.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MathToolsTest {

	/**
	 * Each array is turned into text as soon as it is returned, so the list stays correct even if
	 * the generator hands back the same array every time.
	 */
	private static List<String> all(java.util.function.Supplier<int[]> next) {
		List<String> result = new ArrayList<>();
		for (int[] c = next.get(); c != null; c = next.get()) {
			result.add(Arrays.toString(c));
		}
		return result;
	}

	@Test
	void combinationsRunThroughEveryChoiceOnce() {
		// Two of the values 1 to 4 with no repeats gives C(4,2) = 6 choices, each in ascending
		// order.
		KombinationenIndexe without = new KombinationenIndexe(2, 1, 4, false);
		assertEquals(Arrays.asList("[1, 2]", "[1, 3]", "[1, 4]", "[2, 3]", "[2, 4]", "[3, 4]"), all(without::next));
		assertEquals(BigInteger.valueOf(6), without.getAnzahlKombinationen());

		// Two of the values 0 to 2 with repeats allowed gives C(3+2-1, 2) = 6 choices, such as [0,
		// 0].
		KombinationenIndexe with = new KombinationenIndexe(2, 0, 2, true);
		assertEquals(Arrays.asList("[0, 0]", "[0, 1]", "[0, 2]", "[1, 1]", "[1, 2]", "[2, 2]"), all(with::next));
		assertEquals(BigInteger.valueOf(6), with.getAnzahlKombinationen());
		// Four distinct values cannot be drawn from the three values 0 to 2.
		assertThrows(IllegalArgumentException.class, () -> new KombinationenIndexe(4, 0, 2, false));

		KombinationenMultiIndexe multi = new KombinationenMultiIndexe(new int[] { 1, 5 }, new int[] { 2, 6 });
		// Each position takes one value from its own array, and the last position changes fastest.
		assertEquals(Arrays.asList("[1, 5]", "[1, 6]", "[2, 5]", "[2, 6]"), all(multi::next));
	}

	@Test
	void mathToolsComputeAndClamp() {
		assertEquals(10, MathTools.nCr(5, 3));
		assertEquals(new BigInteger("100891344545564193334812497256"), MathTools.nCr(BigInteger.valueOf(100), BigInteger.valueOf(50)));
		assertEquals(128, MathTools.nextPowerOf(100, 2));
		// The next power of 2 above Integer.MAX_VALUE does not fit in an int, and the result is
		// -1.
		assertEquals(-1, MathTools.nextPowerOf(Integer.MAX_VALUE, 2));
		// Values beyond the int range are clamped to Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, MathTools.roundI(1e12));
		assertEquals(3, MathTools.roundI(2.5000001));
		// A digit count of -2 rounds to two decimal places.
		assertEquals(3.14, MathTools.round(3.14159, -2), 1e-12);
		assertEquals(Long.MIN_VALUE + 7, MathTools.bytesToLong(MathTools.longToBytes(Long.MIN_VALUE + 7)));
		assertThrows(IllegalArgumentException.class, () -> MathTools.bytesToLong(new byte[7]));
		// The width is the square root of pixels times ratio: 2073600 * 16 / 9 = 3686400, whose
		// root is 1920.
		assertEquals(1920, MathTools.getResolutionXY(1920 * 1080, 16d / 9).getO1());
	}
}

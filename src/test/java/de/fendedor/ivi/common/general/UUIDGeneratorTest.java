/*
 * Tests UUIDGenerator's seeded random ids with reserved and tracked ids, its MD5-based hash ids,
 * and the checksum strings of PrufcfsummenGenerator.
 */
package de.fendedor.ivi.common.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class UUIDGeneratorTest {

	@Test
	void skipsReservedIdsAndDetectsRepeatsWhileTracking() {
		// A Random seeded with 7 predicts the ids: each UUID takes two nextLong values, so first
		// and second are the generator's first two candidates.
		Random expected = new Random(7);
		UUID first = new UUID(expected.nextLong(), expected.nextLong());
		UUID second = new UUID(expected.nextLong(), expected.nextLong());

		UUIDGenerator generator = new UUIDGenerator();
		generator.seed(new Random(7), 0, false);
		// Reserving the first candidate makes the generator skip it and return the second.
		generator.addReservedId(first);
		assertEquals(second, generator.createUUID());

		UUIDGenerator tracking = new UUIDGenerator(true);
		tracking.seed(new Random(7), 0, false);
		UUID issued = tracking.createUUID();
		// Reseeding replays the same first id; the tracking generator has recorded it as issued
		// and throws instead of repeating it.
		tracking.seed(new Random(7), 0, false);
		assertThrows(IllegalStateException.class, tracking::createUUID);
		assertEquals(first, issued);
	}

	@Test
	void hashIdsAreTheMd5BytesBigEndian() {
		UUID id = UUIDGenerator.fromStringHash("abc");
		// The expected UUID is the MD5 digest of "abc" read as 16 big-endian bytes;
		// nameUUIDFromBytes differs because it overwrites the version and variant bits.
		assertEquals(UUID.fromString("90015098-3cd2-4fb0-d696-3f7d28e17f72"), id);
		assertEquals(id, UUIDGenerator.fromDataHash("abc".getBytes(StandardCharsets.UTF_8)));
		assertNotEquals(UUID.nameUUIDFromBytes("abc".getBytes(StandardCharsets.UTF_8)), id);
		// fromBytes needs exactly 16 bytes, so 15 is rejected.
		assertThrows(IllegalArgumentException.class, () -> UUIDGenerator.fromBytes(new byte[15]));
	}

	@Test
	void checksumsAreLowerCaseHexAndTheDigestStartsAfreshEachCall() {
		PrufcfsummenGenerator md5 = new PrufcfsummenGenerator(PrufcfsummenGenerator.Algorithmus.MD5);
		// The same input twice must give the same digest, so no state may carry over between
		// calls.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.ermittlePrüfsumme("abc".getBytes(StandardCharsets.US_ASCII)));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.ermittlePrüfsumme("abc".getBytes(StandardCharsets.US_ASCII)));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				new PrufcfsummenGenerator(PrufcfsummenGenerator.Algorithmus.SHA256).ermittlePrüfsumme("abc".getBytes(StandardCharsets.US_ASCII)));
		assertThrows(RuntimeException.class, () -> new PrufcfsummenGenerator("NO-SUCH-DIGEST"));
	}
}

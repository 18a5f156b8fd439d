/*
 * Tests ImageFill's flood fill and ImageBlur's spreading of colours into transparent pixels. Fill
 * tests use a 4x4 white image cut by a black anti-diagonal; blur tests use one-row images where 0
 * is background, green stops the spread and black is not copied. Blur results are read after
 * warteAufErgbenis returns.
 */
package de.fendedor.ivi.common.imageprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.fendedor.ivi.common.imageprocessing.ImageBlur.BlurAlgorithmus;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ImageFillAndBlurTest {

	private static final int WHITE = Color.WHITE.getRGB(), BLACK = Color.BLACK.getRGB(), RED = Color.RED.getRGB(), BLUE = Color.BLUE.getRGB();
	private static final int NONE = 0, STOP = Color.GREEN.getRGB();

	/** 4x4 white with a black anti-diagonal from (3,0) to (0,3). */
	private static BufferedImage diagonalWall() {
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				image.setRGB(x, y, x + y == 3 ? BLACK : WHITE);
			}
		}
		return image;
	}

	@Test
	void fillStopsAtADiagonalWallOnlyWithFourNeighbours() {
		BufferedImage image = diagonalWall();
		// With four neighbours the fill stays above the diagonal: the 6 cells with x + y < 3 turn
		// red and (3,3) stays white. With eight neighbours it crosses between the diagonal's
		// corners and fills all 12 white cells.
		assertEquals(6, ImageFill.doImageFill(image, Color.RED, 0, 0, true));
		assertEquals(RED, image.getRGB(0, 2));
		assertEquals(WHITE, image.getRGB(3, 3));
		assertEquals(BLACK, image.getRGB(1, 2));
		assertEquals(12, ImageFill.doImageFill(diagonalWall(), Color.RED, 0, 0, false));
	}

	/** Blurs one row of pixels, background transparent, green stops, black is not copied. */
	private static int[] blurRow(int[] colors, int maxRadius, BlurAlgorithmus algo) {
		BufferedImage image = new BufferedImage(colors.length, 1, BufferedImage.TYPE_4BYTE_ABGR);
		for (int x = 0; x < colors.length; x++) {
			image.setRGB(x, 0, colors[x]);
		}
		new ImageBlur(image, NONE, STOP, BLACK, maxRadius, algo).warteAufErgbenis();
		return image.getRGB(0, 0, colors.length, 1, null, 0, colors.length);
	}

	@Test
	void blurSpreadsTheNearestColourUpToTheRadiusAndNotPastStopPixels() {
		// Index 5 is 5 cells from red and 6 from blue, index 6 the reverse, so each takes the
		// nearer colour within radius 5.
		int[] row = { RED, NONE, NONE, NONE, NONE, NONE, NONE, NONE, NONE, NONE, NONE, BLUE };
		assertEquals(RED, blurRow(row, 5, BlurAlgorithmus.NEAREST_PIXEL)[5]);
		assertEquals(BLUE, blurRow(row, 5, BlurAlgorithmus.NEAREST_PIXEL)[6]);
		// The stop at index 8 lies between blue at 11 and index 6, while red at index 0 is 6 cells
		// away, past the radius.
		row[8] = STOP;
		int[] blurred = blurRow(row, 5, BlurAlgorithmus.NEAREST_PIXEL);
		assertEquals(RED, blurred[5]);
		// blue is hidden behind the stop pixel and red is out of reach
		assertEquals(NONE, blurred[6]);
		assertEquals(BLUE, blurred[9]);

		// IDW weighs all sources: five red pixels beat one nearer blue one
		int[] many = { RED, RED, RED, RED, RED, NONE, NONE, NONE, NONE, BLUE };
		assertEquals(BLUE, blurRow(many, 20, BlurAlgorithmus.NEAREST_PIXEL)[7]);
		// Index 7 is 2 cells from blue but 3 to 7 cells from the reds, so nearest-pixel gives
		// blue.
		assertEquals(RED, blurRow(many, 20, BlurAlgorithmus.IDW)[7]);
		assertThrows(IllegalArgumentException.class,
				() -> new ImageBlur(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), NONE, STOP, BLACK, 1, BlurAlgorithmus.IDW));
	}

	@Test
	void blurFillsDontCopyPixelsFromTheNearestImageColour() {
		int[] row = { RED, NONE, BLACK, NONE };
		for (BlurAlgorithmus algo : BlurAlgorithmus.values()) {
			int[] blurred = blurRow(row, 5, algo);
			// For every algorithm the black pixel is overwritten rather than used as a source, so
			// red reaches indexes 2 and 3.
			assertEquals(RED, blurred[2]);
			assertEquals(RED, blurred[3]);
		}
	}

	@Test
	void blurKeepsTheFirstImageColourWhenTheStopColourIsTheBackground() {
		BufferedImage image = new BufferedImage(3, 1, BufferedImage.TYPE_4BYTE_ABGR);
		image.setRGB(0, 0, RED);
		// Even with stop colour equal to background, the red pixel keeps its colour and red still
		// reaches index 2.
		new ImageBlur(image, NONE, NONE, BLACK, 5, BlurAlgorithmus.NEAREST_PIXEL).warteAufErgbenis();
		assertEquals(RED, image.getRGB(0, 0));
		assertEquals(RED, image.getRGB(2, 0));
	}
}

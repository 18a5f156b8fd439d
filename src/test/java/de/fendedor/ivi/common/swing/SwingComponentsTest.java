/*
 * Exercises small Swing components on the event thread: the tri-state check box's states and
 * listener order, ButtonGroupPanel's selection, and the sizing and painting of ImageComponent and
 * ImageComponentAutoZoom. The painting checks render the component with SwingTools.paintComponent
 * and sample single pixels. The source is an opaque red image, so red marks painted image and 0,
 * fully transparent black, marks a spot that was not painted.
 */
package de.fendedor.ivi.common.swing;

import static de.fendedor.ivi.common.swing.GuiTestSupport.onEdt;
import static de.fendedor.ivi.common.swing.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.fendedor.ivi.common.swing.TriStateCheckBox.TriState;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

/**
 * Dreiwertige Checkbox und Bildkomponenten (unter Xvfb).
 */
class SwingComponentsTest {

	@Test
	void triStateCheckBoxLeavesMixedByAClick() throws Exception {
		onEdt(() -> {
			TriStateCheckBox box = new TriStateCheckBox("drei");
			List<String> events = new ArrayList<>();
			box.addTriStateListener(e -> events.add("erster " + e.getState()));
			box.addTriStateListener(e -> events.add("zweiter " + e.getState()));

			box.setState(TriState.MIXED);
			// MIXED counts as not selected.
			assertFalse(box.isSelected());
			// The last added listener hears first; the same state again is not reported
			box.setState(TriState.MIXED);
			assertEquals(List.of("zweiter MIXED", "erster MIXED"), events);

			// A click on MIXED goes to SELECTED, and the next click goes to UNSELECTED.
			box.doClick();
			assertEquals(TriState.SELECTED, box.getState());
			box.doClick();
			assertEquals(TriState.UNSELECTED, box.getState());
		});
	}

	@Test
	void buttonGroupPanelReportsItsSelectedButton() throws Exception {
		onEdt(() -> {
			JRadioButton first = new JRadioButton("eins");
			JRadioButton second = new JRadioButton("zwei");
			ButtonGroupPanel panel = new ButtonGroupPanel(first, second);
			// With no button chosen, the selected button is null.
			assertNull(panel.getSelectedButton());
			second.setSelected(true);
			assertSame(second, panel.getSelectedButton());
			// getSelectedButtons returns an array, here holding the one chosen button.
			assertEquals(List.of(second), List.of(panel.getSelectedButtons()));
		});
	}

	/**
	 * Fills the whole image opaque red, so any painted image pixel reads as Color.RED.
	 */
	private static BufferedImage image(int w, int h) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return image;
	}

	@Test
	void imageComponentSizesAndPaintsTheImageByItsZoom() throws Exception {
		onEdt(() -> {
			ImageComponent c = new ImageComponent(image(20, 10), 1.5f);
			// The preferred size is the image scaled by the zoom: 20 x 10 at 1.5 gives 30 x 15.
			assertEquals(new Dimension(30, 15), c.getPreferredSize());
			c.setSize(40, 20);
			BufferedImage painted = SwingTools.paintComponent(c);
			// The image keeps its zoomed size from the top left although the component is 40 x 20:
			// (29, 14) is the last pixel inside 30 x 15, and (31, 16) lies outside.
			assertEquals(Color.RED.getRGB(), painted.getRGB(29, 14));
			assertEquals(0, painted.getRGB(31, 16));
		});

		// an image that the toolkit is still loading gets its size once it is known
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image(20, 10), "png", png);
		// Toolkit images load asynchronously, so the size is unknown at first and is polled for.
		ImageComponent loading = onEdt(() -> new ImageComponent(Toolkit.getDefaultToolkit().createImage(png.toByteArray())));
		waitFor(() -> new Dimension(20, 10).equals(loading.getPreferredSize()));
	}

	@Test
	void autoZoomFitsTheImageCenteredUpToItsMaximumZoom() throws Exception {
		onEdt(() -> {
			ImageComponentAutoZoom c = new ImageComponentAutoZoom(image(200, 100));
			// Before any size is set, the preferred size is the image's own size.
			assertEquals(new Dimension(200, 100), c.getPreferredSize());
			c.setSize(100, 100);
			// Fitted to the width: 100 x 50 from y 25
			BufferedImage painted = SwingTools.paintComponent(c);
			// y 20 lies above the fitted image, y 30 and 70 lie inside, and x 99 shows the fit
			// reaches the right edge.
			assertEquals(0, painted.getRGB(50, 20));
			assertEquals(Color.RED.getRGB(), painted.getRGB(50, 30));
			assertEquals(Color.RED.getRGB(), painted.getRGB(99, 70));

			// A quarter of the image size at most: 50 x 25, centered
			c.setMaxZoom(0.25f);
			// The 50 x 25 image spans x 25 to 75 and y 37.5 to 62.5, so x 20 lies left of it and y
			// 36 above it.
			painted = SwingTools.paintComponent(c);
			assertEquals(0, painted.getRGB(20, 50));
			assertEquals(Color.RED.getRGB(), painted.getRGB(30, 40));
			assertEquals(0, painted.getRGB(30, 36));
		});
	}

	@Test
	void autoZoomPaintsItsBorderOverTheImage() throws Exception {
		onEdt(() -> {
			ImageComponentAutoZoom c = new ImageComponentAutoZoom(image(10, 10));
			c.setBorder(BorderFactory.createLineBorder(Color.BLUE));
			c.setSize(10, 10);
			// The corner pixel is the border's blue although the image covers it, so the border is
			// painted after the image.
			assertEquals(Color.BLUE.getRGB(), SwingTools.paintComponent(c).getRGB(0, 0));
		});
	}
}

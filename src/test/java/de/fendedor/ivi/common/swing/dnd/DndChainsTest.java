/*
 * Performs a real mouse drag with java.awt.Robot from a label served by a chain of two drag
 * sources to a label served by a chain of two drop targets. In each chain the first member
 * declines: the source offers null, and the target refuses every drop. The test checks that the
 * drag and the drop both go through the second members, and that the declining ones see nothing.
 * CompletableFutures in the two helper classes carry the results from the AWT threads back to the
 * test thread.
 */
package de.fendedor.ivi.common.swing.dnd;

import static de.fendedor.ivi.common.swing.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/**
 * Ein echtes Ziehen mit der Maus von einer Quellkette zu einer Zielkette (unter Xvfb).
 */
class DndChainsTest {

	/** Offers the transferable, or declines with null. */
	private static class Source extends DragSourceAdapter implements DragSourceListenerChainable {
		/**
		 * A null offer makes this source decline to start the drag.
		 */
		final Transferable offer;
		/**
		 * Completed with the drop's success flag once the drag ends; it stays incomplete for a
		 * source that never took part.
		 */
		final CompletableFuture<Boolean> ended = new CompletableFuture<>();

		Source(Transferable offer) {
			this.offer = offer;
		}

		@Override
		public Transferable createTransferable(Point dragOrigin, DragSource dragSource, int dragAction,
				Object triggerComponent) {
			return offer;
		}

		@Override
		public void dragDropEnd(DragSourceDropEvent dsde) {
			ended.complete(dsde.getDropSuccess());
		}
	}

	/** Takes text drops, or none at all. */
	private static class Target extends AbstractDropTargetListenerChainable {
		final boolean takesText;
		final CompletableFuture<Object> dropped = new CompletableFuture<>();

		Target(boolean takesText) {
			this.takesText = takesText;
		}

		@Override
		public boolean isDropSupported(Transferable t, Point location, int sourceActions, int dropActions) {
			// A target built with false refuses every drop; the other takes only transferables
			// that offer plain strings.
			return takesText && t.isDataFlavorSupported(DataFlavor.stringFlavor);
		}

		@Override
		public void drop(DropTargetDropEvent e) {
			// The drop is accepted as a copy before its data is read, and dropComplete(true) then
			// reports success, which the source sees through getDropSuccess.
			e.acceptDrop(DnDConstants.ACTION_COPY);
			try {
				dropped.complete(e.getTransferable().getTransferData(DataFlavor.stringFlavor));
			} catch (Exception ex) {
				// A failure reading the data completes the future exceptionally, so the test's get
				// throws it instead of waiting out its timeout.
				dropped.completeExceptionally(ex);
			}
			e.dropComplete(true);
		}
	}

	@Test
	void textDraggedFromTheSourceChainIsDroppedOnTheTargetThatTakesIt() throws Exception {
		JLabel from = new JLabel("Quelle");
		JLabel to = new JLabel("Ziel");
		Source declining = new Source(null);
		// The composite wraps two string selections, and the one that must arrive is "Hallo".
		Source offering = new Source(new CompositeTransferable(new StringSelection("Hallo"),
				new StringSelection("zweite")));
		Target refusing = new Target(false);
		Target taking = new Target(true);
		JFrame frame = onEdt(() -> {
			JFrame f = new JFrame();
			f.setUndecorated(true);
			f.setLayout(new FlowLayout());
			for (JLabel l : new JLabel[] { from, to }) {
				l.setPreferredSize(new Dimension(120, 120));
				f.add(l);
			}
			DragSourceListenerChain sources = new DragSourceListenerChain();
			sources.add(declining);
			sources.add(offering);
			// The listener is not kept in a variable; it is built with the label and the chain it
			// serves.
			new DragGestureListenerForDragSourceListenerChain(from, sources);
			DropTargetListenerChain targets = new DropTargetListenerChain();
			targets.add(refusing);
			targets.add(taking);
			new DropTarget(to, targets);
			f.pack();
			f.setLocation(50, 50);
			f.setVisible(true);
			return f;
		});
		try {
			// A 15 ms delay follows each robot event, and waitForIdle lets the frame finish
			// showing before the label positions are read.
			Robot robot = new Robot();
			robot.setAutoDelay(15);
			robot.waitForIdle();
			Point a = onEdt(() -> from.getLocationOnScreen());
			Point b = onEdt(() -> to.getLocationOnScreen());
			// The drag starts at the centre of the 120 by 120 source label.
			robot.mouseMove(a.x + 60, a.y + 60);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			// The pointer moves in 20 equal steps, e.g. step 10 is halfway between the labels, so
			// the drag gesture is recognized and the target sees the motion before the release.
			for (int i = 1; i <= 20; i++)
				robot.mouseMove(a.x + 60 + (b.x - a.x) * i / 20, a.y + 60 + (b.y - a.y) * i / 20);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);

			// The first child of the composite supplies the text
			assertEquals("Hallo", taking.dropped.get(10, TimeUnit.SECONDS));
			assertTrue(offering.ended.get(10, TimeUnit.SECONDS));
			// getNow(null) returns null while the future is still incomplete, which shows the
			// declining source and the refusing target were never completed.
			assertNull(declining.ended.getNow(null));
			assertNull(refusing.dropped.getNow(null));
		} finally {
			onEdt(frame::dispose);
		}
	}
}

/*
 * Tests the progress dialog, the dash-pattern button and dialog, popups, window move and resize
 * support, the dialog frame, and balloon tips. Tasks and modal dialogs run off the test thread,
 * either inside BusyDialog.runTask or through later, while the test waits for their windows with
 * awaitWindow and for their results on latches. Component work and reads go through onEdt, and
 * state that settles over time is polled with waitFor instead of being asserted once. Frames and
 * windows are disposed at the end, several of them in finally blocks.
 */
package de.fendedor.ivi.common.swing;

import static de.fendedor.ivi.common.swing.GuiTestSupport.awaitWindow;
import static de.fendedor.ivi.common.swing.GuiTestSupport.find;
import static de.fendedor.ivi.common.swing.GuiTestSupport.later;
import static de.fendedor.ivi.common.swing.GuiTestSupport.onEdt;
import static de.fendedor.ivi.common.swing.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.general.ErrorHandler;
import de.fendedor.ivi.common.general.i18n.LocaleHolder;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.progress.SimpleProgressMonitor;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import lang.common.MessagesCommons;

import org.junit.jupiter.api.Test;

/**
 * Fortschrittsdialog, Strichmuster-Dialog, Popups, Fensterhilfen und Sprechblasen (unter Xvfb).
 */
class SwingWindowsTest {

	private static final LocalizedString TEXT = new SimpleLocalizedString("Arbeit");

	/**
	 * With ten steps, monitor(4) counts as 400 and monitor(10) as 1000 in the weighted progress
	 * the dialog computes.
	 */
	private static SimpleProgressMonitor monitor(int currentOf10) {
		SimpleProgressMonitor m = new SimpleProgressMonitor();
		m.setSteps(10);
		m.setCurrentStep(currentOf10);
		return m;
	}

	@Test
	void busyDialogAppearsAfterTheDelayAndCancelStopsTaskAndMonitors() throws Exception {
		CountDownLatch cancelled = new CountDownLatch(1);
		SimpleProgressMonitor first = monitor(4);
		SimpleProgressMonitor second = monitor(10);
		long start = System.currentTimeMillis();
		// runTask hands back the dialog while the task is still running, which lets the test wait
		// for its window and click in it.
		BusyDialog dlg = BusyDialog.runTask(null, TEXT, TEXT, new BusyDialog.BusyDialogRunable() {
			@Override
			public void run(BusyDialog d) {
				// The weights 1000 and 500 are what the weighted mean in the assertion below uses.
				d.addProgress(first, 1000);
				d.addProgress(second, 500);
				try {
					// The task blocks until cancel() counts the latch down, or for at most 10
					// seconds, which keeps the dialog open.
					cancelled.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}

			@Override
			public void cancel() {
				cancelled.countDown();
			}
		}, null);
		awaitWindow(w -> w == dlg);
		// The window must not show before roughly 900 ms have passed since the start; the margin
		// leaves room for timing slack.
		assertTrue(System.currentTimeMillis() - start >= 900);
		// Weighted mean: (400 * 1000 + 1000 * 500) / 1500
		assertEquals(600, dlg.getProgress());

		String cancel = MessagesCommons.getInstance().getString("dlg.button.cancel");
		// The cancel button is found by its localized text and clicked on the event thread.
		onEdt(() -> find(dlg, AbstractButton.class, b -> cancel.equals(b.getText())).doClick());
		assertTrue(cancelled.await(5, TimeUnit.SECONDS));
		// Cancelling reaches both the task's cancel() and every monitor added so far.
		assertTrue(first.isCancel() && second.isCancel());
		// The dialog counts as finished only once run has returned, and it then leaves the screen,
		// so both states are polled.
		waitFor(dlg::isFinished);
		waitFor(() -> !dlg.isShowing());
		// A monitor added after cancelling is cancelled at once
		SimpleProgressMonitor late = monitor(1);
		dlg.addProgress(late);
		assertTrue(late.isCancel());
	}

	@Test
	void busyDialogReportsTaskErrorsAndRefusesToBlockTheEventThread() throws Exception {
		AtomicReference<Throwable> reported = new AtomicReference<>();
		ErrorHandler handler = new ErrorHandler() {
			@Override
			public void handleError(LocalizedString userMessage, Throwable exception) {
				reported.set(exception);
			}

			@Override
			public void handleError(Throwable wurf) {
				reported.set(wurf);
			}
		};
		IllegalStateException failure = new IllegalStateException("kaputt");
		// The failure thrown by run goes to the handler instead of out of runTaskSynchron, so the
		// test carries on and checks it.
		BusyDialog.runTaskSynchron(null, TEXT, TEXT, new BusyDialog.BusyDialogRunable() {
			@Override
			public void run(BusyDialog d) {
				throw failure;
			}

			@Override
			public void cancel() {
			}
		}, handler);
		assertSame(failure, reported.get());

		// Called on the event thread, runTaskSynchron throws IllegalStateException, and it does so
		// even with a null task.
		onEdt(() -> assertThrows(IllegalStateException.class,
				() -> BusyDialog.runTaskSynchron(null, TEXT, TEXT, null, handler)));
	}

	@Test
	void dashingButtonTakesThePatternEnteredInItsDialog() throws Exception {
		JXDashingButton button = onEdt(() -> new JXDashingButton(new float[] { 2, 1.5f }, null));
		// The click opens a modal dialog and blocks, so it runs through later, and done signals
		// when doClick has returned.
		CountDownLatch done = later(button::doClick);
		JXDashingChooserDlg dlg = (JXDashingChooserDlg) awaitWindow(w -> w instanceof JXDashingChooserDlg);
		JTextField text = onEdt(() -> find(dlg, JTextField.class, t -> true));
		NumberFormat format = LocaleHolder.getInstance().getNumberFormat();
		// The pattern is shown as locale-formatted numbers joined by " ; ".
		assertEquals(format.format(2) + " ; " + format.format(1.5), text.getText());
		onEdt(() -> {
			// The edited text "4 ; 2" becomes the button's pattern once OK is clicked.
			text.setText("4 ; 2");
			dlg.getOkButton().doClick();
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertArrayEquals(new float[] { 4, 2 }, button.getSelectedPattern());
	}

	@Test
	void dashingDialogGivesASolidLineForAnUnparsablePart() throws Exception {
		JXDashingChooserDlg dlg = onEdt(() -> new JXDashingChooserDlg(null, null, null));
		JTextField text = onEdt(() -> find(dlg, JTextField.class, t -> true));
		onEdt(() -> text.setText("3;"));
		// "3;" drops the empty trailing part and gives {3}, while "; 2", with an empty first part,
		// gives null.
		assertArrayEquals(new float[] { 3 }, dlg.getPattern());
		onEdt(() -> text.setText("; 2"));
		assertNull(dlg.getPattern());
		onEdt(dlg::dispose);
	}

	@Test
	void popupOpensBelowItsOwnerOrAboveAtTheScreenEdgeAndReusesItsWindow() throws Exception {
		// The screen bounds are needed later to push the frame against the bottom edge.
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration().getBounds();
		JButton anchor = new JButton("Anker");
		JFrame frame = onEdt(() -> {
			JFrame f = new JFrame();
			f.setUndecorated(true);
			f.add(anchor);
			f.pack();
			f.setLocation(100, 100);
			f.setVisible(true);
			return f;
		});
		try {
			JLabel content = new JLabel("Inhalt");
			XPopup popup = new XPopup(anchor, content, false);
			onEdt(popup::show);
			Window window = SwingUtilities.getWindowAncestor(content);
			Point at = onEdt(anchor::getLocationOnScreen);
			assertSame(frame, window.getOwner());
			// Below the owner, the popup's left edge meets the anchor's left edge and its top
			// meets the anchor's bottom edge.
			assertEquals(new Point(at.x, at.y + anchor.getHeight()), window.getLocation());
			onEdt(popup::hide);
			assertFalse(window.isShowing());

			// No room below the owner: the popup opens above it, in the pooled window
			onEdt(() -> frame.setLocation(100, screen.y + screen.height - frame.getHeight()));
			onEdt(popup::show);
			assertSame(window, SwingUtilities.getWindowAncestor(content));
			at = onEdt(anchor::getLocationOnScreen);
			// Above the owner, the popup's bottom edge meets the anchor's top edge.
			assertEquals(at.y - window.getHeight(), window.getY());
			onEdt(popup::hide);
		} finally {
			onEdt(frame::dispose);
		}
	}

	@Test
	void resizedSupportMovesOrResizesByWhereTheDragStarts() throws Exception {
		JWindow window = onEdt(() -> new JWindow());
		ResizedSupport support = new ResizedSupport(window, null);
		onEdt(() -> {
			window.setBounds(100, 100, 200, 100);
			support.install();
			// The window spans 100..300 by 100..200; a press at x 198, near its right edge,
			// dragged 20 to the right widens it from 200 to 220 and leaves its position alone.
			drag(window, 198, 50, 218, 50);
		});
		assertEquals(new Rectangle(100, 100, 220, 100), window.getBounds());
		// A press at 100,50 lies inside the window, away from the edges, and a drag of 10 in each
		// direction moves it from 100,100 to 110,110 at the same size.
		onEdt(() -> drag(window, 100, 50, 110, 60));
		assertEquals(new Rectangle(110, 110, 220, 100), window.getBounds());
		onEdt(() -> {
			support.uninstall();
			// After uninstall the same drag has no effect on the bounds.
			drag(window, 100, 50, 110, 60);
		});
		assertEquals(new Rectangle(110, 110, 220, 100), window.getBounds());
		onEdt(window::dispose);
	}

	/**
	 * Press, a single drag step and release are dispatched straight to the window in window
	 * coordinates, without going through the platform's input.
	 */
	private static void drag(Window w, int x, int y, int toX, int toY) {
		w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
				MouseEvent.BUTTON1));
		w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, toX, toY, 0,
				false, MouseEvent.NOBUTTON));
		w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_RELEASED, 0, 0, toX, toY, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void dialogFrameTakesTheOwnersIconsAndClosesByItsButton() throws Exception {
		JFrame owner = onEdt(() -> new JFrame());
		JLabel inOwner = new JLabel();
		// The frame is built for a label inside owner, and it must end up with owner's list of one
		// 16 by 16 icon.
		List<BufferedImage> icons = List.of(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		DialogFrame frame = onEdt(() -> {
			owner.add(inOwner);
			owner.setIconImages(icons);
			DialogFrame f = new DialogFrame(inOwner, TEXT);
			f.add(f.buildOkButton());
			f.pack();
			f.setVisible(true);
			return f;
		});
		assertEquals(icons, frame.getIconImages());
		onEdt(() -> frame.getOkButton().doClick());
		// Clicking OK disposes the frame, so it is no longer displayable.
		assertFalse(frame.isDisplayable());
		onEdt(owner::dispose);
	}

	@Test
	void balloonFadesInStaysFadesOutAndCloses() throws Exception {
		JButton anchor = new JButton("Anker");
		JFrame frame = onEdt(() -> {
			JFrame f = new JFrame();
			f.add(anchor);
			f.setSize(300, 200);
			f.setVisible(true);
			return f;
		});
		try {
			BalloonTextTip tip = onEdt(() -> new BalloonTextTip(anchor, "Hinweis", false));
			// A tip built with false has no close button, while the BalloonTipModern built with
			// true has one.
			assertNull(tip.getCloseButton());
			BalloonTipModern closable = onEdt(() -> new BalloonTipModern(anchor, new JLabel("x"), true));
			assertNotNull(closable.getCloseButton());
			onEdt(closable::closeBalloon);
			onEdt(() -> BalloonTipsTools.fadeInOutBalloon(tip, 40, 40, 40, 10));
			// After fading in, staying and fading out, the tip must be invisible, without a close
			// button and removed from its parent, so all three are polled together.
			waitFor(() -> !tip.isVisible() && tip.getCloseButton() == null && tip.getParent() == null);
		} finally {
			onEdt(frame::dispose);
		}
	}
}

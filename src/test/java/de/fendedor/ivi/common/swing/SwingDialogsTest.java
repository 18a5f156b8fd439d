/*
 * Opens the library's modal Swing dialogs from a task queued on the event thread, waits for the
 * window to show, and works their buttons from the test thread through GuiTestSupport. The latch
 * returned by later opens when setVisible or the show method returns, which is how a test sees
 * that a dialog has closed. The tests cover the input dialog's OK, Cancel, refused apply and
 * unsaved-changes question, the file chooser, the error dialog's buttons, the colour and font
 * chooser buttons, and localized components that follow a locale change.
 */
package de.fendedor.ivi.common.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static de.fendedor.ivi.common.swing.GuiTestSupport.awaitWindow;
import static de.fendedor.ivi.common.swing.GuiTestSupport.find;
import static de.fendedor.ivi.common.swing.GuiTestSupport.later;
import static de.fendedor.ivi.common.swing.GuiTestSupport.onEdt;

import de.fendedor.ivi.common.general.i18n.LocaleHolder;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.LocalizedStringNumber;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedWrappedLabel;
import de.fendedor.ivi.common.swing.dialog.FileChooserDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import lang.common.MessagesCommons;

import org.junit.jupiter.api.Test;

/**
 * Modale Swing-Dialoge der Bibliothek, bedient über ihre Knöpfe (unter Xvfb).
 */
class SwingDialogsTest {

	/** Eingabedialog mit OK und Abbrechen, der nachfragt, bevor Änderungen verworfen werden. */
	static class TestDialog extends InputDialog {
		private static final long serialVersionUID = 1L;

		/**
		 * applyAction returns this value, so setting it to false makes OK fail.
		 */
		boolean accept = true;

		TestDialog() {
			super(null, new SimpleLocalizedString("Eingabe"), new SimpleLocalizedString("OK"),
					new SimpleLocalizedString("Abbrechen"), null, true);
			// The dialog's only content is its button bar.
			add(buildDialogButtonsComponent(true, true, false));
		}

		@Override
		protected boolean applyAction() {
			// OK ends the dialog only when this returns true.
			return accept;
		}
	}

	@Test
	void inputDialogIsModalAndEndsByItsButtons() throws Exception {
		// Built on the event thread, like every Swing component in these tests.
		TestDialog dlg = onEdt(TestDialog::new);
		// Showing from a queued task leaves the test thread free to click, and the latch opens
		// once the dialog has closed.
		CountDownLatch closed = later(() -> dlg.setVisible(true));
		awaitWindow(w -> w == dlg);
		// setVisible(true) blocks while the dialog is open
		assertEquals(1, closed.getCount());
		onEdt(() -> dlg.getOkButton().doClick());
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		// After OK, the status is ok and the dialog has been disposed.
		assertTrue(dlg.isOk());
		assertTrue(dlg.isDisposed());

		// A failed apply keeps the dialog open; Cancel then ends it
		TestDialog refusing = onEdt(TestDialog::new);
		refusing.accept = false;
		closed = later(() -> refusing.setVisible(true));
		awaitWindow(w -> w == refusing);
		onEdt(() -> refusing.getOkButton().doClick());
		assertTrue(refusing.isShowing());
		onEdt(() -> refusing.getCancelButton().doClick());
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		assertFalse(refusing.isOk());
		// Cancel sets the status to CANCEL.
		assertEquals(InputDialog.Status.CANCEL, refusing.getStatus());
		// A disposed dialog is not shown again
		onEdt(() -> refusing.setVisible(true));
		assertFalse(refusing.isShowing());
	}

	@Test
	void fileChooserDialogShowsTheChooserAndReportsItsApproval() throws Exception {
		FileChooserDialog dlg = onEdt(() -> new FileChooserDialog(null, new SimpleLocalizedString("Datei")));
		boolean[] approved = new boolean[1];
		// The array lets the lambda store the result of the blocking showOpenDialog.
		CountDownLatch closed = later(() -> approved[0] = dlg.showOpenDialog());
		awaitWindow(w -> w == dlg);
		assertTrue(onEdt(() -> dlg.getFileChooser().isShowing()));
		onEdt(() -> {
			dlg.getFileChooser().setSelectedFile(new File("updater.txt"));
			// approveSelection ends the chooser as its approve button would, so showOpenDialog
			// returns true.
			dlg.getFileChooser().approveSelection();
		});
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		assertTrue(approved[0]);
	}

	@Test
	void closingWithUnsavedChangesAsksFirst() throws Exception {
		TestDialog dlg = onEdt(TestDialog::new);
		CountDownLatch closed = later(() -> dlg.setVisible(true));
		awaitWindow(w -> w == dlg);
		// Marks the content as changed, so closing asks before discarding it.
		onEdt(dlg::inhaltGeändert);

		// Close button, the question is answered with Cancel: the dialog stays open
		CountDownLatch asked = later(() -> dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING)));
		// The question is a separate window holding a JOptionPane, found and answered while the
		// close event is still being handled.
		answerQuestion(JOptionPane.CANCEL_OPTION);
		// The asked latch opens only after the answer, because handling the close event waits for
		// the question.
		assertTrue(asked.await(5, TimeUnit.SECONDS));
		assertTrue(dlg.isShowing());
		// Cancelling the question leaves the status OTHER, neither OK nor CANCEL.
		assertEquals(InputDialog.Status.OTHER, dlg.getStatus());

		// Escape asks the same; No discards the changes and closes
		later(() -> dlg.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
				.actionPerformed(null));
		answerQuestion(JOptionPane.NO_OPTION);
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		// No discards the changes, closes the dialog and sets CANCEL.
		assertEquals(InputDialog.Status.CANCEL, dlg.getStatus());
	}

	@Test
	void errorDialogShowsTheMessageAndReportsRetry() throws Exception {
		// Expected texts come from the same message bundle, so the test does not depend on the
		// language.
		MessagesCommons messages = MessagesCommons.getInstance();
		for (boolean retry : new boolean[] { true, false }) {
			// The dialog has to show the exception's message and offer exit, retry and OK buttons,
			// found below by their texts.
			ErrorDialog dlg = onEdt(() -> ErrorDialog.createErrorHandlingDialog(null, new IOException("Platte voll"), null,
					null, true, true, true));
			CountDownLatch closed = later(() -> dlg.setVisible(true));
			awaitWindow(w -> w == dlg);
			assertEquals(messages.getString("dlg.error.title"), dlg.getTitle());
			assertNotNull(onEdt(() -> find(dlg, JLabel.class, l -> l.getText() != null && l.getText().contains("Platte voll"))));
			assertNotNull(onEdt(() -> button(dlg, messages.getString("dlg.button.exit"))));
			String choice = messages.getString(retry ? "dlg.button.retry" : "dlg.button.ok");
			// Each pass clicks Retry or OK, and isRetry reports which of them closed the dialog.
			onEdt(() -> button(dlg, choice).doClick());
			assertTrue(closed.await(5, TimeUnit.SECONDS));
			assertEquals(retry, dlg.isRetry());
		}
	}

	@Test
	void chooserButtonsTakeTheChosenValue() throws Exception {
		JXColorButton colorButton = onEdt(() -> new JXColorButton(Color.BLUE, null, true, true));
		// doClick opens a modal colour dialog, so it is queued, and its latch opens when that
		// dialog has closed.
		CountDownLatch done = later(colorButton::doClick);
		JXColorChooserDialog colorDlg = (JXColorChooserDialog) awaitWindow(w -> w instanceof JXColorChooserDialog);
		onEdt(() -> {
			// The colour is set on the chooser inside the dialog, and OK passes it on to the
			// button.
			find(colorDlg, JColorChooser.class, c -> true).setColor(Color.RED);
			colorDlg.getOkButton().doClick();
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(Color.RED, colorButton.getSelectedColor());

		// Cancel keeps the colour
		done = later(colorButton::doClick);
		JXColorChooserDialog cancelled = (JXColorChooserDialog) awaitWindow(
				w -> w instanceof JXColorChooserDialog && w != colorDlg);
		onEdt(() -> {
			find(cancelled, JColorChooser.class, c -> true).setColor(Color.GREEN);
			cancelled.getCancelButton().doClick();
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(Color.RED, colorButton.getSelectedColor());

		JXFontButton fontButton = onEdt(() -> new JXFontButton(new Font(Font.DIALOG, Font.PLAIN, 12), null, null));
		done = later(fontButton::doClick);
		JXFontChooserDialog fontDlg = (JXFontChooserDialog) awaitWindow(w -> w instanceof JXFontChooserDialog);
		onEdt(() -> {
			// The first combo box found is taken as the size list, and 30 goes in as an Integer by
			// autoboxing.
			find(fontDlg, JComboBox.class, c -> true).setSelectedItem(30);
			fontDlg.getOkButton().doClick();
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(30, fontButton.getSelectedFont().getSize());
	}

	@Test
	void fontChooserKeepsAnInitialSizeBeyondItsList() throws Exception {
		// The size box lists 5 to 78
		JXFontChooser chooser = onEdt(() -> new JXFontChooser(new Font(Font.DIALOG, Font.PLAIN, 100), null));
		// A size outside the list is kept rather than replaced by a listed one.
		assertEquals(100, chooser.getSelectedFont().getSize());
	}

	@Test
	void localizedComponentsFollowTheLocale() throws Exception {
		LocaleHolder holder = LocaleHolder.getInstance();
		// The shared LocaleHolder is restored in finally so other tests keep their locale.
		Locale before = holder.getLocale();
		try {
			holder.setLocale(Locale.GERMANY);
			LocalizedString number = new LocalizedStringNumber(1234.5);
			LocalizedWrappedLabel label = onEdt(() -> new LocalizedWrappedLabel(number));
			CenteredDialog dlg = onEdt(() -> new CenteredDialog(null, number));
			// German formatting groups thousands with a dot and uses a comma as the decimal sign.
			assertEquals("1.234,5", label.getText());

			// The change runs on the event thread, and the label and dialog title are in US format
			// by the time it returns.
			onEdt(() -> holder.setLocale(Locale.US));
			assertEquals("1,234.5", label.getText());
			assertEquals("1,234.5", dlg.getTitle());

			// A plain text is kept on the next change
			onEdt(() -> {
				label.setText("fest");
				holder.setLocale(Locale.GERMANY);
			});
			// setText with a plain string detaches the label from the localized number, while the
			// dialog title still follows the locale.
			assertEquals("fest", label.getText());
			assertEquals("1.234,5", dlg.getTitle());
			// The dialog was never shown, but disposing it frees its window resources.
			onEdt(dlg::dispose);
		} finally {
			holder.setLocale(before);
		}
	}

	/** Answers the showing confirm question with the option. */
	private static void answerQuestion(int option) throws Exception {
		// Any showing window that holds a JOptionPane counts as the question.
		Window question = awaitWindow(w -> find(w, JOptionPane.class, p -> true) != null);
		// Setting the option pane's value closes the question with that answer.
		onEdt(() -> find(question, JOptionPane.class, p -> true).setValue(option));
	}

	private static AbstractButton button(Container c, String text) {
		// Returns the first button, in depth-first order, whose text equals the given text, or
		// null if there is none.
		return find(c, AbstractButton.class, b -> text.equals(b.getText()));
	}
}

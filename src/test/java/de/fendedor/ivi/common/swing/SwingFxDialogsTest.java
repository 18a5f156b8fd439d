/*
 * Tests Swing dialogs whose content is a JavaFX pane, starting the FX toolkit once before all
 * tests. Each test builds its dialog on the event dispatch thread through onEdt, drives the FX
 * controls on the FX thread through onFx, and checks the outcome on the Swing side. The modal
 * input dialog is opened with later, so the test thread stays free while setVisible blocks, and
 * the latch that later returns tells the test when that call has come back.
 */
package de.fendedor.ivi.common.swing;

import static de.fendedor.ivi.common.swing.GuiTestSupport.FACTORY;
import static de.fendedor.ivi.common.swing.GuiTestSupport.awaitWindow;
import static de.fendedor.ivi.common.swing.GuiTestSupport.later;
import static de.fendedor.ivi.common.swing.GuiTestSupport.onEdt;
import static de.fendedor.ivi.common.swing.GuiTestSupport.onFx;
import static de.fendedor.ivi.common.swing.GuiTestSupport.startFx;
import static de.fendedor.ivi.common.swing.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.fx.view.InputDialogPane;
import de.fendedor.ivi.common.fx.view.TextInputPane;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;

import java.awt.Dialog;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import lang.common.MessagesCommons;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * JavaFX-Inhalte in Swing-Dialogen (unter Xvfb).
 */
class SwingFxDialogsTest {

	private static final SimpleLocalizedString TEXT = new SimpleLocalizedString("Name");

	@BeforeAll
	static void fx() {
		startFx();
	}

	@Test
	void inputDialogEndsByItsFxButtonsAndGivesTheValue() throws Exception {
		MessagesCommons messages = MessagesCommons.getInstance();
		// Both button keys run through the same steps, and each pass builds a fresh dialog, so one
		// test covers confirm and cancel.
		for (String key : new String[] { "dlg.button.ok", "dlg.button.cancel" }) {
			SwingFxInputDialog<String> dlg = onEdt(() -> new SwingFxInputDialog<String>(null, TEXT, FACTORY,
					() -> new TextInputPane(TEXT, TEXT, "Wert", FACTORY)));
			CountDownLatch closed = later(() -> dlg.setVisible(true));
			awaitWindow(w -> w == dlg);
			// The pane can still be null once the window is showing, so the test polls until
			// getInputDialogPane returns one.
			waitFor(() -> dlg.getInputDialogPane() != null);
			InputDialogPane<String> pane = dlg.getInputDialogPane();
			onFx(() -> {
				// unapplied changes would be confirmed before a cancel discards them
				if (key.endsWith("ok")) {
					pane.setValue("neu");
				}
				// The button is found by its localized text from MessagesCommons, so the test
				// follows whatever language the messages resolve to; get() fails the test if no
				// button matches.
				pane.lookupAll(".button").stream().map(Button.class::cast)
						.filter(b -> messages.getString(key).equals(b.getText())).findFirst().get().fire();
			});
			// The modal dialog closes on either button
			assertTrue(closed.await(5, TimeUnit.SECONDS));
			assertTrue(dlg.isDisposed());
			assertEquals(key.endsWith("ok") ? InputDialogPane.Status.OK : InputDialogPane.Status.CANCEL,
					dlg.getStatus());
			// On cancel the value stays the pane's initial "Wert"; on OK it is the "neu" set just
			// before the click.
			assertEquals(key.endsWith("ok") ? "neu" : "Wert", dlg.getValue());
		}
	}

	@Test
	void fxDialogBuildsItsPaneOnTheFxThreadAndFitsToIt() throws Exception {
		AtomicBoolean onFxThread = new AtomicBoolean();
		// The supplier records whether it ran on the FX thread, which is checked only after the
		// dialog has shown.
		SwingFxDialog dlg = onEdt(() -> new SwingFxDialog(null, TEXT, Dialog.ModalityType.MODELESS, () -> {
			onFxThread.set(Platform.isFxApplicationThread());
			Label content = new Label("Inhalt");
			content.setPrefSize(300, 200);
			return content;
		}));
		onEdt(() -> dlg.setVisible(true));
		// The content pane reaches the label's preferred 300 by 200 only once the dialog has
		// fitted itself to the FX content, so the size is polled rather than checked once.
		waitFor(() -> dlg.getContentPane().getWidth() >= 300 && dlg.getContentPane().getHeight() >= 200);
		assertTrue(onFxThread.get());
		onEdt(dlg::dispose);
	}
}

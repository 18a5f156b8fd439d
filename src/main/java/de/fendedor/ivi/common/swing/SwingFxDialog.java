package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.HeadlessException;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.annotation.Nonnull;
import javax.swing.SwingUtilities;

import org.slf4j.LoggerFactory;

/**
 * SwingFxDialog shows a JavaFX pane in a Swing dialog.
 * <p>
 * The pane is supplied lazily, placed in a Scene and encapsulated in a
 * JFXPanel. Once the scene is set, the dialog is packed and centered in its
 * owner window.
 */
public class SwingFxDialog extends CenteredDialog {

	private static final long serialVersionUID = 1L;

	private final @Nonnull Supplier<Parent> dialogPaneSupplier;

	/**
	 * @param owner owner component
	 * @param title {@link LocalizedString}
	 * @param dialogPaneSupplier {@link Supplier}
	 */
	public SwingFxDialog(final Component owner, LocalizedString title, final @Nonnull Supplier<Parent> dialogPaneSupplier) {
		super(owner, title);
		this.dialogPaneSupplier = dialogPaneSupplier;
		init();
	}

	public SwingFxDialog(final Component owner, LocalizedString title, final Dialog.ModalityType modality,
			final @Nonnull Supplier<Parent> dialogPaneSupplier) throws HeadlessException {
		super(owner, title, modality);
		this.dialogPaneSupplier = dialogPaneSupplier;
		init();
	}

	/**
	 * The JFXPanel is added on the calling thread. The scene follows later on the JavaFX thread,
	 * so the dialog is empty until then.
	 */
	private void init() {
		setLayout(new BorderLayout());
		JFXPanel fxPanel = new JFXPanel();
		add(fxPanel);

		// build the scene on the JavaFx thread
		SwingUtilities.invokeLater(() -> Platform.runLater(() -> initFX(fxPanel)));
	}

	/**
	 * Called once per dialog, on the JavaFX thread.
	 */
	protected Parent createDialogPane() {
		return dialogPaneSupplier.get();
	}

	private void initFX(JFXPanel fxPanel) {
		Parent dialogPane = createDialogPane();

		Scene scene = new Scene(dialogPane);
		fxPanel.setScene(scene);

		// Packing waits until the scene is set, so the preferred size includes the pane.
		SwingUtilities.invokeLater(() -> {
			pack();
			centerInOwnerWindow();
		});
	}

	@Override
	public void dispose() {
		// A failure is logged and dispose is tried again on the next Swing event. Each further
		// failure schedules another try.
		try {
			super.dispose();
		} catch (Throwable e) {
			LoggerFactory.getLogger(getClass()).warn("Error in dispose (it is a JavaFx/Swing bug!");
			// noch mal probieren im nächsten SWING Takt
			SwingUtilities.invokeLater(() -> dispose());
		}
	}
}

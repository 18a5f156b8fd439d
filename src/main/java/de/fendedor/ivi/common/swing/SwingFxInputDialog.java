package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.fx.view.ComponentFactory;
import de.fendedor.ivi.common.fx.view.InputDialogPane;
import de.fendedor.ivi.common.fx.view.ValueEditorNode;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

import javax.annotation.Nonnull;
import javax.swing.SwingUtilities;

import org.slf4j.LoggerFactory;

/**
 * An input dialog that encapsulates an {@link InputDialogPane} in a Swing dialog
 * to provide a convenient way to query user input.
 * <p>
 * When the status of the {@link InputDialogPane} becomes
 * {@link InputDialogPane.Status#OK} or {@link InputDialogPane.Status#CANCEL}
 * the Swing dialog disposes. The entered value can be accessed via
 * {@link #getValue()}.
 */
public class SwingFxInputDialog<T> extends CenteredDialog {

	private static final long serialVersionUID = 1L;

	private final @Nonnull Supplier<InputDialogPane<T>> inputDialogPaneSupplier;

	private InputDialogPane<T> inputDialogPane;

	/**
	 * Create a new dialog with given {@code owner}, {@code title} and an
	 * {@link InputDialogPane} around the supplied {@link ValueEditorNode}
	 *
	 * @param owner Parent for this dialog
	 * @param title Title to be displayed
	 * @param componentFactory Factory for creating components
	 * @param valueEditorNodeSupplier Supplies a {@link ValueEditorNode}, to query user input
	 */
	public SwingFxInputDialog(Component owner, LocalizedString title,
			final @Nonnull ComponentFactory componentFactory,
			Supplier<ValueEditorNode<T>> valueEditorNodeSupplier) {
		// Defers creating both the editor node and the pane until the supplier runs on the JavaFX
		// thread.
		this(owner, title, () -> new InputDialogPane<>(true,
				valueEditorNodeSupplier.get(), componentFactory, false));
	}

	/**
	 * Create a new dialog with given {@code owner}, {@code title} and the
	 * supplied {@link InputDialogPane}
	 *
	 * @param owner Parent for this dialog
	 * @param title Title to be displayed
	 * @param inputDialogPaneSupplier Supplies a {@link InputDialogPane}, to query user input
	 */
	public SwingFxInputDialog(Component owner, LocalizedString title,
			final @Nonnull Supplier<InputDialogPane<T>> inputDialogPaneSupplier) {
		super(owner, title);
		this.inputDialogPaneSupplier = inputDialogPaneSupplier;

		setLayout(new BorderLayout());
		JFXPanel fxPanel = new JFXPanel();
		add(fxPanel);

		// build the scene on the JavaFx thread
		SwingUtilities.invokeLater(() -> Platform.runLater(() -> initFX(fxPanel)));
	}

	/**
	 * Called once, on the JavaFX thread, from initFX.
	 */
	protected InputDialogPane<T> createInputDialogPane() {
		return inputDialogPaneSupplier.get();
	}

	private void initFX(JFXPanel fxPanel) {
		// inputDialogPane stays null until this runs; getValue and getStatus handle that case.
		inputDialogPane = createInputDialogPane();
		// Listen for status change
		inputDialogPane.statusProperty().addListener((e, valueOld, valueNew) -> {
			// Any other status leaves the dialog open.
			if (valueNew == InputDialogPane.Status.OK
					|| valueNew == InputDialogPane.Status.CANCEL) {
				// delegate dispose call to Swing thread!
				SwingUtilities.invokeLater(() -> dispose());
			}
		});

		Scene scene = new Scene(inputDialogPane);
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
	/**
	 * @return The {@link InputDialogPane}
	 */
	protected InputDialogPane<T> getInputDialogPane() {
		return inputDialogPane;
	}

	/**
	 * @return The value queried from the contained {@link ValueEditorNode}
	 *         if it is valid, otherwise {@code null}
	 */
	public T getValue() {
		// Returns null before the pane exists or while its value is invalid, so a null result
		// cannot be told apart from a valid null value.
		if (inputDialogPane != null && inputDialogPane.isValueValid()) {
			return inputDialogPane.getValue();
		} else {
			return null;
		}
	}

	/**
	 * @return The status of this input dialog.
	 */
	public InputDialogPane.Status getStatus() {
		// Reports OTHER until the JavaFX thread has built the pane.
		if (inputDialogPane == null) {
			return InputDialogPane.Status.OTHER;
		}
		return inputDialogPane.getStatus();
	}
}

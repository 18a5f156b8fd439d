/*
 * Checks how an input pane follows its editor's validation: OK is refused while the editor is
 * empty and accepted once it holds text, and with a confirming pane, cancel after a change waits
 * for an alert whose answer sets the status.
 */
package de.fendedor.ivi.common.fx.view;

import static de.fendedor.ivi.common.swing.GuiTestSupport.FACTORY;
import static de.fendedor.ivi.common.swing.GuiTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.fendedor.ivi.common.swing.GuiTestSupport;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Die Eingabe-Pane nimmt OK erst an, wenn ihr Editor gültig ist (unter Xvfb).
 */
class InputDialogPaneTest {

	/** A required text field. */
	private static class RequiredText implements ValueEditorNode<String> {
		private final TextField field = new TextField();
		private final ValidationSupport validation = new ValidationSupport();

		/**
		 * The empty validator makes the editor invalid while the field holds no text.
		 */
		RequiredText() {
			validation.registerValidator(field, Validator.createEmptyValidator("Pflichtfeld"));
		}

		@Override
		public void setValue(String value) {
			field.setText(value);
		}

		@Override
		public String getValue() {
			return field.getText();
		}

		@Override
		public ObservableValue<String> valueProperty() {
			// The field's text property is the value property, so the pane sees each typed change.
			return field.textProperty();
		}

		@Override
		public ValidationSupport getValidationSupport() {
			return validation;
		}

		@Override
		public Node getNode() {
			return field;
		}
	}

	@BeforeAll
	static void startFx() {
		// Starts the toolkit once, before any stage is built.
		GuiTestSupport.startFx();
	}

	@Test
	void okIsRefusedWhileTheEditorIsInvalid() throws Exception {
		Stage stage = onFx(() -> new Stage());
		// The pane is placed in a shown stage before OK is simulated.
		InputDialogPane<String> pane = onFx(() -> {
			InputDialogPane<String> p = new InputDialogPane<>(false, new RequiredText(), FACTORY, false);
			stage.setScene(new Scene(p));
			stage.show();
			return p;
		});
		try {
			// ValidationSupport posts its results to the FX thread; each onFx runs after them
			onFx(() -> {
				pane.simulateOkButton();
				return null;
			});
			// With the field empty, OK is refused and the status stays OTHER.
			assertEquals(InputDialogPane.Status.OTHER, pane.getStatus());

			onFx(() -> {
				// Setting the value and pressing OK go in separate onFx calls, so "Wert" is
				// validated before the OK arrives.
				pane.setValue("Wert");
				return null;
			});
			onFx(() -> {
				pane.simulateOkButton();
				return null;
			});
			// Now OK is taken and the value is kept.
			assertEquals(InputDialogPane.Status.OK, pane.getStatus());
			assertEquals("Wert", pane.getValue());
		} finally {
			onFx(() -> {
				stage.hide();
				return null;
			});
		}
	}

	@Test
	void paneIsInvalidWhileItsEditorIs() throws Exception {
		// Built on the FX thread and never shown, with the editor still empty.
		InputDialogPane<String> pane = onFx(() -> new InputDialogPane<>(false, new RequiredText(), FACTORY, false));
		// SwingFxInputDialog.getValue() hands the value on only while this is true
		assertFalse(onFx(() -> pane.isValueValid()));
	}

	@Test
	void cancelAsksBeforeDiscardingUnappliedChanges() throws Exception {
		// Built with true as first argument; here a cancel after a change brings up a
		// confirmation.
		InputDialogPane<String> pane = onFx(() -> new InputDialogPane<>(true, new RequiredText(), FACTORY, false));
		// Answering CANCEL keeps the pane open with status OTHER; answering OK discards the change
		// and sets CANCEL.
		for (ButtonType answer : new ButtonType[] { ButtonType.CANCEL, ButtonType.OK }) {
			// Posted with runLater and not waited on, so this thread stays free to find and answer
			// the alert.
			Platform.runLater(() -> {
				pane.setValue("neu");
				pane.simulateCancelButton();
			});
			// Answer the confirmation alert once it shows
			GuiTestSupport.waitFor(() -> {
				try {
					// Looks for a showing window whose root is a DialogPane, fires the button for
					// the answer and returns true, or false while none shows, so waitFor keeps
					// polling.
					return onFx(() -> Window.getWindows().stream().filter(Window::isShowing)
							.map(w -> w.getScene().getRoot()).filter(DialogPane.class::isInstance).findFirst()
							.map(p -> {
								((Button) ((DialogPane) p).lookupButton(answer)).fire();
								return true;
							}).orElse(false));
				} catch (Exception e) {
					// The lambda must return a boolean, so the checked exception from onFx is
					// wrapped.
					throw new RuntimeException(e);
				}
			});
			InputDialogPane.Status expected = answer == ButtonType.OK ? InputDialogPane.Status.CANCEL
					: InputDialogPane.Status.OTHER;
			// The status is set once the alert has closed, so the test waits for it.
			GuiTestSupport.waitFor(() -> pane.getStatus() == expected);
		}
	}
}

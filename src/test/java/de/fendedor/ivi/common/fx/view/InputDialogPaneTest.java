package de.fendedor.ivi.common.fx.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.fendedor.ivi.common.fx.view.i18n.LocalizedButton;
import de.fendedor.ivi.common.fx.view.i18n.LocalizedLabel;
import de.fendedor.ivi.common.fx.view.i18n.LocalizedTextField;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Die Eingabe-Pane nimmt OK erst an, wenn ihr Editor gültig ist (unter Xvfb).
 */
class InputDialogPaneTest {

	private static final ComponentFactory FACTORY = new ComponentFactory() {
		@Override
		public Button createButton(LocalizedString text) {
			return new LocalizedButton(text);
		}

		@Override
		public Label createLabel(LocalizedString text, Node labelFor) {
			return new LocalizedLabel(text, null, labelFor);
		}

		@Override
		public TextField createTextField() {
			return new LocalizedTextField();
		}

		@Override
		public void applyStyleSheets(Scene scene) {
		}
	};

	/** A required text field. */
	private static class RequiredText implements ValueEditorNode<String> {
		private final TextField field = new TextField();
		private final ValidationSupport validation = new ValidationSupport();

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
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// started by another test
		}
		Platform.setImplicitExit(false);
	}

	@Test
	void okIsRefusedWhileTheEditorIsInvalid() throws Exception {
		Stage stage = onFx(Stage::new);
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
			assertEquals(InputDialogPane.Status.OTHER, pane.getStatus());

			onFx(() -> {
				pane.setValue("Wert");
				return null;
			});
			onFx(() -> {
				pane.simulateOkButton();
				return null;
			});
			assertEquals(InputDialogPane.Status.OK, pane.getStatus());
			assertEquals("Wert", pane.getValue());
		} finally {
			onFx(() -> {
				stage.hide();
				return null;
			});
		}
	}

	private static <T> T onFx(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		Platform.runLater(future);
		return future.get(10, TimeUnit.SECONDS);
	}
}

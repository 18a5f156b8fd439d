/*
 * Checks JavaFX editors on the FX thread through onFx: an input stage that hands on its value only
 * on OK, a number field that parses, filters, steps and formats, and a time picker that parses its
 * text when focus leaves. Stages shown here are hidden in finally blocks.
 */
package de.fendedor.ivi.common.fx.view;

import static de.fendedor.ivi.common.swing.GuiTestSupport.FACTORY;
import static de.fendedor.ivi.common.swing.GuiTestSupport.onFx;
import static de.fendedor.ivi.common.swing.GuiTestSupport.startFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;

import java.text.NumberFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Eingabefenster, Texteingabe, Zahlenfeld und Zeitfeld von JavaFX (unter Xvfb).
 */
class FxEditorsTest {

	@BeforeAll
	static void fx() {
		// Starts the toolkit once, before any control is built.
		startFx();
	}

	private static InputDialogPane<String> textPane(String input) {
		SimpleLocalizedString text = new SimpleLocalizedString("Name");
		// The same localized string is passed twice, and the given input becomes the starting
		// text.
		return new InputDialogPane<>(false, new TextInputPane(text, text, input, FACTORY), FACTORY, false);
	}

	@Test
	void inputStageHandsTheValueOnOkAndClosesOnEitherButton() throws Exception {
		List<String> accepted = new ArrayList<>();
		onFx(() -> {
			InputDialogPane<String> pane = textPane("Wert");
			// The starting input reads back as the value.
			assertEquals("Wert", pane.getValue());
			Stage stage = new InputDialogStage<>(pane, new SimpleLocalizedString("Titel"), 300, 200, accepted::add,
					FACTORY);
			stage.show();
			pane.setValue("neu");
			// OK passes "neu" to the consumer and closes the stage.
			pane.simulateOkButton();
			assertFalse(stage.isShowing());

			InputDialogPane<String> cancelled = textPane(null);
			// A null input reads back as an empty string.
			assertEquals("", cancelled.getValue());
			stage = new InputDialogStage<>(cancelled, new SimpleLocalizedString("Titel"), 300, 200, accepted::add,
					FACTORY);
			stage.show();
			// Cancel closes the stage without calling the consumer, so the list holds only "neu".
			cancelled.simulateCancelButton();
			assertFalse(stage.isShowing());
		});
		assertEquals(List.of("neu"), accepted);
	}

	@Test
	void numberFieldParsesTheTextAndFiltersInput() throws Exception {
		TextField text = new TextField();
		// Built on the FX thread with US format, so '.' is the decimal point; with these flags a
		// minus is refused and decimals pass.
		NumberField field = onFx(() -> new NumberField(text, NumberFormat.getInstance(Locale.US), false, true));
		onFx(() -> {
			text.setText("12.5");
			assertEquals(12.5, field.getValue().doubleValue());
			// A new text replaces the old one, empty text clears the value
			text.setText("2.5");
			assertEquals(2.5, field.getValue().doubleValue());
			text.setText("");
			assertNull(field.getValue());

			// Steps down stop at zero without negatives
			field.setValue(0.5);
			// 0.5 steps to 0.0 and reports true; the next step would go below zero, so it reports
			// false and the value stays.
			assertTrue(field.doDecrement());
			assertEquals(0.0, field.getValue().doubleValue());
			assertFalse(field.doDecrement());
		});
		// The text follows the value later on the FX thread
		assertEquals("0", onFx(() -> text.getText()));
		onFx(() -> {
			text.setText("1.5");
			// Letters, a second decimal point and a minus without negatives are refused
			assertEquals("7", field.filterText(3, 3, "a.7"));
			assertEquals("", field.filterText(0, 0, "-"));
		});
	}

	@Test
	void numberFieldRefusesMinusAndDecimalsWhereNotAllowed() throws Exception {
		TextField text = new TextField();
		NumberField field = onFx(() -> new NumberField(text, NumberFormat.getInstance(Locale.GERMANY), false, false));
		onFx(() -> {
			// Both flags are off here, so the minus is dropped, and with German format the comma
			// is dropped too, leaving "15" and the value 15.
			text.appendText("-5");
			assertEquals("5", text.getText());
			text.clear();
			text.appendText("1,5");
			assertEquals("15", text.getText());
			assertEquals(15, field.getValue().intValue());
		});
	}

	@Test
	void numberFieldKeepsTheValueItIsGivenAndTakesALeadingMinus() throws Exception {
		TextField text = new TextField();
		TextField other = new TextField();
		NumberField field = onFx(() -> new NumberField(text, NumberFormat.getInstance(Locale.US), true, true));
		Stage stage = onFx(() -> {
			Stage s = new Stage();
			s.setScene(new Scene(new VBox(text, other)));
			s.show();
			// The value is set after the stage shows; the text rounds it to "1.235".
			field.setValue(1.23456);
			return s;
		});
		try {
			// the text shows three decimals, the value keeps all five, also after passing through the field
			assertEquals("1.235", onFx(() -> text.getText()));
			onFx(() -> text.requestFocus());
			onFx(() -> other.requestFocus());
			// Focus moves in and then out, and leaving the field must not replace the value with
			// the rounded text.
			assertEquals(1.23456, onFx(() -> field.getValue()));

			onFx(() -> {
				text.clear();
				text.appendText("-");
				// A lone minus must be kept as a start, so the following 5 gives -5.
				text.appendText("5");
			});
			assertEquals(-5, onFx(() -> field.getValue()).intValue());
		} finally {
			onFx(stage::hide);
		}
	}

	@Test
	void timePickerShowsItsValueAndParsesOnLeavingTheField() throws Exception {
		TimePicker picker = onFx(() -> new TimePicker(LocalTime.of(10, 30)));
		// 10:30 shows as "10:30 AM".
		assertEquals("10:30 AM", onFx(() -> picker.getText()));
		TextField other = new TextField();
		Stage stage = onFx(() -> {
			Stage s = new Stage();
			s.setScene(new Scene(new VBox(picker, other)));
			s.show();
			picker.requestFocus();
			return s;
		});
		try {
			onFx(() -> {
				picker.setText("7:15 PM");
				// Moving focus to the other field parses the typed text, giving 19:15.
				other.requestFocus();
			});
			assertEquals(LocalTime.of(19, 15), onFx(() -> picker.getValue()));
			onFx(() -> {
				picker.requestFocus();
				picker.setText("später");
				other.requestFocus();
			});
			// Text that cannot be parsed reverts to that of the last valid time.
			assertEquals("7:15 PM", onFx(() -> picker.getText()));
		} finally {
			onFx(stage::hide);
		}
	}
}

/*
 * Checks that localized JavaFX controls update their texts, tooltips, prompts and picker formats
 * when the shared locale changes, that typed or detached texts stay, and that a label with a
 * linked button fires it on click. Each test starts in German and restores the earlier locale.
 */
package de.fendedor.ivi.common.fx.view.i18n;

import static de.fendedor.ivi.common.swing.GuiTestSupport.onFx;
import static de.fendedor.ivi.common.swing.GuiTestSupport.startFx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.fendedor.ivi.common.general.i18n.LocaleHolder;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.LocalizedStringNumber;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Lokalisierte JavaFX-Steuerelemente folgen dem Sprachwechsel (unter Xvfb).
 */
class FxLocalizedControlsTest {

	/**
	 * Formats as "1.234,5" in German and "1,234.5" in US English.
	 */
	static final LocalizedString NUMBER = new LocalizedStringNumber(1234.5);
	/**
	 * The holder is a shared singleton, so the previous locale is saved and put back after each
	 * test.
	 */
	private final LocaleHolder holder = LocaleHolder.getInstance();
	private Locale before;

	@BeforeAll
	static void fx() {
		startFx();
	}

	@BeforeEach
	void german() throws Exception {
		before = holder.getLocale();
		// The switch runs on the FX thread, where the controls update.
		onFx(() -> holder.setLocale(Locale.GERMANY));
	}

	@AfterEach
	void restore() throws Exception {
		onFx(() -> holder.setLocale(before));
	}

	@Test
	void textsTipsAndPromptsFollowTheLocale() throws Exception {
		onFx(() -> {
			LocalizedButton button = new LocalizedButton(NUMBER);
			button.setLocalizedToolTip(NUMBER);
			LocalizedCheckBox box = new LocalizedCheckBox(NUMBER);
			LocalizedLabel detached = new LocalizedLabel(NUMBER);
			// Setting null detaches the label, which keeps its German "1.234,5" after the switch.
			detached.setLocalizedText(null);
			LocalizedTextField field = new LocalizedTextField();
			field.setLocalizedPromptText(NUMBER);
			field.setText("getippt");
			LocalizedTableColumn<Object, Object> column = new LocalizedTableColumn<>(NUMBER);

			// One switch to US relabels every attached control at once.
			holder.setLocale(Locale.US);
			assertEquals("1,234.5", button.getText());
			assertEquals("1,234.5", button.getTooltip().getText());
			assertEquals("1,234.5", box.getText());
			assertEquals("1,234.5", field.getPromptText());
			assertEquals("1,234.5", column.getText());
			// Typed text stays, and a detached label keeps its text
			assertEquals("getippt", field.getText());
			assertEquals("1.234,5", detached.getText());
		});
	}

	@Test
	void pickersFormatInTheNewLocale() throws Exception {
		LocalDate date = LocalDate.of(2024, 12, 24);
		onFx(() -> {
			LocalizedDatePicker datePicker = new LocalizedDatePicker(date);
			LocalizedTimePicker timePicker = new LocalizedTimePicker(LocalTime.of(19, 15));
			// In German the date is "24.12.2024" and the time "19:15"; in US English the same
			// values give "12/24/2024" and "7:15 PM".
			assertEquals("24.12.2024", datePicker.getConverter().toString(date));
			assertEquals("19:15", timePicker.getText());

			holder.setLocale(Locale.US);
			assertEquals("12/24/2024", datePicker.getConverter().toString(datePicker.getValue()));
			assertEquals("7:15 PM", timePicker.getText());
		});
	}

	@Test
	void clickOnALabelFiresItsButton() throws Exception {
		List<String> fired = new ArrayList<>();
		onFx(() -> {
			Button button = new Button();
			button.setOnAction(e -> fired.add("geklickt"));
			// The third argument links the label to the button whose action records a click.
			LocalizedLabel label = new LocalizedLabel(NUMBER, null, button);
			// A synthetic primary-button click with a click count of 1 is fired at the label.
			Event.fireEvent(label, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false,
					false, false, false, true, false, false, true, false, false, null));
		});
		// The button's action ran exactly once.
		assertEquals(List.of("geklickt"), fired);
	}
}

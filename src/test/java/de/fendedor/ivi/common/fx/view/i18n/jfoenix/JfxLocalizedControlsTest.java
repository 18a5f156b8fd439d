/*
 * Checks that JFoenix-based localized controls re-render when the shared LocaleHolder switches
 * locale: button text and tooltip, checkbox text, text field prompt, and the date and time picker
 * formats. The controls are built under Locale.GERMANY and read after switching to Locale.US, so
 * each expected value can only come from re-formatting. All work runs on the FX thread through
 * onFx. The previous locale is restored in a finally block because the holder is a process-wide
 * singleton that other tests also read.
 */
package de.fendedor.ivi.common.fx.view.i18n.jfoenix;

import static de.fendedor.ivi.common.swing.GuiTestSupport.onFx;
import static de.fendedor.ivi.common.swing.GuiTestSupport.startFx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.fendedor.ivi.common.general.i18n.LocaleHolder;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.LocalizedStringNumber;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Lokalisierte JFoenix-Steuerelemente folgen dem Sprachwechsel (unter Xvfb).
 */
class JfxLocalizedControlsTest {

	/**
	 * A number rather than a fixed text, so German and US output differ (1.234,5 against 1,234.5)
	 * and a label that did not follow the switch is caught.
	 */
	private static final LocalizedString NUMBER = new LocalizedStringNumber(1234.5);

	@BeforeAll
	static void fx() {
		startFx();
	}

	@Test
	void textsTipsPromptsAndPickerFormatsFollowTheLocale() throws Exception {
		LocaleHolder holder = LocaleHolder.getInstance();
		Locale before = holder.getLocale();
		try {
			onFx(() -> {
				holder.setLocale(Locale.GERMANY);
				LocalizedJFXButton button = new LocalizedJFXButton(NUMBER);
				button.setLocalizedToolTip(NUMBER);
				LocalizedJFXCheckBox box = new LocalizedJFXCheckBox(NUMBER);
				LocalizedJFXTextField field = new LocalizedJFXTextField();
				field.setLocalizedPromptText(NUMBER);
				// JFoenix needs java.lang.reflect opened (the test JVM's argLine, see README)
				LocalizedJFXDatePicker date = new LocalizedJFXDatePicker(LocalDate.of(2024, 12, 31));
				LocalizedJFXTimePicker time = new LocalizedJFXTimePicker(LocalTime.of(13, 5));

				holder.setLocale(Locale.US);
				assertEquals("1,234.5", button.getText());
				assertEquals("1,234.5", button.getTooltip().getText());
				assertEquals("1,234.5", box.getText());
				assertEquals("1,234.5", field.getPromptText());
				assertEquals("12/31/2024", date.getConverter().toString(date.getValue()));
				assertEquals("1:05 PM", time.getConverter().toString(time.getValue()));
			});
		} finally {
			onFx(() -> holder.setLocale(before));
		}
	}
}

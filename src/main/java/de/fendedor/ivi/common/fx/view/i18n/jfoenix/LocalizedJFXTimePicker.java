package de.fendedor.ivi.common.fx.view.i18n.jfoenix;

import com.jfoenix.controls.JFXTimePicker;

import de.fendedor.ivi.common.fx.view.TimePickerNode;
import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocaleHolder;

import java.time.LocalTime;
import java.time.format.FormatStyle;
import java.util.Locale;

import javafx.scene.Node;
import javafx.util.converter.LocalTimeStringConverter;

/**
 * LocalizedJFXTimePicker bindet die Locale an die StringConverter.
 */
public class LocalizedJFXTimePicker extends JFXTimePicker implements TimePickerNode, LocaleChangedListener {

	/**
	 * Erzeugt einen leeren TimePicker. Registriert sich beim LocaleHolder und
	 * initialisiert den StringConverter.
	 */
	public LocalizedJFXTimePicker() {
		// A null time leaves the picker empty.
		this(null);
	}

	/**
	 * Setzt den Wert mit localTime. Registriert sich beim LocaleHolder und
	 * initialisiert den StringConverter.
	 *
	 * @param localTime
	 *            Mit dieser Uhrzeit wird der TimePicker initialisiert.
	 */
	public LocalizedJFXTimePicker(final LocalTime localTime) {
		super(localTime);
		// Registers with the shared LocaleHolder so that localeChanged runs whenever the
		// application locale changes.
		LocaleHolder.getInstance().registerListener(this);
		initStringConverter();
	}

	@Override
	public Node getNode() {
		return this;
	}

	/**
	 * Erstellt einen neuen StringConverter, für die Zeitangabe.
	 */
	private void initStringConverter() {
		// Always reads the locale from LocaleHolder, so the argument to localeChanged makes no
		// difference.
		setConverter(
				new LocalTimeStringConverter(FormatStyle.SHORT, LocaleHolder.getInstance().getLocale()));
	}

	@Override
	public void localeChanged(final Locale locale) {
		// Keeps the chosen time while the converter is replaced and sets it again afterwards.
		final LocalTime t = getValue();

		initStringConverter();

		setValue(t);
	}

}

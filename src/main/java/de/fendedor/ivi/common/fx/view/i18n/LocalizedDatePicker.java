/*
 * Date picker whose display format follows the locale held by LocaleHolder. It registers itself on
 * construction and, on each locale change, replaces its converter with a SHORT-style
 * ISO-chronology formatter for the new locale.
 */
package de.fendedor.ivi.common.fx.view.i18n;

import de.fendedor.ivi.common.fx.view.ValueEditorNode;
import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocaleHolder;

import java.time.LocalDate;
import java.time.chrono.IsoChronology;
import java.time.format.FormatStyle;
import java.util.Locale;

import javafx.scene.Node;
import javafx.scene.control.DatePicker;
import javafx.util.converter.LocalDateStringConverter;

public class LocalizedDatePicker extends DatePicker implements ValueEditorNode<LocalDate>, LocaleChangedListener {
	public LocalizedDatePicker() {
		this(null);
	}

	public LocalizedDatePicker(LocalDate localDate) {
		super(localDate);
		LocaleHolder.getInstance().registerListener(this);
		
		initStringConverter();
	}

	@Override
	public Node getNode() {
		return this;
	}
	
	private void initStringConverter() {
		setConverter(new LocalDateStringConverter(FormatStyle.SHORT, LocaleHolder.getInstance().getLocale(), IsoChronology.INSTANCE));
	}

	@Override
	public void localeChanged(Locale locale) {
		// Read the date before swapping the converter and set it back afterwards, so the picker
		// holds the same date across the switch.
		LocalDate t = getValue();
		initStringConverter();
		setValue(t);
	}
}

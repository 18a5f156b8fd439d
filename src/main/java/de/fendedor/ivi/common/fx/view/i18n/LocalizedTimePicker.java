/*
 * Text field that edits a LocalTime held in its own value property, formatted in the SHORT style
 * of the LocaleHolder locale. Setting the value rewrites the text through the converter. Losing
 * focus parses the typed text back into the value, and restores the previous text when parsing
 * fails. A locale change replaces the converter and re-renders the current value.
 */
package de.fendedor.ivi.common.fx.view.i18n;

import de.fendedor.ivi.common.fx.view.TimePickerNode;
import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocaleHolder;

import java.time.DateTimeException;
import java.time.LocalTime;
import java.time.format.FormatStyle;
import java.util.Locale;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;
import javafx.util.converter.LocalTimeStringConverter;

import javax.annotation.Nonnull;

public class LocalizedTimePicker extends TextField implements TimePickerNode, LocaleChangedListener {
	@Nonnull
	private final ObjectProperty<LocalTime> valueProperty = new SimpleObjectProperty<>();
	
	public LocalizedTimePicker() {
		initialize();
	}
	
	public LocalizedTimePicker(LocalTime localTime) {
		initialize();
		
		// set after initialize so the value listener shows it in the text
		setValue(localTime);
	}
	
	private void initialize() {
		LocaleHolder.getInstance().registerListener(this);
		initStringConverter();
		
		setEditable(true);
		
		focusedProperty().addListener((e, valueOld, valueNew) -> { if (! valueNew) { validateText(); } });
		
		valueProperty.addListener((e, valueOld, valueNew) -> setText(getConverter().toString(valueNew)));
	}

	@Override
	public Node getNode() {
		return this;
	}
	
	private void validateText() {
		String t = getText();
		if (t == null) {
			return;
		}
		// Blank or whitespace-only text is ignored, so clearing the field keeps the old value
		// instead of setting null; for example "  " trims to empty and returns.
		t = t.trim();
		if (t.isEmpty()) {
			return;
		}
		
		try {
			setValue(getConverter().fromString(t));
		}
		catch (DateTimeException e) {
			setText(getConverter().toString(valueProperty.get()));
		}
	}
	
	public final ObjectProperty<StringConverter<LocalTime>> converterProperty() {
		return converter;
	}
	/**
	 * Field initializers run before the constructor body, so this property exists when
	 * initialize() installs the locale converter.
	 */
	private ObjectProperty<StringConverter<LocalTime>> converter = new SimpleObjectProperty<StringConverter<LocalTime>>(this, "converter", null);
	public final void setConverter(StringConverter<LocalTime> value) {
		converterProperty().set(value);
	}
	public final StringConverter<LocalTime> getConverter() {
		StringConverter<LocalTime> c = converterProperty().get();
		if (c != null) {
			return c;
		}
		// Falls back to an English SHORT converter when the converter property has been set to
		// null.
		return defaultConverter;
	}
	private StringConverter<LocalTime> defaultConverter = new LocalTimeStringConverter(FormatStyle.SHORT, Locale.ENGLISH);

	@Override
	public void setValue(LocalTime t) {
		valueProperty.set(t);
	}
	@Override
	public LocalTime getValue() {
		return valueProperty.get();
	}
	@Override
	public ObjectProperty<LocalTime> valueProperty() {
		return valueProperty;
	}
	
	private void initStringConverter() {
		setConverter(new LocalTimeStringConverter(FormatStyle.SHORT, LocaleHolder.getInstance().getLocale()));
	}

	@Override
	public void localeChanged(Locale locale) {
		// The text is set directly because the value itself does not change, and the value
		// listener fires only on a change.
		LocalTime t = getValue();
		initStringConverter();
		setText(getConverter().toString(t));
	}
}

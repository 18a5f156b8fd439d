/*
 * A TextField that edits a LocalTime. Each value change rewrites the text through the converter.
 * Typed text is parsed back only when focus is lost, so until then the value lags behind the
 * typing. Blank text keeps the old value, and text the converter cannot parse is replaced by the
 * current value's text. A converter set through converterProperty overrides the default short
 * English one.
 */
package de.fendedor.ivi.common.fx.view;

import java.time.DateTimeException;
import java.time.LocalTime;
import java.time.format.FormatStyle;
import java.util.Locale;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;
import javafx.util.converter.LocalTimeStringConverter;

import javax.annotation.Nonnull;

public class TimePicker extends TextField implements ValueEditor<LocalTime> {

    @Nonnull
    private final ObjectProperty<LocalTime> valueProperty = new SimpleObjectProperty<>();

    public TimePicker() {
        initialize();
    }

    public TimePicker(final LocalTime localTime) {
        initialize();

        setValue(localTime);
    }

    private void initialize() {
        setEditable(true);
        
        focusedProperty().addListener((e, valueOld, valueNew) -> {
            if (!valueNew) {
                validateText();
            }
        });

        valueProperty.addListener((e, valueOld, valueNew) -> {
            setText(getConverter().toString(valueNew));
        });

    }

    private void validateText() {
        String text = getText();
        if (text == null) {
            // invalid
            return;
        } else {
            text = text.trim();
            // Blank text leaves the value unchanged, even a non-null one.
            if (text.isEmpty()) {
                return;
            }
        }

        try {

            setValue(getConverter().fromString(text));
        } catch (DateTimeException e) {
            // Needed because the value has not changed, so the value listener would not restore
            // the text on its own.
            setText(getConverter().toString(valueProperty.get()));
        }
    }

    /**
     * The converter used by the time picker to show a representation of the LocalTime
     * object in the text field (or what the user types into the text field) and to
     * convert that text into a LocalTime object.
     */
    public final ObjectProperty<StringConverter<LocalTime>> converterProperty() {
        return converter;
    }

    /**
     * Changing the converter does not reformat the text that is already shown.
     */
    private ObjectProperty<StringConverter<LocalTime>> converter = new SimpleObjectProperty<StringConverter<LocalTime>>(this, "converter", null);

    public final void setConverter(StringConverter<LocalTime> value) {
        converterProperty().set(value);
    }

    public final StringConverter<LocalTime> getConverter() {
        StringConverter<LocalTime> localConverter = converterProperty().get();
        if (localConverter != null) {
            return localConverter;
        }
        return defaultConverter;
    }

    /**
     * FormatStyle.SHORT shows hours and minutes only, so after a focus loss a time such as
     * 10:15:30 is parsed back from its text as 10:15.
     */
    private StringConverter<LocalTime> defaultConverter = new LocalTimeStringConverter(FormatStyle.SHORT, Locale.ENGLISH
    );

    @Override
    public void setValue(LocalTime value) {
        valueProperty.set(value);
    }

    @Override
    public LocalTime getValue() {
        return valueProperty.get();
    }

    @Override
    public ObjectProperty<LocalTime> valueProperty() {

        return this.valueProperty;
    }

}

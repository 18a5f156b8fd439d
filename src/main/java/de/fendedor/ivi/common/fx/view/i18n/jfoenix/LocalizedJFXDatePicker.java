/*
 * Keeps the date picker's text format in step with the application locale. On construction it
 * registers with the shared locale holder and installs a short-style, ISO-chronology converter for
 * the current locale. On each locale change it rebuilds that converter and keeps the selected
 * date.
 */
package de.fendedor.ivi.common.fx.view.i18n.jfoenix;

import com.jfoenix.controls.JFXDatePicker;

import de.fendedor.ivi.common.fx.view.ValueEditorNode;
import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocaleHolder;

import java.time.LocalDate;
import java.time.chrono.IsoChronology;
import java.time.format.FormatStyle;
import java.util.Locale;

import javafx.scene.Node;
import javafx.util.converter.LocalDateStringConverter;

public class LocalizedJFXDatePicker extends JFXDatePicker implements ValueEditorNode<LocalDate>, LocaleChangedListener {

    public LocalizedJFXDatePicker() {
        this(null);
    }

    public LocalizedJFXDatePicker(LocalDate localDate) {
        super(localDate);
        LocaleHolder.getInstance().registerListener(this);
        initStringConverter();
    }

    @Override
    public Node getNode() {
        return this;
    }

    private void initStringConverter() {
        setConverter(new LocalDateStringConverter(FormatStyle.SHORT, LocaleHolder.getInstance().getLocale(),
                IsoChronology.INSTANCE));
    }

    @Override
    public void localeChanged(final Locale locale) {
        // The date is saved before the converter is replaced and set again afterwards, so the same
        // date is put back once the new locale's converter is in place.
        final LocalDate t = getValue();

        initStringConverter();

        setValue(t);
    }

}

/*
 * Turns a TextField into an editor for a Number that is kept in its own value property, and keeps
 * the text and the value in step in both directions. Every edit first passes filterText, which
 * drops characters that are not allowed and rejects results that are out of range. The text
 * listener then parses the text into the value, while changes of value or focus write formatted
 * text back later on the FX thread. The Up and Down keys step the value by increment within the
 * bounds. The characters filterText accepts come from the current NumberFormat, which
 * setNumberFormat and locale changes replace.
 */
package de.fendedor.ivi.common.fx.view;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocaleHolder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Objects;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NumberField implements ValueEditorControl<Number>, LocaleChangedListener {

    @Nonnull
    private final TextField textField;

    @Nonnull
    private final ObjectProperty<Number> valueProperty = new SimpleObjectProperty<>();

    private final boolean allowNegativeNumbers;

    private final boolean allowFloatNumbers;

    @Nonnull
    private NumberFormat numberFormat;

    /**
     * Accepted anywhere in the text and any number of times by filterText; 0 when the format is
     * not a DecimalFormat.
     */
    private char charGroupingSeparator;

    /**
     * The decimal separator, which is allowed at most once; 0 for integer fields or for formats
     * that are not a DecimalFormat.
     */
    private char charDecimalSeparator;
    private String charDecimalSeparatorStr;

    /**
     * Each character of the format's exponent separator counts on its own as an exponent marker in
     * filterText; empty for integer fields.
     */
    private String strExponentSeparators;

    /**
     * The same characters as one-character strings, so indexOf can check whether the text already
     * holds any of them.
     */
    private String[] strExponentSeparatorsArray;

    /**
     * A minus may only start the text or directly follow an exponent character.
     */
    private char charNegativPrefix;

    private String charNegativPrefixStr;

    /**
     * Step size for the Up and Down keys; null turns stepping off.
     */
    private Number increment = 1;
    /**
     * Bounds used both for stepping and for edits; null means there is no bound on that side.
     */
    private Number maxValue;
    private Number minValue;

    /**
     * Limit on the total length of the text; -1 means no limit.
     */
    private int maxSigns = -1;
    /**
     * Limit on the number of digit characters in the text; -1 means no limit.
     */
    private int maxDigits = -1;

    /**
     * Follows the format from LocaleHolder and registers for locale changes. The other constructor
     * keeps the given format until setNumberFormat is called.
     */
    public NumberField(@Nonnull TextField textField, boolean allowNegativeNumbers, boolean allowFloatNumbers) {
        this(textField, LocaleHolder.getInstance().getNumberFormat(), allowNegativeNumbers, allowFloatNumbers);
        LocaleHolder.getInstance().registerListener(this);

    }

    public NumberField(@Nonnull TextField textField, @Nonnull NumberFormat numberFormat, boolean allowNegativeNumbers, boolean allowFloatNumbers) {
        this.allowNegativeNumbers = allowNegativeNumbers;
        this.allowFloatNumbers = allowFloatNumbers;
        this.textField = textField;
        this.numberFormat = numberFormat;

        this.textField.setAlignment(Pos.CENTER_RIGHT);

        // Setup initial data of the number format
        setNumberFormat(numberFormat);

        // setNumberFormat runs first, so the separators that filterText relies on are in place
        // before the formatter installed here filters any edit.
        initListeners();

    }

    @Override
    public TextField getNode() {
        return textField;
    }

    /**
     * Derives the characters that filterText accepts from the format's symbols. The text already
     * shown is not reformatted here.
     */
    public void setNumberFormat(@Nonnull NumberFormat newNumberFormat) {
        this.numberFormat = newNumberFormat;
        if (numberFormat instanceof DecimalFormat) {
            DecimalFormat df = (DecimalFormat) numberFormat;

            DecimalFormatSymbols sym = df.getDecimalFormatSymbols();

            this.charGroupingSeparator = sym.getGroupingSeparator();
            if (allowFloatNumbers) {
                this.charDecimalSeparator = sym.getDecimalSeparator();
                this.strExponentSeparators = sym.getExponentSeparator();
            } else {
                // Integer fields keep 0 and an empty exponent string, so no decimal separator or
                // exponent character can match.
                this.charDecimalSeparator = 0;
                this.strExponentSeparators = "";
            }

            this.charNegativPrefix = sym.getMinusSign();
            charNegativPrefixStr = String.valueOf(charNegativPrefix);

        } else {
            this.charGroupingSeparator = 0;
            this.charDecimalSeparator = 0;
            this.strExponentSeparators = "";
            this.charNegativPrefix = 0;
        }

        charDecimalSeparatorStr = String.valueOf(charDecimalSeparator);

        strExponentSeparatorsArray = new String[strExponentSeparators.length()];
        for (int i = 0; i < strExponentSeparators.length(); i++) {
            strExponentSeparatorsArray[i] = String.valueOf(strExponentSeparators.charAt(i));
        }
    }

    /**
     * True while the text listener writes a parsed value, so the value listener does not overwrite
     * the text being typed. For example, with '.' as decimal separator, typing "1." parses to 1;
     * without the flag the text would be reset to "1" and the separator lost.
     */
    boolean lookTextUpdate = false;

    private void initListeners() {
        
        
        // Losing focus first commits any parsable text. Both gaining and losing focus then rewrite
        // the text from the value, so "1234" becomes "1,234" with a format that groups thousands
        // by ','.
        textField.focusedProperty().addListener((e, valueOld, valueNew) -> {
            if(!valueNew) {
                validateText();
            }
            updateTextFromValue();
        });

        valueProperty.addListener((e, valueOld, valueNew) -> {
            if (lookTextUpdate) {
                return;
            }
            if (Objects.equals(valueOld, valueNew)) {
                return;
            }

            updateTextFromValue();
        });

        // Every change, typed or set, passes filterText first.
        textField.setTextFormatter(new TextFormatter<>(c -> {
            c.setText(filterText(c.getRangeStart(), c.getRangeEnd(), c.getText()));
            return c;
        }));

        // Blank text sets the value to null, while unparsable text keeps the current value.
        textField.textProperty().addListener((e, valueOld, valueNew) -> {
            // Text that shows the current value, as updateTextFromValue writes it, keeps that value.
            if (Objects.equals(valueOld, valueNew) || showsValue(valueNew)) {
                return;
            }
            

            try {
                lookTextUpdate = true;
                setValue(valueNew != null && !valueNew.isEmpty() ? numberFormat.parse(valueNew) : null);
               

            } catch (ParseException e1) {
                // Unparsable text keeps the current value
                return;
            }finally {
                lookTextUpdate = false;
            }
            
        });

        // Up and Down step the value; this handler does not consume the key events.
        textField.addEventHandler(KeyEvent.KEY_PRESSED, e -> {
            if (e.getCode() == KeyCode.UP) {

                doIncrement();

            }
            if (e.getCode() == KeyCode.DOWN) {

                doDecrement();

            }

        });

    }

    /**
     * Blank text and the current value's text leave everything as it is. Unparsable text is
     * replaced by the current value's text.
     */
    private void validateText() {
        String text = textField.getText();
        if (text == null) {
            // invalid
            return;
        } else {
            text = text.trim();
            if (text.isEmpty() || showsValue(text)) {
                return;
            }
        }

        try {
            setValue(numberFormat.parse(text));
        } catch (ParseException e) {
            updateTextFromValue();
        }

    }

    /**
     * Parsing the text of the current value back would round it to the digits the format shows.
     */
    private boolean showsValue(String text) {
        Number number = valueProperty.get();
        // A null value never matches, so in that case the text is always parsed.
        return number != null && numberFormat.format(number).equals(text);
    }

    /**
     * The text is formatted from the value at call time but written later on the FX thread. It
     * still passes through filterText, so limits such as maxSigns apply to it too. When the text
     * listener then sees it, showsValue matches and the value is kept.
     */
    private void updateTextFromValue() {
        Number number = valueProperty.get();

        String text = number == null ? "" : numberFormat.format(number);

        Platform.runLater(() -> {
            textField.setText(text);
        });
    }

    @Override
    public void setValue(Number value) {
        // Equality uses Objects.equals, so Long 5 and Double 5.0 differ, and setting one over the
        // other still notifies listeners.
        if (Objects.equals(value, valueProperty.get())) {
            return;
        }
        valueProperty.set(value);
    }

    /**
     * @return wert
     */
    @Override
    @Nullable
    public Number getValue() {

        return this.valueProperty.get();
    }

    @Override
    public ObjectProperty<Number> valueProperty() {
        return this.valueProperty;
    }

    /**
     * Das der aktuell im Feld stehende Wert um "increment" erhöht.
     * 
     * @return <code>true</code> wenn erfolgreich
     */
    public boolean doIncrement() {
        return doIncrement(true);
    }

    /**
     * Das der aktuell im Feld stehende Wert um "increment" erniedrigt.
     * 
     * @return <code>true</code> wenn erfolgreich
     */
    public boolean doDecrement() {
        return doIncrement(false);
    }

    /**
     * Float fields step in doubles and integer fields in longs. The result is clamped to maxValue,
     * then to minValue, then to 0 when negatives are not allowed. Returns false when nothing
     * changes; for example, current 10, increment 1 and maxValue 10 give next 10.
     */
    private boolean doIncrement(boolean inc) {
        if (this.increment == null) {
            return false;
        }
        Number n = getValue();
        if (n == null) {
            return false;
        }
        if (allowFloatNumbers) {
            double incV = inc ? this.increment.doubleValue() : -this.increment.doubleValue();

            double current = n.doubleValue();
            double next = current + incV;

            if (this.maxValue != null && next > this.maxValue.doubleValue()) {
                next = this.maxValue.doubleValue();
            }
            if (this.minValue != null && next < this.minValue.doubleValue()) {
                next = this.minValue.doubleValue();
            }
            if (allowNegativeNumbers == false && next < 0) {
                next = 0;
            }
            if (current == next) {
                return false;
            }

            // The value becomes a Double here even if it was a Long before.
            setValue(next);
        } else {

            long incV = inc ? this.increment.longValue() : -this.increment.longValue();

            long current = n.longValue();
            long next = current + incV;

            // Long.MAX_VALUE plus 1 wraps to Long.MIN_VALUE, which is below current, so a step
            // that wraps is refused.
            if ((incV > 0 && current > next) || (incV < 0 && current < next)) {
                // Overflow
                return false;
            }

            if (this.maxValue != null && next > this.maxValue.longValue()) {
                next = this.maxValue.longValue();
            }
            if (this.minValue != null && next < this.minValue.longValue()) {
                next = this.minValue.longValue();
            }
            if (allowNegativeNumbers == false && next < 0) {
                next = 0;
            }

            if (current == next) {
                return false;
            }

            setValue(next);
        }

        return true;
    }

    /**
     * Returns the part of newText that may replace the text from start to end, or "" if the
     * resulting text is unparsable or out of range.
     */
    public String filterText(int start, int end, String newText) {

        // text starts as the field's text with the replaced range removed. Each accepted character
        // is inserted into it, so later checks already see the characters accepted before them.
        StringBuilder text = new StringBuilder(textField.getText()).delete(start, end);

        StringBuilder inserted = new StringBuilder(newText);

        // Rejected characters are removed from inserted and idx steps back, so start + idx stays
        // the position where the next kept character lands. For example, with '.' as decimal
        // separator, pasting ".7" at the end of "1.5" drops the '.' and keeps '7'.
        for (int idx = 0; idx < inserted.length(); idx++) {
            char ch = inserted.charAt(idx);
            boolean ok = false;
            if (ch == '\u221e') {
                ok = true;
            } else if (Character.isDigit(ch)) {
                ok = true;
            } else if (ch == charGroupingSeparator) {
                ok = true;
            } else if (ch == charNegativPrefix) {
                int pos = start + idx;

                // A leading minus is allowed once, and only if negatives are allowed. Anywhere
                // else it is allowed only directly after an exponent character, as in 1E-5.
                if (pos == 0 && allowNegativeNumbers && text.indexOf(charNegativPrefixStr) < 0) {
                    ok = true;
                } else if (allowFloatNumbers && pos > 0 && strExponentSeparators.indexOf(text.charAt(pos - 1)) >= 0) {
                    ok = true;
                }
            } else if (ch == charDecimalSeparator && allowFloatNumbers) {
                if (text.indexOf(charDecimalSeparatorStr) < 0) {
                    ok = true;
                }
            } else if (strExponentSeparators.indexOf(ch) >= 0 && allowFloatNumbers) {
                boolean none = true;
                for (int i = 0; i < strExponentSeparatorsArray.length; i++) {
                    if (text.indexOf(strExponentSeparatorsArray[i]) >= 0) {
                        none = false;
                        break;
                    }
                }
                if (none) {
                    ok = true;
                }
            }

            if (!ok) {
                inserted = inserted.deleteCharAt(idx);
                idx--;
            } else {
                text.insert(idx + start, ch);
            }
        }

        // Cuts the overflow off the end of the insertion. For example, maxSigns 5, a resulting
        // length of 7 and inserted "123" leave "1".
        if (this.maxSigns >= 0 && text.length() > this.maxSigns) {

            inserted.setLength(Math.max(0, inserted.length() - (text.length() - this.maxSigns)));
        }

        if (this.maxDigits >= 0) {
            int countDigit = 0;

            for (int idx = 0; idx < text.length(); idx++) {
                char ch = text.charAt(idx);
                if (Character.isDigit(ch)) {
                    countDigit++;
                }
            }

            // Drops inserted characters from the end until the digit count fits. For example,
            // existing "45", inserted "123" and maxDigits 3 give a count of 5; removing '3' and
            // '2' brings it to 3, so "1" is kept. If the existing text alone is over the limit,
            // nothing is inserted.
            if (countDigit > this.maxDigits) {
                int idx;
                for (idx = inserted.length() - 1; idx >= 0 && countDigit > this.maxDigits; idx--) {
                    char ch = inserted.charAt(idx);
                    if (Character.isDigit(ch)) {
                        countDigit--;
                    }
                }

                idx++;
                inserted.setLength(idx);
            }

        }

        // NumberFormat.parse(String) throws only when no number can be read from the start of the
        // text, so a trailing separator still passes. The bounds are compared as doubles, and an
        // edit that breaks them inserts nothing. Deletions pass either way, because inserted is
        // then empty.
        try {
            Number newValue = numberFormat.parse(text.toString());

            if (this.maxValue != null && newValue.doubleValue() > this.maxValue.doubleValue()) {
                return "";
            }

            if (this.minValue != null && newValue.doubleValue() < this.minValue.doubleValue()) {
                return "";
            }

        } catch (ParseException e) {
            // A lone minus sign starts a negative number.
            return text.toString().equals(charNegativPrefixStr) ? inserted.toString() : "";
        }

        return inserted.toString();
    }

    @Override
    public void localeChanged(Locale locale) {
        // The locale argument is not used; the format always comes from LocaleHolder.
        setNumberFormat(LocaleHolder.getInstance().getNumberFormat());

    }

}

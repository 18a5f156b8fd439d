package de.fendedor.ivi.common.tools;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.LocalizedStringDate;
import de.fendedor.ivi.common.general.i18n.LocalizedStringNumber;
import de.fendedor.ivi.common.general.i18n.LocalizedStringParameterised;

import java.util.Date;

import javax.annotation.Nullable;

import lang.common.MessagesCommons;

/**
 * Simple validator for different field types
 */
public class SimpleValueValidator {

    private static final MessagesCommons messages = MessagesCommons.getInstance();

    /**
     * Überprüft, ob ein Text innerhalb gegebener Grenzen liegt<br>
     * <br>
     * null wird wie ein Leerstring behandelt. Bei einer Grenze &lt; 0 wird diese nicht geprüft
     * 
     * @param text
     *            Text
     * @param minLength
     *            Minimum Text Länge oder -1 für kein limit
     * @param maxLength
     *            Maximum Text Länge oder -1 für kein limit
     * @param ignoreSurroundingWhitespaces
     *            Schneidet die überflüssigen Leerzeichen am Anfang und Ende ab
     * @return null wenn valide oder LocalizedString mit fehlertext
     * 
     * @see LocalizedStringParameterised
     */
    @Nullable
    public static LocalizedString checkTextLength(@Nullable String text, int minLength, int maxLength, boolean ignoreSurroundingWhitespaces) {

        // null counts as an empty string, so a positive minLength rejects it.
        if (text == null) {
            text = "";
        }

        // Trimming happens before both checks, so whitespace-only text has length 0.
        if (ignoreSurroundingWhitespaces) {
            text = text.trim();
        }

        if (text == null) {
            text = "";
        }

        // A negative limit disables that side. The minimum is checked first, so only one message
        // is returned.
        if (minLength >= 0 && text.length() < minLength) { return new LocalizedStringParameterised(
                messages.getLocalizedString("validate.textfield.length.minChars"), new LocalizedStringNumber(minLength)); }
        if (maxLength >= 0 && text.length() > maxLength) { return new LocalizedStringParameterised(
                messages.getLocalizedString("validate.textfield.length.maxChars"), new LocalizedStringNumber(maxLength)); }
        return null;
    }

    /**
     * Überprüft, ob ein Datum innerhalb gegebener Grenzen liegt
     * 
     * @param date
     *            Datum
     * @param minDate
     *            Mindestdatum (null für beliebig)
     * @param maxDate
     *            Maximumdatum (null für beliebig)
     * @return null wenn valide oder LocalizedString mit Fehlertext
     * @see LocalizedStringParameterised
     */
    @Nullable
    public static LocalizedString checkDateSpan(@Nullable Date date, @Nullable Date minDate, @Nullable Date maxDate) {

        // A null date is always invalid, even when no limits are given.
        if (date == null) { return messages.getLocalizedString("validate.datefield.invalidDate"); }

        // The dates are compared in milliseconds and both bounds are inclusive, so a date equal to
        // maxDate passes.
        if (minDate != null && (date.getTime() < minDate.getTime())) { return new LocalizedStringParameterised(
                messages.getLocalizedString("validate.datefield.minDateX"),
                new LocalizedStringDate(minDate, LocalizedStringDate.LocalizedStringDateFormat.TYPE_DATE_TIME)); }
        if (maxDate != null && (date.getTime() > maxDate.getTime())) { return new LocalizedStringParameterised(
                messages.getLocalizedString("validate.datefield.maxDateX"),
                new LocalizedStringDate(maxDate, LocalizedStringDate.LocalizedStringDateFormat.TYPE_DATE_TIME)); }

        return null;
    }

    /**
     * Überprüft, ob die Anzahl an selektierten Einträgen innerhalb der gegebenen Grenzen liegt
     * 
     * @param selectionCount
     *            Anzahl selektierter Einträge
     * @param minSelectionCount
     *            Minimum Anzahl oder -1 für kein limit
     * @param maxSelectionCount
     *            Maximum Anzahl oder -1 für kein limit
     * @return null wenn valide oder LocalizedString mit fehlertext
     * 
     * @see LocalizedStringParameterised
     */
    @Nullable
    public static LocalizedString checkSelectionCount(int selectionCount, int minSelectionCount, int maxSelectionCount) {
        // Equal limits mean an exact count: min = max = 2 with 3 selected returns the XSelections
        // message with 2. If both are equal and negative, there is no check.
        if (minSelectionCount == maxSelectionCount) {
            if (minSelectionCount < 0) { return null; }
            if (selectionCount != minSelectionCount) {
                // Exactly one selection has its own message without a number.
                if (minSelectionCount == 1) { return messages.getLocalizedString("validate.selection.oneSelection"); }
                return new LocalizedStringParameterised(messages.getLocalizedString("validate.selection.XSelections"), new LocalizedStringNumber(minSelectionCount));
            }
        } else {
            // Different limits are checked separately, and a negative one means no limit.
            if (minSelectionCount >= 0 && selectionCount < minSelectionCount) { return new LocalizedStringParameterised(
                    messages.getLocalizedString("validate.selection.minXSelections"), new LocalizedStringNumber(minSelectionCount)); }
            if (maxSelectionCount >= 0 && selectionCount > maxSelectionCount) { return new LocalizedStringParameterised(
                    messages.getLocalizedString("validate.selection.maxXSelections"), new LocalizedStringNumber(maxSelectionCount)); }
        }
        return null;
    }

    /**
     * Überprüft, ob eine time innerhalb gegebener Grenzen liegt
     * 
     * @param time
     *            time (< 0 für invalide)
     * @param minTime
     *            minimum time (< 0 für kein Limit)
     * @param maxTime
     *            maximum time (< 0 für kein Limit )
     * @return null wenn valide oder ein LocalizedString mit fehlertext
     * 
     * @see LocalizedStringParameterised
     * @see LocalizedStringNumber#getFormatedTimeSpan(int)
     */
    public static LocalizedString checkTimeSpan(int time, int minTime, int maxTime) {

        // A negative time is invalid regardless of the limits; zero is valid.
        if (time < 0) { return messages.getLocalizedString("validate.time.valid"); }

        // The bounds are inclusive, and the limit is shown as a formatted time span, not as a
        // plain number.
        if (minTime >= 0 && time < minTime) { return new LocalizedStringParameterised(
                messages.getLocalizedString("validate.time.greaterEqual"), LocalizedStringNumber.getFormatedTimeSpan(minTime)); }
        if (maxTime >= 0 && time > maxTime) {
            return new LocalizedStringParameterised(messages.getLocalizedString("validate.time.lessEqual"), LocalizedStringNumber.getFormatedTimeSpan(maxTime));
        }
        return null;
    }

    /**
     * Überprüft, ob eine Zahl größer, gleich 0 ist
     * 
     * @param number
     *            Zahl (null für invalide)
     * @param isInteger
     *            soll Integer geprüft werden
     * @return null wenn valide oder LocalizedString mit fehlertext
     * 
     * @see LocalizedStringNumber
     */
    @Nullable
    public static LocalizedString checkNumberPositive(@Nullable Number number, boolean isInteger) {

        // null is invalid. Zero is accepted; only values below 0 fail.
        if (number == null) { return messages.getLocalizedString("validate.number.valid"); }
        if (number.doubleValue() < 0) {
            if (isInteger) { return messages.getLocalizedString("validate.int.belowZero"); }
            return messages.getLocalizedString("validate.number.belowZero");
        }

        return null;
    }

    /**
     * Überprüft, ob eine Zahl innerhalb gegebener Grenzen liegt
     * 
     * @param number
     *            Zahl
     * @param minNumber
     *            Minimum (null für kein Limit)
     * @param maxNumber
     *            Maximum (null für kein Limit)
     * @return null wenn valide oder LocalizedString mit fehlertext
     * 
     * @see LocalizedStringParameterised
     * @see LocalizedStringNumber
     */
    public static LocalizedString checkNumberSpan(Number number, Number minNumber, Number maxNumber) {
        // Both bounds are inclusive here.
        return checkNumberSpan(number, minNumber, true, maxNumber, true);
    }

    /**
     * Überprüft, ob eine Zahl innerhalb gegebener Grenze liegt
     * 
     * @param number
     *            Zahl
     * @param minNumber
     *            Minimum (null für kein limit)
     * @param minNumberInclusive
     *            Soll minimum inclusiv interpretiert werden,<br>
     *            d.h. number >= oder number >
     * @param maxNumber
     *            Maximum (null für kein limit)
     * @param maxNumberInclusive
     *            Soll maximum inclusiv interpretiert werden,<br>
     *            d.h. number <= oder number <
     * @return null wenn valide oder LocalizedString mit fehltertext
     * 
     * @see LocalizedStringParameterised
     * @see LocalizedStringNumber
     */
    public static LocalizedString checkNumberSpan(Number number, Number minNumber, boolean minNumberInclusive, Number maxNumber, boolean maxNumberInclusive) {

        // All comparisons use doubleValue, so mixed Number types can be compared; long values
        // beyond 2^53 are rounded first.
        if (number == null) { return messages.getLocalizedString("validate.number.valid"); }

        // The lower bound is checked first; when both bounds fail, only its message is returned.
        if (minNumber != null) {
            if (minNumberInclusive) {
                if (number.doubleValue() < minNumber.doubleValue()) { return new LocalizedStringParameterised(
                        messages.getLocalizedString("validate.number.greaterEqual"), new LocalizedStringNumber(minNumber)); }
            } else {
                // This is an exclusive lower bound: with minNumber 0 the value 0 fails and 0.1
                // passes.
                if (number.doubleValue() <= minNumber.doubleValue()) { return new LocalizedStringParameterised(
                        messages.getLocalizedString("validate.number.greater"), new LocalizedStringNumber(minNumber)); }
            }
        }

        if (maxNumber != null) {
            if (maxNumberInclusive) {
                if (number.doubleValue() > maxNumber.doubleValue()) { return new LocalizedStringParameterised(
                        messages.getLocalizedString("validate.number.lessEqual"), new LocalizedStringNumber(maxNumber)); }
            } else {
                // This is an exclusive upper bound, so the limit itself fails.
                if (number.doubleValue() >= maxNumber.doubleValue()) { return new LocalizedStringParameterised(
                        messages.getLocalizedString("validate.number.less"), new LocalizedStringNumber(maxNumber)); }
            }
        }

        return null;
    }
}

/*
 * Builds one panel for entering an angle as degrees, minutes, seconds and hundredths of a second,
 * followed by a sign chooser, and converts between those fields and a Degree. One shared
 * DegreeChange listener is attached to the documents of the four numeric fields. On each edit it
 * rebuilds the value through getDegree and hands the old and new degree to every registered
 * DegreeListener. The sign field gets no such listener, so switching the sign alone sends no
 * event. setDegree goes the other way, writing a Degree into the fields.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.dataStructures.collections.NamedItem;
import de.fendedor.ivi.common.dataStructures.collections.WeakRefAndStrongRefSet;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.LocalizedStringNumber;
import de.fendedor.ivi.common.i18n.gui.LocalizedLabel;
import de.fendedor.ivi.common.math.Degree;
import de.fendedor.ivi.common.swing.text.XListTextfield;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel zur Eingabe eines Grads in Grad, Minuten und Sekunden.
 **/
public class XDegreeField extends CompositeTextfieldPanel {
	private static final long serialVersionUID = 1L;

	/** Textfelder. */
	private final Numberfield degreesField;
	private final Numberfield minutesField;
	private final Numberfield secondsField;
	private final Numberfield centiSecondsField;
	private final XListTextfield<Boolean> posNegField;
	
	private WeakRefAndStrongRefSet<DegreeListener> listerners = new WeakRefAndStrongRefSet<>();

	/**
	 * Konstruktor.
	 **/
	public XDegreeField(final int minDegree, final int maxDegree, LocalizedString positiveSign, LocalizedString negativeSign) {
		super();

		final NumberFormat digit = NumberFormat.getIntegerInstance();
		// This parser lets a single typed digit count as tenths. "5" is parsed as "50", so it
		// means 0.50 of a second rather than 0.05.
		final NumberFormat twoDigits = new DecimalFormat("00") {
			private static final long serialVersionUID = 1L;
			@Override
			public Number parse(final String texti, final ParsePosition pos) {
				String text = texti;
				if (text.length() == 1 && Character.isDigit(text.charAt(0)))
					text = text + "0";
				return super.parse(text, pos);
			}
		};

		// Textfelder erzeugen
		degreesField = new Numberfield(3, digit, false, false);
		minutesField = new Numberfield(2, digit, false, false);
		secondsField = new Numberfield(2, digit, false, false);
		centiSecondsField = new Numberfield(2, twoDigits, false, false);
		posNegField = new XListTextfield<Boolean>(2);

		// Standardwerte setzen
		if (degreesField != null) {
			degreesField.setValue(0);
		}
		if (minutesField != null) {
			minutesField.setValue(0);
		}
		if (secondsField != null) {
			secondsField.setValue(0);
		}
		if (centiSecondsField != null) {
			centiSecondsField.setValue(0);
		}

		// Standardwerte für das positive und negative Ding
		posNegField.addItem(new NamedItem<LocalizedString, Boolean>(positiveSign, true));
		posNegField.addItem(new NamedItem<LocalizedString, Boolean>(negativeSign, false));
		

		// Listener Registrieren
		final DegreeChange timeChange = new DegreeChange();
		if (degreesField != null) {
			degreesField.getDocument().addDocumentListener(timeChange);
			degreesField.setMinMaxValue(minDegree, maxDegree);
			degreesField.setSelectAllOnFocus(true);
			// The limit is one more than the truncated larger base-10 logarithm of the two bounds'
			// magnitudes, which is the digit count of the wider bound. For -90..180 that is
			// log10(180)+0.01 = 2.27, truncated to 2, giving 3 digits. For a bound of exactly 100
			// it is 2.01, truncated to 2, also giving 3 digits.
			degreesField.setMaxDigits(1 + (int)Math.max(Math.log10(Math.abs(maxDegree)) + 0.01, Math.log10(Math.abs(minDegree)) + 0.01));
		}
		if (minutesField != null) {
			minutesField.getDocument().addDocumentListener(timeChange);
			// Minutes and seconds are limited to 0-59 and hundredths to 0-99 on entry. getDegree
			// still carries any larger value upward.
			minutesField.setMinMaxValue(0, 59);
			minutesField.setSelectAllOnFocus(true);
			minutesField.setMaxDigits(2);
		}
		if (secondsField != null) {
			secondsField.getDocument().addDocumentListener(timeChange);
			secondsField.setMinMaxValue(0, 59);
			secondsField.setSelectAllOnFocus(true);
			secondsField.setMaxDigits(2);
		}
		if (centiSecondsField != null) {
			centiSecondsField.getDocument().addDocumentListener(timeChange);
			centiSecondsField.setMinMaxValue(0, 99);
			centiSecondsField.setSelectAllOnFocus(true);
			centiSecondsField.setMaxDigits(2);
		}

		// Einfügen in das Panel
		if (degreesField != null) {
			add(degreesField);
			add(new JLabel("° "));
		}
		if (minutesField != null) {
			add(minutesField);
			add(new JLabel("' "));
		}
		if (secondsField != null) {
			add(secondsField);
			// With a hundredths field present, the seconds are followed by the localized fraction
			// sign, and the seconds mark moves behind the hundredths.
			if (centiSecondsField == null) {
				add(new JLabel("\" "));
			} else {
				LocalizedString fractionSign = LocalizedStringNumber.getFractionSign();
				add(new LocalizedLabel(fractionSign));
			}
		}
		if (centiSecondsField != null) {
			add(centiSecondsField);
			add(new JLabel("\" "));
		}
		// Füge das +- Ding hinzu
		posNegField.setIgnoreCase(true);
		posNegField.setSelectAllOnFocus(true);
		add(posNegField);
	}

	/**
	 * Rückgabe des eingegebenen Grads, null wenn ein Feld keinen Wert hat.
	 **/
	public Degree getDegree() {
		// Despite its name, hours holds the degrees. If any present field has no value, the whole
		// result is null rather than zero.
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		int centiSeconds = 0;

		// Grad
		if (degreesField != null) {
			Number v = degreesField.getValue();
			if (v == null) {
				return null;
			}
			hours = v.intValue();
		}

		// Minuten
		if (minutesField != null) {
			Number v = minutesField.getValue();
			if (v == null) {
				return null;
			}
			minutes = v.intValue();
		}

		// Sekunden
		if (secondsField != null) {
			Number v = secondsField.getValue();
			if (v == null) {
				return null;
			}
			seconds = v.intValue();
		}

		// Hundertstelsekunden
		if (centiSecondsField != null) {
			Number v = centiSecondsField.getValue();
			if (v == null) {
				return null;
			}
			centiSeconds = v.intValue();
		}

		// das hinzufügen von sekunden
		if (centiSeconds >= 100) {
			seconds += centiSeconds / 100;
			centiSeconds = centiSeconds % 100;
		}

		// das hinzufügen von Minuten
		if (seconds >= 60) {
			minutes += seconds / 60;
			seconds = seconds % 60;
		}

		// das hinzufügen von Grad
		if (minutes >= 60) {
			hours += minutes / 60;
			minutes = minutes % 60;
		}

		// den endwert bilden
		return new Degree(hours, minutes, seconds, centiSeconds, posNegField.getSelectedValue());
	}

	/**
	 * Einstellen des Grads.
	 **/
	public void setDegree(double degree) {
		setDegree(new Degree(degree));
	}
	
	/**
	 * Einstellen des Grads.
	 **/
	public void setDegree(final Degree degree) {
		// A missing field folds its value into the next smaller unit. Without a degrees field, 2°
		// 30' is shown as 150 minutes.
		// Centiseconds are rounded to the nearest whole hundredth, on a copy so the caller's degree
		// stays as it is.
		final Degree rounded = new Degree(degree.getGrad(), degree.getMinuten(), degree.getSekunden(), degree.getCentiSekunden(), true);
		rounded.roundCentiSeconds();
		int deg = rounded.getGrad();
		int min = rounded.getMinuten();
		int sec = rounded.getSekunden();
		// The rounded hundredths are cast to int, so any fraction left over is dropped.
		int csec = (int) rounded.getCentiSekunden();

		if (degreesField != null) {
			degreesField.setValue(deg);
		} else
			min += deg * 60;

		if (minutesField != null) {
			minutesField.setValue(min);
		} else
			sec += min * 60;

		if (secondsField != null) {
			secondsField.setValue(sec);
		} else
			csec += sec * 100;

		if (centiSecondsField != null) {
			centiSecondsField.setValue(csec);
		}

		// The sign is read from the caller's degree because the rounded copy was always built as
		// positive. true selects the positive item added in the constructor.
		posNegField.setSelectedValue(degree.isPositive());
	}
	
	/**
	 * The strongRef flag is stored with the listener in the set that notifyChange walks.
	 * notifyChange skips any null entry it meets.
	 */
	public void addListerner(DegreeListener l, boolean strongRef) {
		listerners.add(l, strongRef);
	}
	
	private void notifyChange(DegreeChangeEvent e) {
		for(DegreeListener l: listerners)
			if(l != null)
				l.degreeChanged(e);
	}

	/**
	 * Listener auf Änderungen des Grads.
	 */
	private class DegreeChange implements DocumentListener {
		/** Bisheriger Grad */
		private Degree oldDegree;

		/**
		 * Standardkonstruktor.
		 */
		public DegreeChange() {
			// Null here means no earlier value, so the first event after construction reports a
			// null old degree. It also becomes null again whenever a field was empty.
			oldDegree = null;
		}

		/** @see DocumentListener#changedUpdate(DocumentEvent) */
		@Override
		public void changedUpdate(final DocumentEvent e) {
			// All three kinds of document change lead here. Replacing a field's text can therefore
			// send one event for the removal and one for the insertion, and the first may carry a
			// null degree.
			fireChange();
		}
		
		/** @see DocumentListener#insertUpdate(DocumentEvent) */
		@Override
		public void insertUpdate(final DocumentEvent e) {
			fireChange();
		}
		
		/** @see DocumentListener#removeUpdate(DocumentEvent) */
		@Override
		public void removeUpdate(final DocumentEvent e) {
			fireChange();
		}
	
		/**
		 * Informiert alle Listener über die Änderung.
		 */
		private void fireChange() {
			// The event is sent even when the value did not change, so old and new may be equal or
			// both null. oldDegree is updated only after the listeners have run.
			Degree newDegree = getDegree();
			DegreeChangeEvent e = new DegreeChangeEvent(XDegreeField.this, oldDegree, newDegree);
			notifyChange(e);
			oldDegree = newDegree;
		}
	}
	
	/**
	 * Either degree may be null if some field was empty at that moment.
	 */
	public static class DegreeChangeEvent extends EventObject {
		private final Degree oldDegree;
		private final Degree newDegree;
		
		public DegreeChangeEvent(XDegreeField source, Degree oldDegree, Degree newDegree) {
			super(source);
			this.oldDegree = oldDegree;
			this.newDegree = newDegree;
		}
		
		public Degree getOldDegree() {
			return oldDegree;
		}
		public Degree getNewDegree() {
			return newDegree;
		}
	}
	
	public interface DegreeListener {
		void degreeChanged(DegreeChangeEvent event);
	}
}

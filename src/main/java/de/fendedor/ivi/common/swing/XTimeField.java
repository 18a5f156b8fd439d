package de.fendedor.ivi.common.swing;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Zeigt eine Zeitangabe an. Es können separat
 * die Angaben Stunden, Minuten, Sekunden angezeigt werden. Darüberhinaus
 * kann die Ausgangsschicht bei den Minuten und den Sekunden gewählt werden.
 */
public class XTimeField extends CompositeTextfieldPanel {

	/**
	 * Ein Objekt, welches sich für die Änderungen
	 * an der Zeit interessiert.
	 */
	public interface TimeListener {
		/**
		 * Informiert über eine Änderung der Zeit.
		 * 
		 * @see TimeChangeEvent
		 */
		public void timeChanged(final TimeChangeEvent e);
	}

	/**
	 * Informiert über eine Änderung der Zeit.
	 */
	public static class TimeChangeEvent extends EventObject {
		/** die alte Zeit */
		private final int oldTime;

		/** die neue Zeit */
		private final int newTime;

		/**
		 * Erzeugt die Änderungsinformation.
		 * 
		 * @param source
		 *            die XTimeField, die sich geändert hat.
		 * @param oldTime
		 *            die alte Zeit in Sekunden
		 * @param newTime
		 *            die neue Zeit in Sekunden
		 */
		public TimeChangeEvent(final XTimeField source, final int oldTime, final int newTime) {
			super(source);
			this.oldTime = oldTime;
			this.newTime = newTime;
		}

		/**
		 * Zeit vor der Änderung.
		 * 
		 * @return Sekunden
		 */
		public int getOldTime() {
			return oldTime;
		}

		/**
		 * Zeit nach der Änderung.
		 * 
		 * @return Sekunden
		 */
		public int getNewTime() {
			return newTime;
		}
	}

	/**
	 * Interne Klasse, um auf Änderungen in jeder Feldangabe zu hören.
	 */
	private class TimeChange implements DocumentListener {
		/**
		 * Starts at 0 to match the initial field values. Those values are set before this listener
		 * is attached, so they fire no event.
		 */
		private int oldTime = 0;

		@Override
		public void changedUpdate(final DocumentEvent e) {
			fireChange();
		}

		@Override
		public void insertUpdate(final DocumentEvent e) {
			fireChange();
		}

		@Override
		public void removeUpdate(final DocumentEvent e) {
			fireChange();
		}

		private void fireChange() {
			// One edit can raise several document events, for example a remove followed by an
			// insert. Each event reports the time left by the previous one.
			final int newTime = getTime();

			final TimeChangeEvent e = new TimeChangeEvent(XTimeField.this, oldTime, newTime);

			for (final TimeListener l : listeners)
				l.timeChanged(e);

			oldTime = newTime;
		}
	}

	/** das Feld für die Stunden oder null, wenn keine Stunden angezeigt werden sollen */
	private final Numberfield hoursField;

	/** das Feld für die Minuten oder null, wenn keine Minuten angezeigt werden sollen */
	private final Numberfield minutesField;

	/** das Feld für die Sekunden oder null, wenn keine Sekunden angezeigt werden sollen */
	private final Numberfield secondsField;

	/** alle Beobachter, die sich für eine Änderung der Zeit interessieren */
	private final List<TimeListener> listeners = new LinkedList<TimeListener>();

	/**
	 * Erzeugt ein XTimeField, welches die gewählten Werte
	 * anzeigt.
	 * 
	 * @param hours
	 *            <code>true</code> = Stunden anzeigen, <code>false</code> Stunden nicht anzeigen
	 * @param minutes
	 *            <code>true</code> = Minuten anzeigen, <code>false</code> Minuten nicht anzeigen
	 * @param seconds
	 *            <code>true</code> = Sekunden anzeigen, <code>false</code> Sekunden nicht anzeigen.
	 * @exception IllegalArgumentException
	 *                falls kein Feld angezeigt werden soll oder Stunden und Sekunden ohne Minuten
	 */
	public XTimeField(final boolean hours, final boolean minutes, final boolean seconds) {
		// Anforderungen überprüfen
		if (!(hours | minutes | seconds))
			throw new IllegalArgumentException("At least one field should be visible!");
		// Hours and seconds without minutes are rejected. Any other non-empty combination is
		// allowed.
		if (hours && !minutes && seconds)
			throw new IllegalArgumentException("Hours with seconds but without minutes does not make sense!");

		// Numberformat vorbereiten
		final NumberFormat oneDigit = NumberFormat.getIntegerInstance();
		// The "00" format pads subordinate fields, for example 5 minutes after hours shows as
		// "05". The leading field uses the plain integer format.
		final NumberFormat twoDigits = new DecimalFormat("00");
		twoDigits.setParseIntegerOnly(true);

		// Felder erzeugen
		if (hours)
			hoursField = new Numberfield(2, oneDigit, false, false);
		else
			hoursField = null;

		if (hours && minutes)
			minutesField = new Numberfield(2, twoDigits, false, false);
		else if (!hours && minutes)
			minutesField = new Numberfield(2, oneDigit, false, false);
		else
			minutesField = null;

		if (minutes && seconds)
			secondsField = new Numberfield(2, twoDigits, false, false);
		else if (!minutes && seconds)
			secondsField = new Numberfield(2, oneDigit, false, false);
		else
			secondsField = null;

		// Werte initialisieren
		if (hoursField != null)
			hoursField.setValue(0);
		if (minutesField != null)
			minutesField.setValue(0);
		if (secondsField != null)
			secondsField.setValue(0);

		// One listener serves all fields. Attaching it only after setValue(0) keeps construction
		// silent.
		TimeChange timeChange = new TimeChange();

		if (hoursField != null) {
			hoursField.getDocument().addDocumentListener(timeChange);
			hoursField.setSelectAllOnFocus(true);
			hoursField.setMinMaxValue(0, 99);
			hoursField.setMaxDigits(2);
		}
		if (minutesField != null) {
			minutesField.getDocument().addDocumentListener(timeChange);
			minutesField.setSelectAllOnFocus(true);
			// Only the leading field may go up to 99. Fields below another field are limited to
			// 0..59.
			if (hoursField == null)
				minutesField.setMinMaxValue(0, 99);
			else
				minutesField.setMinMaxValue(0, 59);
			minutesField.setMaxDigits(2);
		}
		if (secondsField != null) {
			secondsField.getDocument().addDocumentListener(timeChange);
			secondsField.setSelectAllOnFocus(true);
			if ((hoursField == null) && (minutesField == null))
				secondsField.setMinMaxValue(0, 99);
			else
				secondsField.setMinMaxValue(0, 59);
			secondsField.setMaxDigits(2);
		}

		// Felder anzeigen
		if (hours)
			add(hoursField);
		if (hours && minutes)
			add(new JLabel(":"));
		if (minutes)
			add(minutesField);
		if (minutes && seconds)
			add(new JLabel(":"));
		if (seconds)
			add(secondsField);
	}

	/**
	 * Liefert die Zeit aus den Feldern.
	 * 
	 * @return die Zeit in Sekunden.
	 */
	public int getTime() {
		final int hours = (hoursField == null) ? 0 : hoursField.getValue(0).intValue();
		final int minutes = (minutesField == null) ? 0 : minutesField.getValue(0).intValue();
		final int seconds = (secondsField == null) ? 0 : secondsField.getValue(0).intValue();

		// Example: 1:02:03 gives 3600 + 120 + 3 = 3723 seconds.
		return (hours * 3600) + (minutes * 60) + seconds;
	}

	/**
	 * Setzt die Zeit.
	 * 
	 * @param time
	 *            eine Zeit in Sekunden
	 */
	public void setTime(int time) {
		// Only shown fields take larger units. With minutes and seconds only, 3723 becomes 62:03.
		// Without a seconds field, the remainder is not shown.
		final int hours = (hoursField == null) ? 0 : time / 3600;
		time -= hours * 3600;

		final int minutes = (minutesField == null) ? 0 : time / 60;
		time -= minutes * 60;

		if (hoursField != null)
			hoursField.setValue(hours);
		if (minutesField != null)
			minutesField.setValue(minutes);
		if (secondsField != null)
			secondsField.setValue(time);
	}

	/**
	 * Fügt ein Objekt ein, welches sich für Änderungen der Zeit
	 * interessiert.
	 * 
	 * @param listener
	 *            ein Listener
	 */
	public void addTimeListener(final TimeListener listener) {
		// There is no duplicate check. Listeners are notified in the order they were added.
		listeners.add(listener);
	}
}

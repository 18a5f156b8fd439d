package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocaleHolder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;

/**
 * Ist ein einfaches TextField, welches auf bestimmte Zeitformate eingeschränkt ist. Es wird genau eine Zeit gespeichert
 */
public class XTimeFieldOld extends JFormattedTextField {

	/**
	 * Das Zahlenformat für die Zeit in Minuten.
	 */
	private static final DecimalFormat zeitFormat = new DecimalFormat("#.#; #.#");

	public XTimeFieldOld() {
		// The value is minutes with at most one decimal. The negative subpattern has a leading
		// space.
		super(zeitFormat);

		setColumns(5);
		setFocusLostBehavior(1);
	}

	/**
	 * Liest die Zeit als Sekunden aus dem {@link JFormattedTextField}
	 * 
	 * @return die Zeit als Sekunden
	 */
	public int getTime() {
		try {
			// Parses with the LocaleHolder locale. Under a German locale "1,5" is 1.5 minutes,
			// which is 90 seconds. Unparseable text yields -1.
			String s = NumberFormat.getNumberInstance(LocaleHolder.getInstance().getLocale()).parse(getText()).toString();
			double zeitInMinuten = Double.parseDouble(s);
			return (int) Math.round(zeitInMinuten * 60);
		} catch (final ParseException e) {
			return -1;
		}
	}

	/**
	 * Setzt die Zeit im {@link JFormattedTextField} anhand der vorgegebenen Sekunden.
	 * 
	 * @param time
	 *            die Anzahl Sekunden
	 */
	public void setTime(final int time) {
		final double t = time / 60.;
		// Rounds to one decimal, so 100 s shows as "1.7" and reads back as 102 s.
		setText(String.format(LocaleHolder.getInstance().getLocale(), "%,.1f", t));
	}
}

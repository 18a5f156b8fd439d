package de.fendedor.ivi.common.swing;

import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;

/**
 * Diese Klasse stellt eine Eingabebox für Ganzzahlen dar, die die Eingabe selbst entsprechend filtert: es werden nur
 * Ziffern und, falls erlaubt, ein "-" am Anfang angenommen.
 *<p>
 * Im Konstruktor wird die Breite der Box als Anzahl von <code>columns</code> Spalten übergeben,
 * wobei die Zeichenbreite abhängig von der genutzen Schriftart ist.
 *<p>
 * Zusätzlich kann die Eingabe negativer Zahlen unterbunden werden (das "-" lässt sich dann nicht eingeben).
 */
@Deprecated
public class IntegerField extends JFormattedTextField
{
	
    private static final long serialVersionUID = 1L;
    
    // Parser zum Auswerten der eingegebenen zahlen
	private NumberFormat parser;

	// Darf das Feld "-" enthalten.
	private boolean allowNegativeNumbers;

	/**
	 * Diese Methode ruft den "Standardkonstruktor" mit Erlaubte negative Zahlen auf. 
	 * @param columns Breite der Box (möglichst abhängig von Schriftart + Schicht)
	 */
	public IntegerField(int columns)
	{
		this(columns, true);
	}

	/**
	* Diese Methode ruft den "Standardkonstruktor" mit Locale auf. 
	* Damit wird automatisch anhand den lokalen Formatvorgaben evaluiert.
	 * @param columns Breite der Box (möglichst abhängig von Schriftart + Schicht)
	 * @param allowNegativeNumbers Grundsätzliche Einstellung für "-"
	 */
	public IntegerField(int columns, boolean allowNegativeNumbers)
	{
		this(columns, allowNegativeNumbers, Locale.getDefault());
	}

	/**
	* Diese Methode erzeugt ein Texteingabefeld für Zahlen, sortiert Fehleingaben aus.
	 * @param columns Breite der Box (möglichst abhängig von Schriftart + Schicht)
	 * @param allowNegativeNumber Wert, dass "-" grundsätzlich erlaubt ist.
	 * @param locale Wichtig für das Erkennen unterschiedlicher Komma/Punkt Schreibweisen (deutsch, englisch usw..)
	 */
	public IntegerField(int columns, boolean allowNegativeNumber, Locale locale)
	{
		// The display formatter and the parser used by getWert come from the same locale, so they
		// agree on grouping.
		super(NumberFormat.getIntegerInstance(locale));
		setLocale(locale);
		parser = NumberFormat.getIntegerInstance(locale);
		allowNegativeNumbers = allowNegativeNumber;
		setColumns(columns);
		// On focus loss, text that can't be parsed reverts to the last valid value.
		setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	}

	/**
	 * Key-Event behandeln
	 */
	@Override
	protected void processKeyEvent(KeyEvent e)
	{
		// Only typed characters are filtered. Pressed and released events pass on, so key bindings
		// such as arrows and deletion keep working.
		if (e.getID() == KeyEvent.KEY_TYPED)
		{
            // Geschieht nichts, wenn keine Ziffer und kein "-" am Anfang der Zeile gedrückt wurde
			if ((e.getKeyChar() < '0') || (e.getKeyChar() > '9'))
			{
				if (allowNegativeNumbers)
				{
					// A minus is accepted only with the caret at the start. Grouping separators
					// can't be typed, although format produces them.
					if ((e.getKeyChar() == '-') && (getCaret().getDot() == 0))
					{ // Keine Aktion, nur allowNegativeNumbers und nur am Anfang
					}
					else
					{
						return;
					}
				}
				else
				{
					return;
				}
			}
		}

		super.processKeyEvent(e);
	}

    // Festlegen, ob negative Zahlen erlaubt sind
	public boolean isAllowNegativeNumbers()
	{
		return allowNegativeNumbers;
	}

	public void setAllowNegativeNumbers(boolean allowNegativeNumbers)
	{
		this.allowNegativeNumbers = allowNegativeNumbers;
	}

   // Setzt den Wert formatiert als Text
	public void setWert(int zahl)
	{
		// Formats with grouping, so 1234567 becomes "1,234,567" for Locale.US.
		super.setText(parser.format(zahl));
	}

    // Liefert den eingetragenen Wert als Zahl zurück, bei ungültiger Eingabe 0 mit Hinweis

	public int getWert()
	{
		try
		{
			// parse reads a leading number and ignores any trailing text. intValue narrows values
			// outside the int range.
			Number zahl = parser.parse(getText());
			return zahl.intValue();
		}
		catch (ParseException ex)
		{
			JOptionPane.showMessageDialog(null, "Bitte gültige Ganzzahl eingeben!", "Eingabeüberpürfung",
					JOptionPane.INFORMATION_MESSAGE);
			// Empty or non-numeric text yields 0 after an ownerless message dialog.
			return 0;
		}
	}
}

package de.fendedor.ivi.common.general.markup;

/**
 * Diese Klasse repräsentiert ein Objekt, welches hervorgehoben werden soll.
 * Die Eigenschaften sind dabei einfache Texteigenschaften wie fett, kursiv
 * oder eine Farbe.
 * 
 */
public class Highlight {

	/**
	 * These fields are set only by the constructors. There are no setters.
	 */
	boolean bold, italic;

	/**
	 * null means no colour. The int constructor always sets one, and the boolean-only constructor
	 * never does.
	 */
	Integer color;

	Object object;

	/**
	 * Erstellt einen Highlight mit einer Farbe, ohne fett und kursiv
	 * 
	 * @param color
	 *            Farbwert
	 * @param object
	 *            hervorzuhebendes Objekt
	 */
	public Highlight(int color, Object object) {
		this(false, false, Integer.valueOf(color), object);
	}

	/**
	 * Erstellt einen Highlight ohne Farbe
	 * 
	 * @param bold
	 *            fett
	 * @param italic
	 *            kursiv
	 * @param object
	 *            hervorzuhebendes Objekt
	 */
	public Highlight(boolean bold, boolean italic, Object object) {
		this(bold, italic, null, object);
	}

	/**
	 * Voller Konstruktur fuer Highlight objekte
	 * 
	 * @param bold
	 *            fett
	 * @param italic
	 *            kursiv
	 * @param color
	 *            Farbwert oder <code>null</code>
	 * @param object
	 *            hervorzuhebendes Objekt
	 */
	public Highlight(boolean bold, boolean italic, Integer color, Object object) {
		this.bold = bold;
		this.italic = italic;
		this.color = color;
		this.object = object;
	}

	/**
	 * Liefert die Textdarstellung des hervorgehobenen Objekts zurueck
	 */
	@Override
	public String toString() {
		// Throws NullPointerException when object is null, because no constructor rejects null.
		return object.toString();
	}

	/**
	 * Liefert, ob der Text fett gesetzt werden soll
	 * 
	 * @return <code>true</code>, falls fett
	 */
	public boolean isBold() {
		return bold;
	}

	/**
	 * Liefert, ob der Text kursiv gesetzt werden soll
	 * 
	 * @return <code>true</code>, falls kursiv
	 */
	public boolean isItalic() {
		return italic;
	}

	/**
	 * Liefert den Farbwert fuer den Text
	 * 
	 * @return Farbwert oder <code>null</code>
	 */
	public Integer getColor() {
		return color;
	}

	/**
	 * Liefert das Object zurueck, was gehighlighted werden soll
	 * 
	 * @return hervorzuhebendes Objekt
	 */
	public Object getObject() {
		return object;
	}

}

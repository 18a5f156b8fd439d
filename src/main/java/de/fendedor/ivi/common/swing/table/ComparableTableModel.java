package de.fendedor.ivi.common.swing.table;

import javax.swing.table.TableModel;

/**
 * Dieses Interface soll Tabellenmodelle kennzeichnen, die Vergleicharbeit Werte bereitstellen.
 * 
 */
public interface ComparableTableModel extends TableModel {

	/**
	 * Liefert einen Vergleichbaren Wert zu der Tabellenzelle mit den Indes col
	 * und row zurück.
	 * 
	 * @param row
	 *            Das Modelindex der Zeile
	 * @param col
	 *            Das Modelindex der Spalte
	 * @return Einen vergleichbaren Wert
	 */
	public Comparable<?> getValueForComparison(int row, int col);

}

/*
 * Edits a caller-owned list of string arrays in a table, one array per row, plus a trailing row
 * for new entries. The inner model also acts as the String cell renderer and as the table's key
 * listener, and a ComparableTableRowSorter sorts by the model's values. Typing into the trailing
 * row appends an array, clearing every cell of a row removes it, and Delete removes the selected
 * rows, each change going straight into the shared list.
 */
package de.fendedor.ivi.common.swing.table;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedTableModel;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class StringsTable extends JTable {

	private static final long serialVersionUID = 1L;

	private final StringsTabelEditModel model;

	/**
	 * Used as given: every edit adds to, removes from or changes arrays of this same list, so it
	 * must accept add and remove.
	 */
	private final List<String[]> eingenschaften;

	private final int spaltenAnzahl;

	private final LocalizedString neueZeileStr;

	private final LocalizedString[] spaltenTitel;

	public StringsTable(List<String[]> eingenschaften, int spaltenAnzahl, LocalizedString neueZeileStr,
			LocalizedString... spaltenTitel) {

		this.eingenschaften = eingenschaften;
		this.spaltenAnzahl = spaltenAnzahl;
		this.neueZeileStr = neueZeileStr;
		this.spaltenTitel = spaltenTitel;

		this.model = new StringsTabelEditModel();

		this.setModel(model);
		this.setDefaultRenderer(String.class, model);

		this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		this.addKeyListener(model);

		this.setRowSorter(new ComparableTableRowSorter<StringsTabelEditModel>(model));
	}

	/**
	 * Ends any edit in progress first, so a typed but uncommitted value reaches the list before it
	 * is returned.
	 */
	public List<String[]> getEingenschaften() {

		TableCellEditor tce = this.getCellEditor();
		if (tce != null)
			tce.stopCellEditing();

		return this.eingenschaften;
	}

	private class StringsTabelEditModel extends LocalizedTableModel implements ComparableTableModel,
			TableCellRenderer, KeyListener {

		private static final long serialVersionUID = 1L;

		/**
		 * Interner Renderer, der die Zellen darstellt. Die letzte Zeile zeigt in der ersten Spalte den Text für eine neue Zeile.
		 */
		private final DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();

		public StringsTabelEditModel() {

		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, final boolean isSelected,
				final boolean hasFocus, int row, int column) {

			final JLabel l = (JLabel) cellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus,
					row, column);

			l.setHorizontalAlignment(SwingConstants.LEFT);

			// The row index is converted to model order because sorting can move the placeholder
			// row; only its first cell shows the new-row text, centred.
			if (table.convertRowIndexToModel(row) == eingenschaften.size() && column == 0) {
				l.setText(StringsTable.this.neueZeileStr.toString());
				l.setHorizontalAlignment(SwingConstants.CENTER);
			}

			return l;
		}

		@Override
		public LocalizedString getColumnLocalizedName(int column) {

			if (column >= 0 && column < spaltenTitel.length) {
				return spaltenTitel[column];
			}

			return new SimpleLocalizedString(String.valueOf(column));
		}

		@Override
		public int getColumnCount() {

			return spaltenAnzahl;
		}

		@Override
		public int getRowCount() {

			// One more than the list size; the last model row is the placeholder for a new entry.
			return eingenschaften.size() + 1;
		}

		public String[] getEigenschaft(int rowIndex) {

			if (rowIndex >= 0 && rowIndex < eingenschaften.size()) {
				return eingenschaften.get(rowIndex);
			}

			return null;
		}

		/**
		 * Appends at the end, so adding to a list of three returns row 3.
		 */
		public int addZeile(String... e) {

			eingenschaften.add(e);
			int r = eingenschaften.size() - 1;
			fireTableRowsInserted(r, r);

			return r;
		}

		public void löscheZeile(int rowIndex) {

			if (rowIndex >= 0 && rowIndex < eingenschaften.size()) {
				eingenschaften.remove(rowIndex);
				fireTableRowsDeleted(rowIndex, rowIndex);
			}
		}

		/**
		 * Sorts the caller's array in place and deletes from the highest index down, so pending
		 * lower indices stay valid; rows {1, 3} remove 3, then 1. Indices outside the list, such
		 * as the placeholder row, are skipped by löscheZeile.
		 */
		public void löscheZeilen(int[] rows) {

			// Wir löschen die höchste Zahl zuerst.
			// So ändern sie die anderen Zahlen nicht...
			Arrays.sort(rows);
			for (int i = rows.length - 1; i >= 0; i--) {
				löscheZeile(rows[i]);
			}
		}

		/**
		 * Clamps both bounds into the list, so 2..9 on five rows becomes 2..4; on an empty list
		 * both end at -1 and the guard returns. Removal runs from the top and one event covers the
		 * range.
		 */
		public void löscheZeilen(int rowIndexFrom, int rowIndexTo) {

			if (rowIndexFrom < 0) {
				rowIndexFrom = 0;
			}

			if (rowIndexFrom >= eingenschaften.size()) {
				rowIndexFrom = eingenschaften.size() - 1;
			}

			if (rowIndexTo < 0) {
				rowIndexTo = 0;
			}

			if (rowIndexTo >= eingenschaften.size()) {
				rowIndexTo = eingenschaften.size() - 1;
			}

			// Bei leerer Liste ist nichts zu löschen.
			if (rowIndexFrom > rowIndexTo || rowIndexTo < 0)
				return;

			for (int i = rowIndexTo; i >= rowIndexFrom; i--) {
				eingenschaften.remove(i);
			}

			fireTableRowsDeleted(rowIndexFrom, rowIndexTo);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {

			// The placeholder row reads as empty in every column, as do columns beyond a row's
			// array.
			if (rowIndex == eingenschaften.size()) {
				return "";
			}

			String[] eingenschaft = getEigenschaft(rowIndex);

			if (eingenschaft == null) {
				return "";
			}

			if (columnIndex >= 0 && columnIndex < eingenschaft.length) {
				return eingenschaft[columnIndex];
			}

			return "";
		}

		/**
		 * Liefert einen vergleichsfähigen Wert {@code Comparable} zurück für die Indexe row und column. Wird im Sortierer benötigt.
		 * 
		 * @param row
		 *            Das Modelindex der Zeile
		 * @param column
		 *            Das Modelindex der Spalte
		 * @return Einen vergleichsfähigen Wert
		 */
		@Override
		public Comparable<?> getValueForComparison(int row, int column) {
			return (Comparable<?>) getValueAt(row, column);
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {

			// Die letzte Zeile darf nur in der ersten Spalte geändert werden.
			if (rowIndex >= eingenschaften.size() && columnIndex != 0) {
				return false;
			}

			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

			// Editing the placeholder builds a fresh array of spaltenAnzahl empty strings; it
			// joins the list only if the edit leaves some cell non-empty.
			boolean neueEigenschaft = rowIndex == eingenschaften.size();
			String[] eingenschaft;

			if (neueEigenschaft) {
				eingenschaft = new String[spaltenAnzahl];

				for (int i = 0; i < spaltenAnzahl; i++) {
					eingenschaft[i] = "";
				}
			} else {
				eingenschaft = getEigenschaft(rowIndex);
			}

			if (eingenschaft == null) {
				return;
			}

			// Null soll normalisiert werden.
			if (aValue == null) {
				aValue = "";
			}

			if (columnIndex >= 0 && columnIndex < eingenschaft.length) {
				// Values are trimmed, so a cell of blanks counts as empty in the check below.
				eingenschaft[columnIndex] = aValue.toString().trim();
			}

			// prüfe, ob alle Spalten der Zeile leer sind
			boolean leer = true;
			for (int i = 0; i < eingenschaft.length; i++) {
				String x = eingenschaft[i];
				if (x != null && !x.isEmpty()) {
					leer = false;
					break;
				}
			}

			// An existing row left with only empty or null cells is deleted, and an empty edit of
			// the placeholder adds nothing; clearing the only filled cell of row 2 removes row 2.
			if (leer) {
				if (!neueEigenschaft) {
					löscheZeile(rowIndex);
				}

			} else if (neueEigenschaft) {
				addZeile(eingenschaft);

			} else {
				fireTableCellUpdated(rowIndex, columnIndex);
			}
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {

			if (e.getSource() != StringsTable.this) {
				return;
			}

			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				// Selected view rows are mapped to model indices before deleting, since the sorter
				// may order them differently; the key is consumed only when rows were selected.
				int[] idx = StringsTable.this.getSelectedRows();

				if (idx.length > 0) {
					for (int i = 0; i < idx.length; i++) {
						idx[i] = StringsTable.this.convertRowIndexToModel(idx[i]);
					}

					löscheZeilen(idx);
					e.consume();

				}
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

	}

}

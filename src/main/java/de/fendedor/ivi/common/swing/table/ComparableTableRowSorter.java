package de.fendedor.ivi.common.swing.table;

import de.fendedor.ivi.common.dataStructures.collections.ComparableComparator;

import java.util.Comparator;

import javax.swing.DefaultRowSorter;

/**
 * Dieser Sorter benötigt {@code TableModel}-Modele, die das Interface {@link ComparableTableModel} unterstützen. Dadurch vergleicht der Sorter
 * die Werte aus {@code getValueForComparison} statt deren Textdarstellung.
 */
@SuppressWarnings("rawtypes")
public class ComparableTableRowSorter<T extends ComparableTableModel> extends DefaultRowSorter<T, Integer> {

	/**
	 * Hands the sorter the values from getValueForComparison, so rows are ordered by them. Text
	 * filtering still uses getValueAt, with null read as an empty string.
	 */
	private class RoutenTableRowSorterModelWrapper extends ModelWrapper<T, Integer> {

		@Override
		public T getModel() {
			return tableModel;
		}

		@Override
		public int getColumnCount() {
			return tableModel.getColumnCount();
		}

		@Override
		public int getRowCount() {
			return tableModel.getRowCount();
		}

		@Override
		public Comparable<?> getValueAt(int row, int column) {
			return tableModel.getValueForComparison(row, column);
		}

		@Override
		public String getStringValueAt(int row, int column) {
			Object o = tableModel.getValueAt(row, column);
			if (o == null)
				return "";
			return o.toString();
		}

		@Override
		public Integer getIdentifier(int index) {
			// The identifier is the model column index itself.
			return index;
		}

	}

	/**
	 * Referenz auf das darzustellende Objektmodell.
	 */
	private final T tableModel;

	private final Comparator<?> COMPARABLE_COMPARATOR = new ComparableComparator();

	/**
	 * Erzeugt einen neuen Tabellensorter. Es muss ein Objektmodell angegeben werden.
	 * 
	 * @param model
	 *            Das Objektmodell, das sortiert werden soll.
	 */
	public ComparableTableRowSorter(final T model) {
		super();

		if (model == null) {
			throw new IllegalArgumentException("Das Modell darf nicht null sein!");
		}

		this.tableModel = model;

		// Must follow the assignment of tableModel, because the wrapper reads that field on every
		// call.
		this.setModelWrapper(new RoutenTableRowSorterModelWrapper());

	}

	@Override
	protected boolean useToString(int column) {
		// We return false because we override the default compare methods.
		//
		// Otherwise it would be possible to use the toString() method on
		// this column instead of the method getValueForComparison().
		return false;
	}

	/**
	 * Every column gets the same comparator. Because useToString is false, it always receives the
	 * getValueForComparison values.
	 */
	@Override
	public Comparator<?> getComparator(int column) {
		return COMPARABLE_COMPARATOR;
	}

}

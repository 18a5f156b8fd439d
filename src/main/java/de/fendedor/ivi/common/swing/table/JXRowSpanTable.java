/*
 * Plain JTable over the given model that adds no behaviour of its own.
 */
package de.fendedor.ivi.common.swing.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Basis der JX-Tabellen.
 */
public class JXRowSpanTable extends JTable {

	private static final long serialVersionUID = 1L;

	public JXRowSpanTable(TableModel tableModel) {

		super(tableModel);
	}
}

/*
 * Sizes the table's columns with a TablePacker, at most once per model change. A flag set at
 * construction and on each model event marks the columns as stale, and pack() runs the packer only
 * while the table is showing and then clears the flag. Show, resize and addNotify calls therefore
 * only retry a pending pack.
 */
package de.fendedor.ivi.common.swing.table;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Collection;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class JXTable extends JXRowSpanTable {

	private static final long serialVersionUID = 1L;

	private final TablePacker packer;

	/**
	 * Starts true so the first time the table is showing it gets packed.
	 */
	private boolean doPack = true;

	public JXTable(TableModel tableModel, TablePacker.RowsIncluded rowsIncluded,
			TablePacker.DistributeExtraWidth distributeExtraArea) {

		this(tableModel, rowsIncluded, distributeExtraArea, null);
	}

	public JXTable(TableModel tableModel, TablePacker.RowsIncluded rowsIncluded,
			TablePacker.DistributeExtraWidth distributeExtraArea, Collection<Integer> columnsToOmit) {

		super(tableModel);

		PackCaller packCaller = new PackCaller();
		tableModel.addTableModelListener(packCaller);
		this.addComponentListener(packCaller);

		packer = new TablePacker(rowsIncluded, distributeExtraArea, -1, columnsToOmit);

		pack();
	}

	@Override
	public void addNotify() {

		super.addNotify();
		pack();
	}

	/**
	 * Does nothing when no pack is pending or the table is not showing, so a resize alone never
	 * re-packs once the flag is cleared.
	 */
	private void pack() {

		if (doPack && isShowing()) {

			packer.pack(JXTable.this);
			doPack = false;
		}
	}

	private class PackCaller implements TableModelListener, ComponentListener {

		@Override
		public void tableChanged(TableModelEvent e) {

			doPack = true;
			pack();
		}

		@Override
		public void componentShown(ComponentEvent e) {

			pack();
		}

		@Override
		public void componentResized(ComponentEvent e) {

			pack();
		}

		@Override
		public void componentMoved(ComponentEvent e) {

			// nothing to do
		}

		@Override
		public void componentHidden(ComponentEvent e) {

			// nothing to do
		}
	}
}

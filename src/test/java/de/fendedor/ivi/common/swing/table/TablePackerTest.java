/*
 * Checks that TablePacker sets each column's preferred width from its cell contents, using a
 * 100-row table whose only long cell sits in the last row. The first test packs a table that is in
 * no view, so the long cell counts, then checks a width cap and an omitted column. The second test
 * puts the table in a sized scroll pane, so the last row is out of view, and checks that the
 * packed widths fill the viewport. Each check builds a fresh table, because packing changes the
 * column model.
 */
package de.fendedor.ivi.common.swing.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.junit.jupiter.api.Test;

/**
 * Spaltenbreiten nach dem Packen.
 */
class TablePackerTest {

	private static final String LONG = "ein recht langer Zelleninhalt, der die Spalte verbreitert";

	/** 100 rows; only the last one has the long text. */
	private static JTable table() {
		DefaultTableModel model = new DefaultTableModel(new Object[] { "A", "B" }, 100);
		for (int row = 0; row < 100; row++) {
			model.setValueAt("a", row, 0);
			model.setValueAt("b", row, 1);
		}
		model.setValueAt(LONG, 99, 0);
		return new JTable(model);
	}

	/**
	 * Every test passes -1 where it expects no width cap; with no omit indices the list is empty
	 * and all columns are packed.
	 */
	private static TablePacker packer(int maxColWidth, Integer... omit) {
		return new TablePacker(TablePacker.RowsIncluded.VISIBLE_ROWS, TablePacker.DistributeExtraWidth.ALL_COLUMNS,
				maxColWidth, Arrays.asList(omit));
	}

	@Test
	void columnIsWidenedToItsWidestCell() {
		JTable table = table();
		int longWidth = table.getFontMetrics(table.getFont()).stringWidth(LONG);

		packer(-1).pack(table);
		TableColumnModel columns = table.getColumnModel();
		assertTrue(columns.getColumn(0).getPreferredWidth() >= longWidth);
		assertTrue(columns.getColumn(1).getPreferredWidth() < longWidth / 2);

		// The cap limits the width, and an omitted column keeps its width
		table = table();
		packer(40, 1).pack(table);
		assertEquals(40, table.getColumnModel().getColumn(0).getPreferredWidth());
		// 75 is the width JTable gives each new column, so column 1 is shown to be left untouched
		// by the pack.
		assertEquals(75, table.getColumnModel().getColumn(1).getPreferredWidth());
	}

	@Test
	void onlyVisibleRowsCountAndSpareWidthIsSpread() {
		JTable table = table();
		int longWidth = table.getFontMetrics(table.getFont()).stringWidth(LONG);
		JScrollPane scrollPane = new JScrollPane(table);
		// Both layouts must run before packing, so that the viewport has its real size; which rows
		// count as visible depends on that size.
		scrollPane.setSize(longWidth, 200);
		scrollPane.doLayout();
		scrollPane.getViewport().doLayout();

		// The long last row is scrolled out of view
		packer(-1).pack(table);
		TableColumnModel columns = table.getColumnModel();
		int col0 = columns.getColumn(0).getPreferredWidth();
		assertTrue(col0 < longWidth);
		// The two widths add up to the viewport width, so the spare width after packing has gone
		// to the columns.
		assertEquals(scrollPane.getViewport().getWidth(), col0 + columns.getColumn(1).getPreferredWidth());
	}
}

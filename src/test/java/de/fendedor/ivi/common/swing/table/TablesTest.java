/*
 * Runs table helpers on the Swing event thread through onEdt: a row sorter that orders rows by a
 * model's comparison values, two self-packing table classes shown in a real frame, and the
 * user-properties table with its editing model. The frame tests use show, which sets the scroll
 * pane to 150 by 100, so LONG is wider than the view. Each frame is disposed in finally. Widths
 * are checked against the font's string width of LONG and of LONGER, which is strictly longer, so
 * a repack shows as a wider column.
 */
package de.fendedor.ivi.common.swing.table;

import static de.fendedor.ivi.common.swing.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.DefaultTableModel;

import lang.common.MessagesCommons;

import org.junit.jupiter.api.Test;

/**
 * Sortieren nach Vergleichswerten, Packen der Spalten und die Tabelle der Benutzereigenschaften (unter Xvfb).
 */
class TablesTest {

	private static final String LONG = "ein recht langer Zelleninhalt, der die Spalte verbreitert";
	private static final String LONGER = LONG + " und noch ein gutes Stück mehr Text dazu";

	/** Shows numbers as text but compares them as numbers. */
	private static class NumberModel extends DefaultTableModel implements ComparableTableModel {
		private static final long serialVersionUID = 1L;

		NumberModel() {
			super(new Object[][] { { "10" }, { null }, { "9" }, { "100" } }, new Object[] { "N" });
		}

		@Override
		public Comparable<?> getValueForComparison(int row, int col) {
			// The null cell yields null instead of going to Integer.valueOf, which would throw on
			// a null string.
			return getValueAt(row, col) == null ? null : Integer.valueOf((String) getValueAt(row, col));
		}
	}

	private static List<Object> viewColumn(JTable table, int col) {
		List<Object> values = new ArrayList<>();
		for (int row = 0; row < table.getRowCount(); row++)
			values.add(table.getValueAt(row, col));
		return values;
	}

	@Test
	void rowsSortByTheirComparisonValuesAndFilterByTheirText() throws Exception {
		onEdt(() -> {
			JTable table = new JTable(new NumberModel());
			ComparableTableRowSorter<NumberModel> sorter = new ComparableTableRowSorter<>((NumberModel) table.getModel());
			table.setRowSorter(sorter);
			// The first toggle sorts ascending with the null row first; the second reverses the
			// order, so null ends up last. The regex filter "^1" then drops "9" and the empty
			// cell.
			sorter.toggleSortOrder(0);
			assertEquals(Arrays.asList(null, "9", "10", "100"), viewColumn(table, 0));
			sorter.toggleSortOrder(0);
			assertEquals(Arrays.asList("100", "10", "9", null), viewColumn(table, 0));
			sorter.setRowFilter(RowFilter.regexFilter("^1"));
			assertEquals(List.of("100", "10"), viewColumn(table, 0));
		});
	}

	private static int width(JTable table, String text) {
		return table.getFontMetrics(table.getFont()).stringWidth(text);
	}

	/**
	 * The 150 by 100 preferred size keeps the view narrower than LONG; pack lays the frame out
	 * before it is shown.
	 */
	private static JFrame show(JScrollPane pane) {
		JFrame frame = new JFrame();
		pane.setPreferredSize(new Dimension(150, 100));
		frame.add(pane);
		frame.pack();
		frame.setVisible(true);
		return frame;
	}

	@Test
	void jxTablePacksOnceShownAndOnEveryChange() throws Exception {
		DefaultTableModel model = new DefaultTableModel(new Object[][] { { LONG, "b" } }, new Object[] { "A", "B" });
		JXTable table = onEdt(() -> new JXTable(model, TablePacker.RowsIncluded.VISIBLE_ROWS,
				TablePacker.DistributeExtraWidth.ALL_COLUMNS));
		// Before the table is in a shown window, its column still has the default width of 75.
		assertEquals(75, table.getColumnModel().getColumn(0).getPreferredWidth());
		// Added to a window already shown
		JScrollPane pane = new JScrollPane();
		JFrame frame = onEdt(() -> show(pane));
		try {
			// Setting the table as the view of an already visible window triggers the pack; the
			// later setValueAt shows that a model change repacks too.
			onEdt(() -> pane.setViewportView(table));
			assertTrue(table.getColumnModel().getColumn(0).getPreferredWidth() >= width(table, LONG));
			onEdt(() -> model.setValueAt(LONGER, 0, 0));
			assertTrue(table.getColumnModel().getColumn(0).getPreferredWidth() >= width(table, LONGER));
		} finally {
			onEdt(frame::dispose);
		}
	}

	@Test
	void jxTable2RepacksWhenItGetsItsFirstRowsButNotOnLaterData() throws Exception {
		DefaultTableModel model = new DefaultTableModel(new Object[] { "A", "B" }, 0);
		// Starts with no rows, so the first addRow is the change that should cause the repack.
		JXTable2 table = onEdt(() -> new JXTable2(model, -1, false));
		JFrame frame = onEdt(() -> show(new JScrollPane(table)));
		try {
			onEdt(() -> model.addRow(new Object[] { LONG, "b" }));
			// The repack is applied during layout, so the width is only read after frame.validate.
			onEdt(frame::validate);
			int packed = table.getColumnModel().getColumn(0).getPreferredWidth();
			assertTrue(packed >= width(table, LONG));
			onEdt(() -> model.setValueAt(LONGER, 0, 0));
			onEdt(frame::validate);
			// LONGER is wider than LONG, yet the width stays at its first packed value, so later
			// data does not repack.
			assertEquals(packed, table.getColumnModel().getColumn(0).getPreferredWidth());
		} finally {
			onEdt(frame::dispose);
		}
	}

	@Test
	void jxTable2AppliesTheRepackInTheLayoutThatMakesIt() throws Exception {
		DefaultTableModel model = new DefaultTableModel(new Object[][] { { "a", "b" } }, new Object[] { "A", "B" });
		JXTable2 table = onEdt(() -> new JXTable2(model, -1, true));
		JScrollPane pane = new JScrollPane(table);
		JFrame frame = onEdt(() -> show(pane));
		try {
			// addRow, validate and the check run in one event-thread task, so no later event can
			// apply the repack; the width must already be set by this one validate.
			onEdt(() -> {
				// Still fits the view, so the table keeps its width
				model.addRow(new Object[] { "ein Zelleninhalt", "b" });
				pane.validate();
				assertTrue(table.getColumnModel().getColumn(0).getWidth() >= width(table, "ein Zelleninhalt"));
			});
		} finally {
			onEdt(frame::dispose);
		}
	}

	@Test
	void userPropertiesAreEditedThroughTheirTable() throws Exception {
		// The keys are given in hash order. The key with the system prefix is kept out of the
		// visible rows and goes to getSystemProperties.
		Map<String, String> properties = new HashMap<>(Map.of("b", "2", "a", "1", "dortalio.system.x", "y"));
		UserPropertiesTable table = onEdt(() -> new UserPropertiesTable(properties));
		UserPropertiesTableModelAndHandler model = table.getModel();
		onEdt(() -> {
			// Sorted, internal keys kept apart, and a last row for a new property
			assertEquals(List.of("a", "b", ""), viewColumn(table, 0));
			assertEquals("dortalio.system.x", model.getSystemProperties().get(0).getKey());
			// Row 2 is the extra row for a new property; its value cell cannot be edited.
			assertFalse(model.isCellEditable(2, 1));

			// The last row takes a new key, trimmed
			model.setValueAt(" a ", 2, 0);
			assertEquals(List.of("a", "b", "a", ""), viewColumn(table, 0));
			assertEquals(Set.of("a"), model.getNonUniqueKeys());

			// Emptying key and value deletes the row
			model.setValueAt("", 0, 0);
			model.setValueAt(" ", 0, 1);
			assertEquals(List.of("b", "a", ""), viewColumn(table, 0));

			// Delete removes the selected rows, mapped from the sorted view to the model
			table.getRowSorter().toggleSortOrder(0);
			assertEquals(List.of("", "a", "b"), viewColumn(table, 0));
			table.setRowSelectionInterval(2, 2);
			KeyEvent delete = new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
			// The listeners are called directly, so the test needs no keyboard focus.
			for (KeyListener l : table.getKeyListeners())
				l.keyPressed(delete);
			assertEquals("a", model.getUserProperties().get(0).getKey());
			assertEquals(1, model.getUserProperties().size());
		});
	}

	@Test
	void userPropertiesDrawTheNewPropertyRowWhereTheSortPutsIt() throws Exception {
		UserPropertiesTable table = onEdt(() -> new UserPropertiesTable(new HashMap<>(Map.of("a", "1", "b", "2"))));
		onEdt(() -> {
			// After the sort, view row 0 is the empty new-property row, drawn with the localized
			// placeholder text, while view row 2 shows "b".
			table.getRowSorter().toggleSortOrder(0);
			assertEquals(MessagesCommons.getInstance().getString("dlg.editUserProperties.newProperty"),
					((JLabel) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0)).getText());
			assertEquals("b", ((JLabel) table.prepareRenderer(table.getCellRenderer(2, 0), 2, 0)).getText());
		});
	}
}

/*
 * Tests that Swing components built on LocalizedString update when the shared LocaleHolder
 * changes: combo box items, tab titles and tips, and table column headers. Each test starts in
 * German and switches to US, and the number 1234.5 shows the switch as 1.234,5 against 1,234.5.
 * Swing objects are built and changed on the EDT through onEdt, and the locale saved before each
 * test is put back after it.
 */
package de.fendedor.ivi.common.i18n.gui;

import static de.fendedor.ivi.common.swing.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.fendedor.ivi.common.general.i18n.LocaleHolder;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.LocalizedStringNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Einträge, Reiter und Spaltenköpfe folgen dem Sprachwechsel (unter Xvfb).
 */
class LocalizedSwingComponentsTest {

	private static final LocalizedString NUMBER = new LocalizedStringNumber(1234.5);
	private final LocaleHolder holder = LocaleHolder.getInstance();
	private Locale before;

	@BeforeEach
	void german() {
		before = holder.getLocale();
		holder.setLocale(Locale.GERMANY);
	}

	@AfterEach
	void restore() {
		holder.setLocale(before);
	}

	@Test
	void comboBoxRedrawsItsItemsAndSelectsByValue() throws Exception {
		LocalizedComboBox<Integer> combo = onEdt(() -> new LocalizedComboBox<>());
		List<ListDataEvent> changes = new ArrayList<>();
		onEdt(() -> {
			combo.addNamedItem(NUMBER, 1);
			combo.addNamedItem(new LocalizedStringNumber(2), 2);
			// The listener is added after the items, so only the locale change is recorded, not
			// the two additions.
			combo.getModel().addListDataListener(new ListDataListener() {
				@Override
				public void intervalAdded(ListDataEvent e) {
				}

				@Override
				public void intervalRemoved(ListDataEvent e) {
				}

				@Override
				public void contentsChanged(ListDataEvent e) {
					changes.add(e);
				}
			});
			holder.setLocale(Locale.US);
		});
		// A single CONTENTS_CHANGED event covers the whole list; its index1 equals 2, the number
		// of items.
		assertEquals(1, changes.size());
		assertEquals(ListDataEvent.CONTENTS_CHANGED, changes.get(0).getType());
		assertEquals(2, changes.get(0).getIndex1());
		onEdt(() -> {
			// The renderer is asked directly, with a fresh JList, for what the first item would
			// show.
			JLabel shown = (JLabel) combo.getRenderer().getListCellRendererComponent(new JList<>(),
					combo.getItemAt(0), 0, false, false);
			assertEquals("1,234.5", shown.getText());

			// The return value is the index of the item whose value is 2, which is 1.
			assertEquals(1, combo.setRealSelectedItem(2));
			assertEquals(2, combo.getRealSelectedItem());
			// An unknown value clears the selection
			assertEquals(-1, combo.setRealSelectedItem(3));
			assertNull(combo.getRealSelectedItem());
		});
	}

	@Test
	void tabTitlesAndTipsFollowUntilSetAsPlainText() throws Exception {
		LocalizedTabbedPane tabs = onEdt(() -> {
			LocalizedTabbedPane t = new LocalizedTabbedPane();
			t.addTab(NUMBER, new JLabel("eins"));
			t.addTab(NUMBER, new JLabel("zwei"));
			t.setToolTipTextAt(0, NUMBER);
			// A plain String title stops that tab from following the locale, so it still reads
			// "fest" below.
			t.setTitleAt(1, "fest");
			return t;
		});
		onEdt(() -> holder.setLocale(Locale.US));
		assertEquals("1,234.5", tabs.getTitleAt(0));
		assertEquals("1,234.5", tabs.getToolTipTextAt(0));
		assertEquals("fest", tabs.getTitleAt(1));
	}

	@Test
	void tableHeadersFollowTheLocale() throws Exception {
		// Only getColumnLocalizedName supplies names, so the header text must come from it.
		LocalizedTableModel model = new LocalizedTableModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public LocalizedString getColumnLocalizedName(int columnIndex) {
				return NUMBER;
			}

			@Override
			public int getRowCount() {
				return 0;
			}

			@Override
			public int getColumnCount() {
				return 1;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				return null;
			}
		};
		JTable table = onEdt(() -> new JTable(model));
		// The header is read once in German, so the US reading afterwards shows it was updated,
		// not fixed at creation.
		assertEquals("1.234,5", table.getColumnModel().getColumn(0).getHeaderValue());
		onEdt(() -> holder.setLocale(Locale.US));
		assertEquals("1,234.5", table.getColumnModel().getColumn(0).getHeaderValue());
	}
}

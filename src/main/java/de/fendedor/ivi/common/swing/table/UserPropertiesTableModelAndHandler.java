package de.fendedor.ivi.common.swing.table;

import de.fendedor.ivi.common.dataStructures.collections.ComparableItem;
import de.fendedor.ivi.common.dataStructures.collections.CustomProperties;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedTableModel;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import lang.common.MessagesCommons;

/**
 * The TableModel for Custom-Properties of a {@link CustomProperties}.<br>
 * Beside the standard-Requests for TableModel it also handles:
 * <ul>
 * <li>Keyboard Handling for deleting a line</li>
 * <li>rendering in another way
 * </ul>
 *
 * @see CustomProperties
 * @see ComparableItem
 *
 */
public class UserPropertiesTableModelAndHandler extends LocalizedTableModel implements ComparableTableModel,
		TableCellRenderer, KeyListener {

	/**
	 * Row index userProperties.size() is the trailing placeholder row for entering a new property;
	 * it never has an item behind it.
	 */
	private static final long serialVersionUID = 1L;

	private JTable tableUserProperties;

	/**
	 * This is the same sorted list built in the constructor, minus the internal keys, and it is
	 * edited in place by the row methods.
	 */
	private final List<ComparableItem<String, String>> userProperties;
	private final List<ComparableItem<String, String>> systemProperties;
	private final LocalizedString neueEigenschaftStr = MessagesCommons.getInstance().getLocalizedString(
		"dlg.editUserProperties.newProperty");

	public UserPropertiesTableModelAndHandler(JTable tableUserProperties, Map<String, String> customProperties) {
		this.tableUserProperties = tableUserProperties;

		// The map entries are sorted, then internal keys are moved out. The iterator's remove
		// avoids a ConcurrentModificationException, and both lists stay in sorted order.
		systemProperties = new LinkedList<ComparableItem<String, String>>();
		List<ComparableItem<String, String>> listEigenschaften = ComparableItem
			.createComparableItemListOutOfMap(customProperties);
		Collections.sort(listEigenschaften);
		Iterator<ComparableItem<String, String>> iter = listEigenschaften.iterator();
		while (iter.hasNext()) {
			ComparableItem<String, String> e = iter.next();
			if (CustomProperties.isInternalProperty(e.getKey())) {
				systemProperties.add(e);
				iter.remove();
			}
		}
		userProperties = listEigenschaften;
	}

	/**
	 * One shared renderer component serves every cell, so its alignment is reset on each call.
	 * Otherwise the centered placeholder cell would leak its alignment into later cells.
	 */
	private final DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
		int row, int column) {

		JLabel l = (JLabel) cellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		l.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);

		if (table.convertRowIndexToModel(row) == userProperties.size() && column == 0) { // neue Eigenschaft
			l.setText(neueEigenschaftStr.toString());
			l.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		}
		return l;
	}

	/**
	 * Ends an active cell edit so the typed value passes through setValueAt before the properties
	 * are read.
	 */
	public void commitTableCellEdit() {
		TableCellEditor editor = tableUserProperties.getCellEditor();
		if (editor != null) {
			editor.stopCellEditing();
		}
	}

	@Override
	public LocalizedString getColumnLocalizedName(int column) {
		switch (column) {
		case 0:
			return MessagesCommons.getInstance().getLocalizedString("dlg.editUserProperties.key");
		case 1:
			return MessagesCommons.getInstance().getLocalizedString("dlg.editUserProperties.value");
		default:
			return new SimpleLocalizedString(String.valueOf(column));
		}
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		// One extra row for the placeholder that adds a new property.
		return userProperties.size() + 1;
	}

	/**
	 * Returns the List of all user-properties
	 *
	 * @return the user-properties backing this model
	 */
	public List<ComparableItem<String, String>> getUserProperties() {
		// This is the live backing list. Changes made through it fire no table events.
		return userProperties;
	}

	/**
	 * Determines all keys that are not unique and returns them.<br>
	 * Note that this also returns an empty set when no key was found in the
	 * table-model
	 *
	 * @return a Set with all keys that had the same name
	 */
	public Set<String> getNonUniqueKeys() {
		// A key is reported on its second and later occurrence, detected through the previous
		// value returned by put. For example, keys a, b, a give {a}.
		Set<String> result = new HashSet<String>();
		Map<String, String> properties = new HashMap<String, String>();
		for (ComparableItem<String, String> e : userProperties) {
			Object o = properties.put(e.getKey(), e.getValue());
			if (o != null) {
				result.add(e.getKey());
			}
		}
		return result;
	}

	/**
	 * Returns all Keys that use a system-signature.<br>
	 * Note that this also returns an empty set when no key was found in the
	 * table-model
	 *
	 * @return a Set with all keys that use system-signatures
	 */
	public Set<String> getUserKeysWithSystemSignature() {
		// User rows can take an internal key through editing after construction, so this is
		// checked again here.
		Set<String> result = new HashSet<String>();
		for (ComparableItem<String, String> e : userProperties) {
			if (CustomProperties.isInternalProperty(e.getKey())) {
				result.add(e.getKey());
			}
		}
		return result;
	}

	/**
	 * Returns a value of a custom-property
	 *
	 * @param rowIndex
	 *            the line number
	 * @return the pair of key/value for the line defined by {@code rowindex}
	 *         or null, if nothing was found
	 */
	public ComparableItem<String, String> getUserProperty(int rowIndex) {
		if (rowIndex >= 0 && rowIndex < userProperties.size()) {
			return userProperties.get(rowIndex);
		}
		return null;
	}

	/**
	 * Gets the list of all System-Properties
	 *
	 * @return the list of system properties
	 */
	public List<ComparableItem<String, String>> getSystemProperties() {
		return systemProperties;
	}

	/**
	 * Adds a new row at the end of the table
	 *
	 * @return the index of the new row
	 */
	public int addZeile(String key, String value) {
		return addZeile(new ComparableItem<String, String>(key, value));
	}

	public int addZeile(ComparableItem<String, String> e) {
		userProperties.add(e);
		int r = userProperties.size() - 1;
		fireTableRowsInserted(r, r);
		return r;
	}

	/**
	 * Out-of-range indices, including the placeholder row, are ignored.
	 */
	public void löscheZeile(int rowIndex) {
		if (rowIndex >= 0 && rowIndex < userProperties.size()) {
			userProperties.remove(rowIndex);
			fireTableRowsDeleted(rowIndex, rowIndex);
		}
	}

	public void löscheZeilen(int[] rows) {
		// Sorts the caller's array in place, then deletes from the highest index down so that each
		// removal leaves the indices still to be removed unshifted. For example, {1, 3} removes 3
		// first, then 1.
		Arrays.sort(rows);
		for (int i = rows.length - 1; i >= 0; i--) {
			löscheZeile(rows[i]);
		}
	}

	/**
	 * Both bounds are clamped to 0..size-1. For example, with 5 rows, (3, 10) removes rows 3 and
	 * 4, and one event covers the whole range.
	 */
	public void löscheZeilen(int rowIndexFrom, int rowIndexTo) {
		if (userProperties.isEmpty()) {
			return;
		}
		if (rowIndexFrom < 0) {
			rowIndexFrom = 0;
		}
		if (rowIndexFrom >= userProperties.size()) {
			rowIndexFrom = userProperties.size() - 1;
		}
		if (rowIndexTo < 0) {
			rowIndexTo = 0;
		}
		if (rowIndexTo >= userProperties.size()) {
			rowIndexTo = userProperties.size() - 1;
		}

		if (rowIndexFrom > rowIndexTo) {
			return;
		}

		for (int i = rowIndexTo; i >= rowIndexFrom; i--) {
			userProperties.remove(i);
		}
		fireTableRowsDeleted(rowIndexFrom, rowIndexTo);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		if (rowIndex == userProperties.size()) { // neue Eigenschaft
			return "";
		}

		Map.Entry<String, String> eigenschaft = getUserProperty(rowIndex);
		if (eigenschaft == null) {
			return "";
		}
		switch (columnIndex) {
		case 0: {
			String name = eigenschaft.getKey();
			return (name == null) ? "" : name;
		}
		case 1: {
			String value = eigenschaft.getValue();
			return (value == null) ? "" : value;
		}
		default:
			return "";
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Comparable<?> getValueForComparison(int rowIndex, int columnIndex) {
		// getValueAt only ever returns a String, so this cast holds.
		return (Comparable<String>) getValueAt(rowIndex, columnIndex);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// On the placeholder row only the key can be entered.
		if (rowIndex >= userProperties.size() && columnIndex != 0) {
			return false; // neue Eigenschaft (nur key setzen)
		}
		return true;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

		// The placeholder row edits a fresh item that is appended only once it holds text.
		boolean neueEigenschaft = (rowIndex == userProperties.size());
		ComparableItem<String, String> eigenschaft =
				neueEigenschaft ? new ComparableItem<String, String>("", "") : getUserProperty(rowIndex);
		if (eigenschaft == null) {
			return;
		}

		// Input is trimmed and null is stored as "". A row whose key and value both end up empty
		// is deleted, and an empty placeholder edit is dropped.
		if (aValue == null) {
			aValue = "";
		}

		switch (columnIndex) {
		case 0: {
			eigenschaft.setKey(aValue.toString().trim());
			break;
		}
		case 1: {
			eigenschaft.setValue(aValue.toString().trim());
			break;
		}
		default:
			break;
		}

		boolean ok = false;
		ok |= ((eigenschaft.getKey() != null) && !eigenschaft.getKey().isEmpty());
		ok |= ((eigenschaft.getValue() != null) && !eigenschaft.getValue().isEmpty());
		if (ok) {
			if (neueEigenschaft) {
				addZeile(eigenschaft);
			} else {
				fireTableCellUpdated(rowIndex, columnIndex);
			}
		} else {
			if (!neueEigenschaft) {
				löscheZeile(rowIndex); // gelöscht
			}
		}

	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Only events from the owning table are handled.
		if (e.getSource() != tableUserProperties) {
			return;
		}
		if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			int[] idx = tableUserProperties.getSelectedRows();
			if (idx.length > 0) {

				// Selected rows are view indices. They are mapped to model indices because the
				// table may be sorted or filtered.
				for (int i = 0; i < idx.length; i++) {
					idx[i] = tableUserProperties.convertRowIndexToModel(idx[i]);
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

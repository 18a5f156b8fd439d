/*
 * A combo box whose entries are NamedItem pairs: a LocalizedString label in O1 and a value of type
 * T in O2, returned by the getReal methods. On construction the box registers with LocaleHolder,
 * and on each locale change it fires contentsChanged to the model's listeners so the labels are
 * drawn again. setModel wraps every mutable model in LocalizedComboBoxModel, which forwards
 * storage and listeners to it. setRenderer wraps every renderer so that a separator can be drawn
 * below the item indices in separatorIndices.
 */
package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.dataStructures.collections.NamedItem;
import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocaleHolder;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Combobox mit Mehrsprachigkeit.
 *
 * @param <T> Datentyp der Items
 *
 *
 */
public class LocalizedComboBox<T> extends JComboBox<NamedItem<LocalizedString, T>> implements LocaleChangedListener {
	private static final long serialVersionUID = -2586036899299763454L;

	/**
	 * Items, selection and listeners all live in the delegate; the DefaultComboBoxModel base
	 * mainly makes the cast in localeChanged succeed.
	 */
	private class LocalizedComboBoxModel extends DefaultComboBoxModel<NamedItem<LocalizedString, T>> {

		private static final long serialVersionUID = 1L;

		private MutableComboBoxModel<NamedItem<LocalizedString, T>> delegate;

		public LocalizedComboBoxModel(MutableComboBoxModel<NamedItem<LocalizedString, T>> model) {
			delegate = model;
		}

		@Override
		public int getSize() {
			return delegate.getSize();
		}

		@Override
		public void setSelectedItem(Object anItem) {
			if (anItem == null) {
				delegate.setSelectedItem(null);
			}
			else {
				if (anItem instanceof NamedItem) {
					delegate.setSelectedItem(anItem);
				}
				else {
					// A raw object, such as a value typed into an editable combo, is wrapped with
					// a SimpleLocalizedString label and the object itself, unchecked-cast to T, as
					// value.
					delegate.setSelectedItem(new NamedItem<LocalizedString, T>(new SimpleLocalizedString(anItem), (T) anItem));
				}
			}
		}

		@Override
		public NamedItem<LocalizedString, T> getElementAt(int index) {
			return delegate.getElementAt(index);
		}

		@Override
		public void addListDataListener(ListDataListener l) {
			delegate.addListDataListener(l);
		}

		@Override
		public Object getSelectedItem() {
			return delegate.getSelectedItem();
		}

		@Override
		public void removeListDataListener(ListDataListener l) {
			delegate.removeListDataListener(l);
		}

		@Override
		public ListDataListener[] getListDataListeners() {
			// The listeners are registered with the delegate, so they are read from it as well.
			return delegate instanceof AbstractListModel ? ((AbstractListModel<?>) delegate).getListDataListeners() : super.getListDataListeners();
		}

		@Override
		public void addElement(NamedItem<LocalizedString, T> item) {
			delegate.addElement(item);
		}

		@Override
		public void removeElement(Object obj) {
			delegate.removeElement(obj);

		}

		@Override
		public void insertElementAt(NamedItem<LocalizedString, T> item, int index) {
			delegate.insertElementAt(item, index);

		}

		@Override
		public void removeElementAt(int index) {
			delegate.removeElementAt(index);
		}

		@Override
		public void removeAllElements() {
			// Removal is forwarded as a whole when the delegate is a DefaultComboBoxModel; other
			// models have their items removed one by one.
			if (delegate instanceof DefaultComboBoxModel) {
				((DefaultComboBoxModel) delegate).removeAllElements();
			}
			else {
				// Removal runs from the last index down, so the indices still to be removed do not
				// shift.
				for (int i = delegate.getSize() - 1; i >= 0; i--) {
					delegate.removeElementAt(i);
				}
			}
		}

	}

	/**
	 * Item indices with a separator drawn below them. These indices are not moved when single
	 * items are inserted or removed; only removeAllItems and removeAllSeparator clear them.
	 */
	private final Collection<Integer> separatorIndices = new HashSet<Integer>();

	public LocalizedComboBox() {
		super();
		// The JComboBox no-argument constructor installs its default model through the overridden
		// setModel, so the wrapper model is already in place.
		LocaleHolder.getInstance().registerListener(this);
	}

	/**
	 * @param itemList die Items
	 */
	public LocalizedComboBox(List<NamedItem<LocalizedString, T>> itemList) {
		this();
		for (NamedItem<LocalizedString, T> item : itemList) {
			this.addNamedItem(item);
		}
	}

	@Override
	public void localeChanged(Locale locale) {
		// ComboBox-Display aktualisieren
		final DefaultComboBoxModel<Object> model = (DefaultComboBoxModel) this.getModel();

		// Update ComboBox-Display (re-using the ComboBox's list data listeners)
		final ListDataListener[] listeners = model.getListDataListeners();

		// Informs the model's listeners of changed contents so that the combo and its popup draw
		// the labels again in the new locale.
		ListDataEvent e = new ListDataEvent(model, 0, 0, model.getSize());
		for (final ListDataListener listener : listeners) {
			listener.contentsChanged(e);
		}
	}

	@Override
	public void setModel(ComboBoxModel<NamedItem<LocalizedString, T>> model) {
		if (model instanceof MutableComboBoxModel) {
			super.setModel(new LocalizedComboBoxModel((MutableComboBoxModel) model));
		}
		else {
			// Immutable models are rejected because the wrapper needs add and remove operations.
			throw new IllegalArgumentException("Only MutableComboBoxModel allowed!");
		}
	}

	/**
	 * Wählt in der ComboBox den angegebenen Eintrag (nicht zu verwechseln mit <code>setSelectedIndex</code> und <code>setSelectedItem</code>!)
	 * @param item eine Instanz eines Eintrags in der ComboBox
	 * @return Index-Position des ausgewählte Eintrags in der ComboBox (-1 wenn nichts ausgewählt wurde)
	 */
	public int setRealSelectedItem(T item) {
	    // Values are compared with Objects.equals and the first match wins. With items
	    // (A,1),(B,2), passing 2 selects index 1 and returns 1; passing 3 clears the selection and
	    // returns -1.
	    final int len = this.getItemCount();
	    for (int i = 0; i < len; i++) {
	        if (Objects.equals(item, this.getItemAt(i).getO2())) {
	            this.setSelectedIndex(i);
	            return i;
	        }
	    }
	    // nothing found, so set the current selected item to null
	    this.setSelectedItem(null);
	    return -1;
	}

	@SuppressWarnings("unchecked")
	public T getRealSelectedItem() {
		final NamedItem<LocalizedString, T> selected = (NamedItem<LocalizedString, T>) super.getSelectedItem();
		if (selected == null) {
			return null;
		}
		return selected.getO2();
	}

	/**
	 * Returns the label of the selection, or null when nothing is selected.
	 */
	public LocalizedString getRealSelectedItemText() {
		final NamedItem<LocalizedString, T> selected = (NamedItem<LocalizedString, T>) super.getSelectedItem();
		if (selected == null) {
			return null;
		}
		return selected.getO1();
	}

	@SuppressWarnings("unchecked")
	public T getRealItemAt(int index) {
		final NamedItem<LocalizedString, T> selected = super.getItemAt(index);
		if (selected == null) {
			return null;
		}
		return selected.getO2();
	}

	@Override
	public void setRenderer(ListCellRenderer renderer) {
		// Every renderer is wrapped, including one taken from getRenderer, which then nests a
		// second wrapper.
		super.setRenderer(new ComboBoxSeparatorRenderer(renderer));
	}

	public void addNamedItem(LocalizedString name, T itemValue) {
		addNamedItem(new NamedItem<LocalizedString, T>(name, itemValue));
	}

	public void addNamedItem(NamedItem<LocalizedString, T> item) {
		super.addItem(item);
	}

	public void insertNamedItemAt(NamedItem<LocalizedString, T> item, int index) {
		super.insertItemAt(item, index);
	}

	public void insertNamedItemAt(LocalizedString name, T realItem, int index) {
		insertNamedItemAt(new NamedItem<LocalizedString, T>(name, realItem), index);
	}

	public void addSeparator() {
		if (getItemCount() == 0) {
			return;
		}
		// Marks the current last item, so the line falls between it and the next item added; with
		// three items, index 2 is marked. An empty combo gets no separator.
		separatorIndices.add(Integer.valueOf(getItemCount() - 1));
	}

	public void addSeparatorAt(int index) {
		// Only indices from 1 to count-1 are taken; with four items, 1 to 3 are accepted and
		// others are ignored silently.
		if (index < 1 || index > getItemCount() - 1) {
			return;
		}
		separatorIndices.add(Integer.valueOf(index));
	}

	public void removeAllSeparator() {
		this.separatorIndices.clear();
	}

	@Override
	public void removeAllItems() {
		separatorIndices.clear();
		super.removeAllItems();
	}

	public List<T> getRealItems(int from, int to) {
		// Both bounds are inclusive: from 2 to 4 returns three values.
		List<T> l = new ArrayList<>(to - from + 1);
		for (int i = from; i <= to; i++) {
			l.add(getRealItemAt(i));
		}
		return l;
	}

	@Override
	@SuppressWarnings("unchecked")
	public NamedItem<LocalizedString, T> getSelectedItem() {
		return (NamedItem<LocalizedString, T>) super.getSelectedItem();
	}

	/**
	 * ListCellRenderer zum Einzeichnen von Seperatoren
	 *
	 */
	@SuppressWarnings("rawtypes")
	private class ComboBoxSeparatorRenderer implements ListCellRenderer {
		private final ListCellRenderer delegate;
		private final JPanel separatorPanel;
		private final JSeparator separator;

		public ComboBoxSeparatorRenderer(ListCellRenderer delegate) {
			this.delegate = delegate;
			this.separator = new JSeparator(SwingConstants.HORIZONTAL);
			separatorPanel = new JPanel(new BorderLayout());
		}

		@Override
		public Component getListCellRendererComponent(
				JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			Component comp = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (separatorIndices.contains(Integer.valueOf(index))) {
				separatorPanel.removeAll();
				separatorPanel.add(comp, BorderLayout.CENTER);
				separatorPanel.add(separator, BorderLayout.SOUTH);
				return separatorPanel;
			}
			else {
				return comp;
			}
		}
	}
}

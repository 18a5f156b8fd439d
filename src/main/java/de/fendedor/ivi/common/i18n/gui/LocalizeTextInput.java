/*
 * Edits one LocalizedStringData through a text field paired with a combo box that chooses which
 * locale entry the field shows. Before any switch, the trimmed field text is written back into the
 * data under currentLocale, and updateaGui then rebuilds the combo and reloads the field. The
 * combo lists a default entry for the null locale, the data's locale ids in sorted order, and two
 * action entries: one adds a language through ChooseLanguageDialog, the other clears all entries.
 * Every document change of the field is forwarded to the registered ChangeListeners.
 */
package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.dataStructures.collections.NamedItem;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.LocalizedStringData;
import de.fendedor.ivi.common.swing.InputDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lang.common.MessagesCommons;

import net.miginfocom.swing.MigLayout;

/**
 * Textfeld mit Unterstützung für Mehrsprachigkeit
 *
 *
 */
public class LocalizeTextInput extends JPanel implements ActionListener, MouseListener, DocumentListener {

	private static final long serialVersionUID = 1L;

	JTextField textField;
	JComboBox comboBox;

	LocalizedStringData data;

	/**
	 * Aktueller Locale von data.
	 * Wenn null, dann wird die Defaultklausel genommen.
	 */
	String currentLocale;
	private final LocalizedString defaultLocaleId;
	private final LocalizedString addId;
	private final LocalizedString deleteAll;

	/**
	 * True only while updateaGui rebuilds the combo, so that actionPerformed ignores the action
	 * events fired by removeAllItems, addItem and setSelectedItem instead of saving text and
	 * rebuilding again.
	 */
	boolean updating = false;
	/**
	 * Shown in a popup on a right click on the combo; it empties the entry of the current locale
	 * and switches back to the default entry.
	 */
	private final LocalizedMenuItem itemLöschen;

	/**
	 * Notified on every document event, including the setText done by updateaGui, because the
	 * updating flag does not apply to document events.
	 */
	private final List<ChangeListener> listeners = new ArrayList<>();

	public LocalizeTextInput(LocalizedStringData data) {
		MessagesCommons m = MessagesCommons.getInstance();
		itemLöschen = new LocalizedMenuItem(m.getLocalizedString("dlg.button.delete"));

		defaultLocaleId = m.getLocalizedString("LocalizeTextInput.otherLanguage");
		addId = m.getLocalizedString("LocalizeTextInput.addLanguage");
		deleteAll = m.getLocalizedString("LocalizeTextInput.deleteAll");

		this.textField = new JTextField(10);
		comboBox = new JComboBox<>();
		comboBox.setRenderer(new Renderer());
		// The data is loaded before any listeners are attached, so the first fill of the combo and
		// the field triggers neither actionPerformed nor informChange.
		setData(data);

		comboBox.addActionListener(this);
		comboBox.addMouseListener(this);
		itemLöschen.addActionListener(this);

		textField.getDocument().addDocumentListener(this);

		setLayout(new MigLayout("ins 0, fill, gap 0 0", "[grow][]"));
		add(textField, "grow");
		add(comboBox, "growy");
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	protected void informChange() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listeners) {
			l.stateChanged(e);
		}
	}

	@Override
	public void requestFocus() {
		textField.requestFocus();
	}

	/**
	 * Stores the trimmed field text into data under currentLocale before returning it, so this
	 * getter changes the held object.
	 */
	public LocalizedStringData getData() {
		String text = textField.getText().trim();
		data.putName(currentLocale, text);
		return data;
	}

	public void setData(LocalizedStringData data) {
		this.data = data;
		updateaGui();
	}

	/**
	 * The text typed so far is saved under the old locale first. An id that data does not list
	 * falls back to null, the default entry: with locales "de" and "en", passing "fr" selects the
	 * default entry.
	 */
	public void setCurrentLocale(String l) {
		String text = textField.getText().trim();
		data.putName(currentLocale, text);
		if (!data.getAvailableLocaleIds().contains(l)) {
			l = null;
		}
		currentLocale = l;
		updateaGui();
	}

	private void updateaGui() {
		try {
			updating = true;
			comboBox.removeAllItems();
			comboBox.addItem(defaultLocaleId);
			List<String> list = new ArrayList<>(data.getAvailableLocaleIds());
			// The null locale is represented by the defaultLocaleId entry at the top, so it is
			// removed before the ids are sorted.
			list.remove(null);
			Collections.sort(list);
			for (String s : list) {
				if (s != null) {
					comboBox.addItem(s);
				}
			}
			comboBox.addItem(addId);
			comboBox.addItem(deleteAll);
			textField.setText(data.toString(currentLocale));
			// The default entry is selected by its marker object when currentLocale is null;
			// actionPerformed compares selections by identity against these same marker instances.
			comboBox.setSelectedItem(currentLocale == null ? defaultLocaleId : currentLocale);
		}
		finally {
			updating = false;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (updating) {
			return;
		}
		if (e.getSource() == comboBox) {
			// The current text is saved before the selection is acted on, because each branch
			// below reloads or clears the field.
			String text = textField.getText().trim();
			data.putName(currentLocale, text);
			Object sel = comboBox.getSelectedItem();
			if (sel == addId) {
				ChooseLanguageDialog dlg = new ChooseLanguageDialog();
				dlg.setVisible(true);
				if (dlg.isOk()) {
					currentLocale = dlg.lang;
					// The new locale gets the placeholder text "?" so that it has an entry in data
					// when updateaGui lists the available locale ids.
					data.putName(currentLocale, "?");
					updateaGui();
				}
				else {
					// On cancel, the entry that was active before is selected again.
					comboBox.setSelectedItem(currentLocale == null ? defaultLocaleId : currentLocale);
				}
				return;
			}
			if (sel == deleteAll) {
				// Clearing the field fires document events, so the change listeners are informed
				// before the data itself is cleared.
				textField.setText("");
				data.clear();
				comboBox.setSelectedItem(defaultLocaleId);
				return;
			}
			String lang;
			if (sel == defaultLocaleId) {
				lang = null;
			}
			else {
				lang = sel.toString();
			}
			// The combo is rebuilt only when the selected object is not the current locale object.
			if (sel != currentLocale) {
				currentLocale = lang;
				updateaGui();
			}
		}
		else if (e.getSource() == itemLöschen) {
			data.putName(currentLocale, "");
			currentLocale = null;
			updateaGui();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == comboBox) {
			// The popup appears only for a single click with the right mouse button, and only
			// while a non-default locale is active.
			if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON3 && currentLocale != null) {
				JPopupMenu menu = new JPopupMenu();
				menu.add(itemLöschen);
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	@Override
	public void mousePressed(MouseEvent e) {
	}
	@Override
	public void mouseReleased(MouseEvent e) {
	}
	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Shows each locale id as "id - language name", for example "de - German" when the default
	 * locale is English; the three marker entries keep their own text.
	 */
	private class Renderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (value != defaultLocaleId && value != addId && value!=deleteAll) {
				value = value.toString() + " - " + new Locale(value.toString()).getDisplayLanguage();
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}

	/**
	 * Offers each language code from Locale.getAvailableLocales that data does not have yet, with
	 * duplicates removed by a set and entries ordered by NamedItem's sorting. The code of the
	 * chosen entry ends up in lang.
	 */
	private class ChooseLanguageDialog extends InputDialog {

		private static final long serialVersionUID = 1L;

		JComboBox comboBoxLang = new JComboBox<>();

		String lang;

		public ChooseLanguageDialog() {
			super(LocalizeTextInput.this, null, false);

			Set<String> exclude = data.getAvailableLocaleIds();
			Set<String> langs = new HashSet<>();
			for (Locale l : Locale.getAvailableLocales()) {
				String s = l.getLanguage();
				if (!exclude.contains(s)) {
					langs.add(s);
				}
			}
			List<NamedItem<String, String>> nis = new ArrayList<>();
			for (String s : langs) {
				nis.add(new NamedItem(s + " - " + new Locale(s).getDisplayLanguage(), s));
			}
			Collections.sort(nis);
			for (NamedItem<String, String> ni : nis) {
				comboBoxLang.addItem(ni);
			}
			comboBoxLang.setSelectedIndex(0);

			setLayout(new MigLayout("fill, wrap 1"));

			add(comboBoxLang, "growx");

			add(buildDialogButtonsComponent(true, true, false), "growx");
		}

		@Override
		protected boolean applyAction() {
			// Without a selection it returns false and lang stays null.
			Object sel = comboBoxLang.getSelectedItem();
			if (sel == null) {
				return false;
			}
			NamedItem<String, String> ni = (NamedItem<String, String>) sel;
			lang = ni.getO2();
			return true;
		}

	}

	/**
	 * Each of the three document callbacks only forwards to informChange.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		informChange();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		informChange();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		informChange();
	}

}

/*
 * Turns an editable JComboBox into a type-ahead list. Each typed key makes a
 * SuggestComboxModelCreator build a model for the editor text, and the creator passes it back
 * through setModel, which installs it, restores text and caret and opens or closes the popup.
 * lastSearchText holds the text last searched or accepted, so a query runs only when the text
 * changed. Right arrow, or Enter with nothing selected, accepts the first suggestion.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.tools.StringTools;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.JTextComponent;

/**
 * Decorator to manage suggestive business for a Swing {@link JComboBox}.
 */
public class SuggestComboxDecorator {

	private final JComboBox comboBox;
	private final JTextComponent field;
	private final SuggestComboxModelCreator comboxModelCreator;

	public static class DefaultSuggestComboxModelCreator implements
			SuggestComboxModelCreator {

		private final List<String> strings;
		private final int minLength;
		private final boolean caseSensitive;

		public DefaultSuggestComboxModelCreator(Collection<String> strings,
				int minLength, boolean caseSensitive) {
			// Keeps a copy without null entries, sorted in the default locale's collation order.
			this.strings = new ArrayList<String>(strings.size());
			for (String s : strings) {
				if (s != null) {
					this.strings.add(s);
				}
			}
			Collections.sort(this.strings, Collator.getInstance());
			this.minLength = minLength;
			this.caseSensitive = caseSensitive;
		}

		@Override
		public synchronized void createAndSetSuggestComboxModel(String text,
				SuggestComboxDecorator decoator) {
			if (text == null) {
				text = "";
			}
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			// Text shorter than minLength gives an empty model, e.g. minLength 2 and text "B".
			// Empty text matches every string through startsWith.
			if (minLength <= text.length()) {
				for (String s : strings) {
					if (((text.length() == 0) || caseSensitive) ? s
							.startsWith(text) : StringTools.startWithIgnoreCase(
							s, text)) {
						model.addElement(s);
					}
				}
			}
			decoator.setModel(model);
		}

		public List<String> getStrings() {
			// Returns the held list itself, not a copy.
			return strings;
		}

		@Override
		public boolean isAsyncron() {
			return false;
		}

	}

	private final ListenerImpls listener = new ListenerImpls();
	private String lastSearchText;

	public SuggestComboxDecorator(JComboBox comboBox,
			SuggestComboxModelCreator comboxModelCreator) {
		this.comboBox = comboBox;
		this.comboxModelCreator = comboxModelCreator;
		// The check runs before the combo box is made editable or a listener is attached.
		if (!(comboBox.getEditor().getEditorComponent() instanceof JTextField)) {
			throw new IllegalArgumentException(
					"Only Comboboxes with JTextField editor supported!");
		}
		comboBox.setEditable(true);
		field = (JTextComponent) comboBox.getEditor().getEditorComponent();
		field.addKeyListener(listener);
	}

	public String getText() {
		return field.getText();
	}

	public void setText(String text) {
		if (text == null) {
			text = "";
		}
		field.setText(text);
		// Recording the text keeps the next typed key from searching it again.
		lastSearchText = text;
		comboxModelCreator.createAndSetSuggestComboxModel(text, this);
	}

	public JTextComponent getField() {
		return field;
	}

	public void setModel(ComboBoxModel model) {
		// Text and caret are saved because swapping the model and clearing the selection can
		// overwrite the editor text.
		String text = field.getText();
		int caretPosition = field.getCaretPosition();
		comboBox.setModel(model);
		comboBox.setSelectedIndex(-1);
		model.addListDataListener(listener);
		if (comboBox.isShowing() && field.hasFocus()) {
			if (model.getSize() == 0) {
				comboBox.hidePopup();
			} else {
				comboBox.showPopup();
			}
		}
		field.setText(text);
		field.setCaretPosition(caretPosition);
	}

	public String getLastSearchText() {
		return lastSearchText;
	}

	private class ListenerImpls implements ListDataListener, KeyListener {

		public void keyPressed(KeyEvent ke) {
			int code = ke.getKeyCode();
			if (code == KeyEvent.VK_RIGHT) {
				// right arrow takes over the first suggestion
				try {
					// setSelectedIndex throws IllegalArgumentException on an empty model, so with
					// no suggestions the key does nothing.
					comboBox.setSelectedIndex(0);
					lastSearchText = field.getText();
				} catch (IllegalArgumentException ex) {
				}
			}
			try {
				if (code == KeyEvent.VK_ENTER && comboBox.getSelectedIndex() < 0) {
					comboBox.setSelectedIndex(0);
					lastSearchText = field.getText();
				}
			} catch (IllegalArgumentException ex) {
			}
		}

		public void keyTyped(final KeyEvent ke) {
			// Deferred so that the field text already contains the typed character.
			EventQueue.invokeLater(new Runnable() {

				public void run() {
					int code = ke.getKeyCode();
					if ((code == KeyEvent.VK_SHIFT)
							|| (code == KeyEvent.VK_CONTROL)
							|| (code == KeyEvent.VK_ALT)) {
						return;
					}
					if (ke.getKeyChar() == KeyEvent.VK_ESCAPE) {
						comboBox.hidePopup();
						return;
					}
					if (ke.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
						String text = field.getText();
						if (!text.equals(lastSearchText)) {
							lastSearchText = text;
							// An asynchronous creator answers later, so suggestions for the old
							// text are cleared first.
							if (comboxModelCreator.isAsyncron()) {
								setModel(new DefaultComboBoxModel());
							}
							comboxModelCreator
									.createAndSetSuggestComboxModel(text,
											SuggestComboxDecorator.this);
						}
					}
				}

			});
		}

		public void keyReleased(KeyEvent e) {
		}

		public void intervalRemoved(ListDataEvent e) {
			listSelChanded();
		}

		public void intervalAdded(ListDataEvent e) {
			listSelChanded();
		}

		public void contentsChanged(ListDataEvent e) {
			listSelChanded();
		}

		private void listSelChanded() {
			// When the model changes while an item is selected, the editor text then comes from
			// that item, and recording it stops it from counting as a new search.
			Object sel = comboBox.getSelectedItem();
			if (sel != null) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						// name nicht korrigieren wenn Suche unverändert
						lastSearchText = field.getText();
					}
				});
			}
		}
	}

	/**
	 * The creator shown passes its model to setModel before returning and so reports false from
	 * isAsyncron.
	 */
	public interface SuggestComboxModelCreator {

		public void createAndSetSuggestComboxModel(String text,
				SuggestComboxDecorator decorator);

		public boolean isAsyncron();
	}
}

/*
 * A right-aligned text field that accepts and holds one number, parsed and shown through a
 * replaceable NumberFormat. The inner NumberDocument filters each insertion as it is typed. The
 * parsed value lives in lastValue and is refreshed only when the text differs from lastInputText,
 * on permanent focus loss or on a getValue call, with checkLastValue clamping it to the optional
 * min and max. Arrow keys step the value by the increment. The field can also serve as a combo box
 * editor, a table or tree cell editor, or a table cell renderer, and each of these reuses this
 * same field instance.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.swing.text.XHintTextField;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.ComboBoxEditor;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.tree.TreeCellEditor;

import net.miginfocom.swing.MigLayout;

/**
 * See main for examples
 * 
 * 
 */
public class Numberfield extends XHintTextField {
	private static final long serialVersionUID = 1L;

	/**
	 * Demo window that shows the sign, digit, negative, float and maximum options side by side.
	 */
	public static void main(String[] args) {
		JFrame f = new JFrame();
		f.setLayout(new MigLayout("wrap 1"));
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		Numberfield nf;
		f.add(nf = new Numberfield(new SimpleLocalizedString("all"), 10, NumberFormat.getInstance(), true, true)); //$NON-NLS-1$
		f.add(nf = new Numberfield(new SimpleLocalizedString("all, max 5 signs"), 10, NumberFormat.getInstance(), true, true)); //$NON-NLS-1$
		nf.setMaxSigns(5);
		f.add(nf = new Numberfield(new SimpleLocalizedString("all, max 5 digits"), 10, NumberFormat.getInstance(), true, true)); //$NON-NLS-1$
		nf.setMaxDigits(5);
		f.add(nf = new Numberfield(new SimpleLocalizedString("not neg"), 10, NumberFormat.getInstance(), false, true)); //$NON-NLS-1$
		f.add(nf = new Numberfield(new SimpleLocalizedString("not float"), 10, NumberFormat.getInstance(), true, false)); //$NON-NLS-1$
		f.add(nf = new Numberfield(new SimpleLocalizedString("not float, not neg"), 10, NumberFormat.getInstance(), false, false)); //$NON-NLS-1$

		Numberfield numberfield = new Numberfield(new SimpleLocalizedString("max 10.000"), 10, NumberFormat.getInstance(), false, false); //$NON-NLS-1$
		// Only a maximum is set; with a null minimum there is no lower clamp.
		numberfield.setMinMaxValue(null, Integer.valueOf(10000));
		f.add(numberfield);

		f.pack();
		f.setVisible(true);
	}

	private final boolean allowNegativeNumbers;
	private final boolean allowFloatNumbers;
	private NumberFormat numberFormat;
	/**
	 * Text as it was last parsed or formatted. When the field text differs from it, the input
	 * counts as edited and is parsed again; null forces the next parse.
	 */
	private String lastInputText;
	/**
	 * Parsed and clamped value, or null when the text is empty or unparseable.
	 */
	private Number lastValue;
	/**
	 * Separator characters taken from the format symbols; they are 0 when the format gives none or
	 * when floats are off.
	 */
	private char charGroupingSeparator;
	private char charDecimalSeparator;
	private String strExponentSeparators;
	private char charNegativPrefix;
	/**
	 * Step used by the arrow keys; null turns stepping off.
	 */
	private Number increment = Integer.valueOf(1);
	private Number maxValue;
	private Number minValue;
	/**
	 * Limits on the total number of characters and on the number of digits; -1 means no limit.
	 */
	private int maxSigns = -1;
	private int maxDigits = -1;
	private boolean selectAllOnFocus = true;

	public Numberfield(int columns, NumberFormat numberFormat, boolean allowNegativeNumbers, boolean allowFloatNumbers) {
		this(null, columns, numberFormat, allowNegativeNumbers, allowFloatNumbers);
	}

	public Numberfield(LocalizedString helpString, int columns, NumberFormat numberFormat, boolean allowNegativeNumbers, boolean allowFloatNumbers) {
		super(helpString, true);
		setDocument(new NumberDocument());
		setColumns(columns);
		setHorizontalAlignment(SwingConstants.RIGHT);
		this.allowNegativeNumbers = allowNegativeNumbers;
		this.allowFloatNumbers = allowFloatNumbers;
		updateNumberFormat(numberFormat);
	}

	/**
	 * Caches the separators that the document filter needs. Without a DecimalFormat all of them
	 * are 0. Without float support the decimal and exponent separators are cleared, so only whole
	 * numbers can be typed.
	 */
	private void updateNumberFormat(NumberFormat newNumberFormat) {
		if (newNumberFormat == null)
			throw new NullPointerException();
		numberFormat = newNumberFormat;
		if (numberFormat instanceof DecimalFormat) {
			DecimalFormat df = (DecimalFormat) numberFormat;
			DecimalFormatSymbols sym = df.getDecimalFormatSymbols();
			charGroupingSeparator = sym.getGroupingSeparator();
			if (allowFloatNumbers) {
				charDecimalSeparator = sym.getDecimalSeparator();
				strExponentSeparators = sym.getExponentSeparator();
			} else {
				charDecimalSeparator = 0;
				strExponentSeparators = ""; //$NON-NLS-1$
			}
			charNegativPrefix = sym.getMinusSign();
		} else {
			charGroupingSeparator = 0;
			charDecimalSeparator = 0;
			strExponentSeparators = ""; //$NON-NLS-1$
			charNegativPrefix = 0;
		}
	}

	@Override
	protected void processFocusEvent(FocusEvent e) {
		super.processFocusEvent(e);

		// Temporary focus changes, such as a move to a popup, neither select the text nor reparse
		// it.
		if (e.isTemporary())
			return;

		if (e.getID() == FocusEvent.FOCUS_GAINED && selectAllOnFocus) {
			selectAll();
		}

		// On permanent focus loss, edited text is parsed, clamped and written back in formatted
		// form, so unparseable text clears the field.
		if (isEdited() && e.getID() == FocusEvent.FOCUS_LOST) {
			processInput();
			updateTextFromValue();
		}
	}

	/**
	 * Also true at first and after lastInputText is reset to null, which forces a reparse.
	 */
	private boolean isEdited() {
		return !getText().equals(lastInputText);
	}

	private void processInput() {
		lastInputText = getText();
		try {
			// NumberFormat.parse reads a leading number and may ignore trailing text, so 12x gives
			// 12.
			lastValue = numberFormat.parse(lastInputText);
		} catch (ParseException ex) {
			lastValue = null;
		}
		checkLastValue();
	}

	/**
	 * Compares as double and stores the bound object itself: setValue(20000) with an Integer max
	 * of 10000 leaves that Integer 10000 as the value.
	 */
	private void checkLastValue() {
		if (lastValue == null)
			return;
		if (maxValue != null && lastValue.doubleValue() > maxValue.doubleValue())
			lastValue = maxValue;
		if (minValue != null && lastValue.doubleValue() < minValue.doubleValue())
			lastValue = minValue;
	}

	private void updateTextFromValue() {
		if (lastValue != null)
			lastInputText = numberFormat.format(lastValue);
		else
			lastInputText = ""; //$NON-NLS-1$
		setText(lastInputText);
	}

	/**
	 * Defers the text update to a later event on the Swing event thread.
	 */
	private void updateTextFromValueAsync() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				updateTextFromValue();
			}
		});
	}

	public boolean doIncrement() {
		return doIncrement(true);
	}

	public boolean doDecrement() {
		return doIncrement(false);
	}

	/**
	 * Steps the current value by the increment, clamped to min and max. Returns false when there
	 * is no increment or no value, when the step would overflow, or when clamping leaves the value
	 * unchanged.
	 */
	private boolean doIncrement(boolean inc) {
		if (increment == null)
			return false;
		Number n = getValue(false);
		if (n == null)
			return false;

		if (allowFloatNumbers) {
			// Example: value 9.5, increment 1 and max 10 give 10.5, clamped to 10, so 10.0 is set;
			// at 10 the clamp gives 10 again and false is returned.
			double incV = inc ? increment.doubleValue() : -increment.doubleValue();
			double v = n.doubleValue();
			double v2 = v + incV;
			if (maxValue != null && v2 > maxValue.doubleValue())
				v2 = maxValue.doubleValue();
			if (minValue != null && v2 < minValue.doubleValue())
				v2 = minValue.doubleValue();
			if (v == v2)
				return false;
			setValue(Double.valueOf(v2));
		} else {
			long incV = inc ? increment.longValue() : -increment.longValue();
			long v = n.longValue();
			long v2 = v + incV;
			// With v = Long.MAX_VALUE and incV = 1, v2 wraps to Long.MIN_VALUE, so v > v2 and the
			// step is refused.
			if ((incV > 0 && v > v2) || (incV < 0 && v < v2)) // Overflow prevention
				return false;
			if (maxValue != null && v2 > maxValue.longValue())
				v2 = maxValue.longValue();
			if (minValue != null && v2 < minValue.longValue())
				v2 = minValue.longValue();
			if (v == v2)
				return false;
			setValue(Long.valueOf(v2));
		}
		return true;
	}

	@Override
	protected void processKeyEvent(KeyEvent e) {
		// Arrow keys step the value, and the event still goes on to the superclass.
		if (e.getID() == KeyEvent.KEY_PRESSED) {
			if (e.getKeyCode() == KeyEvent.VK_UP) {
				doIncrement();
			} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				doDecrement();
			}
		}
		super.processKeyEvent(e);
	}

	/**
	 * Returns defaultValue when the field holds no valid number.
	 */
	public Number getValue(Number defaultValue) {
		Number n = getValue();
		if (n == null)
			n = defaultValue;
		return n;
	}

	public Number getValue() {
		return getValue(false);
	}

	/**
	 * Parses pending edits first. With updateText the field is reformatted in a later event.
	 * Otherwise the text stays as typed and lastInputText becomes null, so the next call parses it
	 * again, for instance after a format change.
	 */
	public Number getValue(boolean updateText) {
		if (isEdited()) {
			processInput();
			if (updateText)
				updateTextFromValueAsync();
			else
				lastInputText = null; // Prüfung bei wechselnden Formatter entfernen
		}
		return lastValue;
	}

	/**
	 * Clamps the given value and rewrites the text at once; null clears the field.
	 */
	public void setValue(Number value) {
		lastValue = value;
		checkLastValue();
		updateTextFromValue();
	}

	/**
	 * Like setValue, but only the value is stored at once; the text is written in a later event.
	 */
	public void setValueAsync(Number value) {
		lastValue = value;
		checkLastValue();
		updateTextFromValueAsync();
	}

	/**
	 * Pending input is parsed with the old format before the swap, then shown again in the new
	 * one.
	 */
	public void setNumberFormat(NumberFormat numberFormat) {
		if (isEdited())
			processInput();
		updateNumberFormat(numberFormat);
		updateTextFromValueAsync();
	}

	/**
	 * Throws if min exceeds max; either bound may be null for no limit. The current value is not
	 * re-clamped here, only on the next setValue or parse.
	 */
	public void setMinMaxValue(Number minValue, Number maxValue) {
		if ((minValue != null && maxValue != null) && minValue.doubleValue() > maxValue.doubleValue())
			throw new IllegalArgumentException("Min muss kleiner Max sein! (min" + minValue + "; max:" + maxValue + " )"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public Number getMinValue() {
		return minValue;
	}

	public Number getMaxValue() {
		return maxValue;
	}

	public void setIncrement(Number increment) {
		this.increment = increment;
	}

	public Number getIncrement() {
		return increment;
	}

	/**
	 * NumberDocument checks this on each insertion; a negative value turns the check off.
	 */
	public void setMaxSigns(int maxSigns) {
		this.maxSigns = maxSigns;

	}

	public int getMaxSigns() {
		return maxSigns;
	}

	public int getMaxDigits() {
		return maxDigits;
	}

	public void setMaxDigits(int maxDigits) {
		this.maxDigits = maxDigits;
	}

	public void setSelectAllOnFocus(boolean selectAllOnFocus) {
		this.selectAllOnFocus = selectAllOnFocus;
	}

	public boolean isSelectAllOnFocus() {
		return selectAllOnFocus;
	}

	/**
	 * Filters each insertion into the field and keeps only the acceptable leading part of it.
	 */
	class NumberDocument extends PlainDocument {
		private static final long serialVersionUID = 1L;

		@Override
		public void insertString(int offs, String insertion, AttributeSet attributes) throws BadLocationException {
			// text simulates the content as accepted characters are added, so later checks see the
			// earlier ones.
			String text = getText(0, getLength());
			for (int idx = 0; idx < insertion.length(); idx++) {
				char k = insertion.charAt(idx);
				boolean ok = false;
				// Accepted at any position without further checks.
				if (k == '\u221E') // unendlich
					ok = true;
				else if (Character.isDigit(k))
					ok = true;
				else if (k == charGroupingSeparator)
					ok = true;
				else if (k == charNegativPrefix) {
					// A minus sign is allowed at the very start if negatives are enabled and none
					// is there yet, or right after an exponent separator character.
					int pos = offs + idx;
					if (pos == 0 && allowNegativeNumbers && (text.length() == 0 || text.charAt(0) != charNegativPrefix))
						ok = true;
					else if (allowFloatNumbers && pos > 0 && strExponentSeparators.indexOf(text.charAt(pos - 1)) >= 0)
						ok = true;
				} else if (k == charDecimalSeparator && allowFloatNumbers) {
					// Only one decimal separator is allowed.
					if (text.indexOf(charDecimalSeparator) < 0)
						ok = true;
				} else if (strExponentSeparators.indexOf(k) >= 0) {
					if (allowFloatNumbers) {
						// An exponent separator is allowed only if none of the exponent separator
						// characters is already present.
						boolean non = true;
						for (int i = 0; i < strExponentSeparators.length(); i++) {
							if (text.indexOf(strExponentSeparators.charAt(i)) >= 0) {
								non = false;
								break;
							}
						}
						if (non)
							ok = true;
					}
				}
				// The first rejected character cuts the insertion at that point, and nothing after
				// it is inserted.
				if (!ok) {
					insertion = insertion.substring(0, idx);
					break;
				}
				text = text.substring(0, idx + offs) + k + text.substring(idx + offs, text.length());
			}
			// Trims the end of the insertion by the overflow: maxSigns 5, content 123 and
			// insertion 4567 give 7 characters, so 2 are cut and 45 remains.
			if (maxSigns >= 0) {
				if (text.length() > maxSigns) {
					insertion = insertion.substring(0, Math.max(0, insertion.length() - (text.length() - maxSigns)));
				}
			}
			if (maxDigits >= 0) {
				int countDigit = 0;
				for (int idx = 0; idx < text.length(); idx++) {
					char k = text.charAt(idx);
					if (Character.isDigit(k))
						countDigit++;
				}
				// Walks back from the end of the insertion and drops characters until enough
				// digits are gone: maxDigits 5, content 1234 and insertion 56 drop the 6 and keep
				// the 5.
				if (countDigit > maxDigits) {
					int idx = insertion.length() - 1;
					for (; idx >= 0 && countDigit > maxDigits; idx--) {
						char k = insertion.charAt(idx);
						if (Character.isDigit(k))
							countDigit--;
					}
					idx++;
					insertion = insertion.substring(0, idx);
				}
			}

			// Checked against the real content, since text may hold characters that were trimmed
			// afterwards.
			String oldText = getText(0, getLength());
			String newText = oldText.substring(0, offs) + insertion + oldText.substring(offs);
			try {
				// A value over the maximum rejects the whole insertion. A minimum is enforced here
				// only when it is 0 or below: with a positive minimum such as 10, a 1 can still be
				// typed on the way to 15, and the minimum is applied on focus loss instead.
				Number newValue = numberFormat.parse(newText);
				if (maxValue != null && newValue.doubleValue() > maxValue.doubleValue())
					return;
				if (minValue != null && minValue.doubleValue() <= 0 && newValue.doubleValue() < minValue.doubleValue())
					return;
			} catch (ParseException e) {
				// Unparseable text is refused, except a lone minus sign, so that a negative number
				// can be started.
				if (!newText.equals(String.valueOf(charNegativPrefix)))
					return;
			}
			super.insertString(offs, insertion, attributes);
		}
	}

	/**
	 * Accepts null, a Number, or any object whose toString the current format can parse; anything
	 * else clears the value.
	 */
	private void setValueObjekt(Object value) {
		if (value == null) {
			setValue(null);
		} else if (value instanceof Number) {
			setValue((Number) value);
		} else {
			try {
				Numberfield.this.setValue(numberFormat.parse(value.toString()));
			} catch (ParseException ex) {
				Numberfield.this.setValue(null);
			}
		}
	}

	/**
	 * The returned editor wraps this field itself, so every editor created from it shares one
	 * value.
	 */
	public ComboBoxEditor createNumberfieldcComboBoxEditor(final Number defaultNumber) {
		return new ComboBoxEditor() {

			@Override
			public void setItem(Object anObject) {
				Numberfield.this.setValueObjekt(anObject);
			}

			@Override
			public void selectAll() {
				Numberfield.this.selectAll();
			}

			@Override
			public Object getItem() {
				// A null value comes back as defaultNumber when one is given.
				if (defaultNumber != null)
					return Numberfield.this.getValue(defaultNumber);
				return Numberfield.this.getValue();
			}

			@Override
			public Component getEditorComponent() {
				return Numberfield.this;
			}

			@Override
			public void addActionListener(ActionListener l) {
				Numberfield.this.addActionListener(l);
			}

			@Override
			public void removeActionListener(ActionListener l) {
				Numberfield.this.removeActionListener(l);
			}
		};
	}

	/**
	 * Returns this same field for every cell, so one field edits one cell at a time.
	 */
	private class NumberCellEditor extends AbstractCellEditor implements TableCellEditor, TreeCellEditor {
		private static final long serialVersionUID = 1L;
		private final boolean allowNullValue;

		public NumberCellEditor(boolean allowNullValue) {
			this.allowNullValue = allowNullValue;
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			// A mouse click starts editing only on a double click; keys and other events, null
			// included, always start it.
			if (anEvent instanceof MouseEvent) {
				if (((MouseEvent) anEvent).getClickCount() >= 2)
					return true;
				else
					return false;
			}
			return true;
		}

		@Override
		public boolean stopCellEditing() {
			// With allowNullValue false, an empty or invalid entry keeps the editor open because
			// stopping is refused.
			if (!allowNullValue)
				if (getValue() == null)
					return false;
			return super.stopCellEditing();
		}

		@Override
		public Object getCellEditorValue() {
			return getValue();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			setValueObjekt(value);
			return Numberfield.this;
		}

		@Override
		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
			setValueObjekt(value);
			return Numberfield.this;
		}
	}

	/**
	 * Bietet ein Editor
	 */
	public TableCellEditor createTableCellEditor(boolean allowNullValue) {
		return new NumberCellEditor(allowNullValue);
	}

	/**
	 * Bietet ein Editor
	 */
	public TreeCellEditor createTreeCellEditor(boolean allowNullValue) {
		return new NumberCellEditor(allowNullValue);
	}

	/**
	 * Bietet ein Renderer
	 */
	public TableCellRenderer createTableCellRenderer() {
		return new TableCellRenderer() {
			DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				defaultTableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// While this field is the table's active editor, rendering through it would
				// overwrite the edited value via setValueObjekt. The default renderer is used
				// instead, right-aligned and with the number formatted.
				if (table != null && table.isEditing() && table.getEditorComponent() == Numberfield.this) {
					defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
					if (value instanceof Number)
						defaultTableCellRenderer.setText(numberFormat.format(value));
					return defaultTableCellRenderer;
				}
				// Otherwise the field takes on the default renderer's font, border and colours for
				// this cell before it shows the value.
				Numberfield.this.setFont(defaultTableCellRenderer.getFont());
				Numberfield.this.setBorder(defaultTableCellRenderer.getBorder());
				Numberfield.this.setForeground(defaultTableCellRenderer.getForeground());
				Numberfield.this.setBackground(defaultTableCellRenderer.getBackground());
				setValueObjekt(value);
				return Numberfield.this;
			}
		};
	}
}

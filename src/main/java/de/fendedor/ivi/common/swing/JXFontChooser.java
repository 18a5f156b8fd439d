/*
 * A panel for choosing a font's family, size and style, or optionally a given default font, with a
 * preview label. The constructor fills the lists and selects entries matching the initial font.
 * Failing that it uses the default font with its checkbox ticked, and failing both the first
 * family, size 11 and regular style. Only after that does it attach Impls to every control. Each
 * change then rebuilds selectedFont in onFontChanged and applies it to the preview.
 * getSelectedFont returns null while the default box is ticked.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedCheckBox;
import de.fendedor.ivi.common.i18n.gui.LocalizedLabel;
import de.fendedor.ivi.common.i18n.gui.LocalizedNumberfield;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lang.common.MessagesCommons;

import net.miginfocom.swing.MigLayout;

public class JXFontChooser extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * The size list offers 5 to 78 inclusive, 74 entries; the combo box is editable, so other
	 * sizes can be typed.
	 */
	private final int MIN_ITEM_SIZE = 5;
	private final int MAX_ITEM_SIZE = 78;

	private final LocalizedLabel labelPreview;
	private final JComboBox cbFontSize;
	private final JList listFonts;
	private final JList listStyles;
	private final LocalizedCheckBox cbDefaultFont;
	private final Font defaultFont;

	/**
	 * One listener object serves all controls and funnels every change into onFontChanged.
	 */
	private final Impls impls = new Impls();

	public Font selectedFont;


	public JXFontChooser(Font initialFont, Font defaultFont) {
		MessagesCommons messages = MessagesCommons.getInstance();

		this.defaultFont = defaultFont;

		this.labelPreview = new LocalizedLabel(messages.getLocalizedString("dlg.jxColorChooser.panel.label.preview"));
		this.cbFontSize = new JComboBox();
		this.listFonts = new JList();
		this.listStyles = new JList();
		this.cbDefaultFont = new LocalizedCheckBox(messages.getLocalizedString("dlg.jxColorChooser.panel.cb.defaultFont"));

		LocalizedString[] styles = new LocalizedString[]{
				messages.getLocalizedString("dlg.jxColorChooser.panel.styleList.regular"),
				messages.getLocalizedString("dlg.jxColorChooser.panel.styleList.italic"),
				messages.getLocalizedString("dlg.jxColorChooser.panel.styleList.bold"),
				messages.getLocalizedString("dlg.jxColorChooser.panel.styleList.boldItalic")
		};
		this.listStyles.setListData(styles);

		String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		// wenn das InitialFont oder Default Font nicht in der Liste vorhanden ist
		boolean refresh = false;
		// A family missing from the system list is registered so it can be listed and selected.
		// The names are re-read only if something was registered.
		if(initialFont != null && !Arrays.asList(fonts).contains(initialFont.getFamily())) {
			GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(initialFont);
			refresh = true;
		}
		if(defaultFont != null && !Arrays.asList(fonts).contains(defaultFont.getFamily())) {
			GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(defaultFont);
			refresh = true;
		}
		if(refresh) fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		this.listFonts.setListData(fonts);

		// Sizes are added as Integer objects, so setSelectedItem(font.getSize()) below matches
		// them by value.
		for(int i = MIN_ITEM_SIZE; i <= MAX_ITEM_SIZE; i++) cbFontSize.addItem(i);
		// Editable before selecting a size, so an initial size outside 5..78 is still accepted as
		// the selected item.
		cbFontSize.setEditable(true);
		cbDefaultFont.setSelected(false);

		Font font = null;
		if(initialFont != null) {
			font = initialFont;
		} else if(defaultFont != null) {
			font = defaultFont;
			cbDefaultFont.setSelected(true);
		}

		if(font != null) {
			listFonts.setSelectedValue(font.getFamily(), true);
			cbFontSize.setSelectedItem(font.getSize());
			// List indices follow the order of the styles array: PLAIN 0, ITALIC 1, BOLD 2, and
			// BOLD+ITALIC (value 3) at index 3.
			if(font.getStyle() == Font.PLAIN) {
				listStyles.setSelectedIndex(0);
			} else if(font.getStyle() == Font.ITALIC) {
				listStyles.setSelectedIndex(1);
			} else if(font.getStyle() == Font.BOLD) {
				listStyles.setSelectedIndex(2);
			} else if(font.getStyle() == (Font.BOLD+Font.ITALIC)) {
				listStyles.setSelectedIndex(3);
			}
		} else {
			listFonts.setSelectedIndex(0);
			cbFontSize.setSelectedItem(11);
			listStyles.setSelectedIndex(0);
		}

		Numberfield numberfieldFontSize = new LocalizedNumberfield(4, false, false);
		numberfieldFontSize.setMinMaxValue(1, null);
		numberfieldFontSize.setIncrement(0);
		cbFontSize.setEditor(numberfieldFontSize.createNumberfieldcComboBoxEditor(11));
		// Listeners are attached only after the initial selections, so setup does not fire
		// onFontChanged. The explicit call at the end computes the first font instead.
		cbFontSize.addActionListener(impls);

		cbDefaultFont.addActionListener(impls);
		listFonts.addListSelectionListener(impls);
		listStyles.addListSelectionListener(impls);

		this.setLayout(new MigLayout("wrap 2,  fill, ins 0", "[grow 50][grow 50]", "[grow 0][grow 0][grow 0][]"));
		this.add(new LocalizedLabel(messages.getLocalizedString("dlg.jxColorChooser.panel.label.fontFamily")));
		this.add(new LocalizedLabel(messages.getLocalizedString("dlg.jxColorChooser.panel.label.fontSize")));
		this.add(new JScrollPane(listFonts), "spany 3, grow");
		this.add(cbFontSize, "growx");
		this.add(new LocalizedLabel(messages.getLocalizedString("dlg.jxColorChooser.panel.label.fontStyle")));
		this.add(new JScrollPane(listStyles), "grow");
		if(defaultFont != null) add(cbDefaultFont, "span");
		labelPreview.setBorder( BorderFactory.createEmptyBorder(5,5,5,5) );
		this.add(new JScrollPane(labelPreview), "span, grow, h 60, w 200");

		onFontChanged();
	}


	private class Impls implements ActionListener, ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			onFontChanged();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			onFontChanged();
		}
	}


	/**
	 * Any exception, such as no family being selected, is caught and only printed. selectedFont
	 * and the enabled state of the controls then keep their previous values.
	 */
	private void onFontChanged() {
		try {
			boolean f = cbDefaultFont.isSelected();
			if(f) {
				selectedFont = defaultFont;
			} else {
				// Items are Integers, and the editor is expected to deliver a Number as well. A
				// value of another type throws here and is caught below.
				int size = ((Number)cbFontSize.getSelectedItem()).intValue();
				String name = listFonts.getSelectedValue().toString();

				// Scrolls the chosen family into view, which matters when the constructor
				// preselects one far down the list.
				listFonts.ensureIndexIsVisible(listFonts.getSelectedIndex());

				if (listStyles.getSelectedIndex() == 0) {
					selectedFont = new Font(name, Font.PLAIN, size);
				} else if (listStyles.getSelectedIndex() == 1) {
					selectedFont = new Font(name, Font.ITALIC, size);
				} else if (listStyles.getSelectedIndex() == 2) {
					selectedFont = new Font(name, Font.BOLD, size);
				} else if (listStyles.getSelectedIndex() == 3) {
					selectedFont = new Font(name, (Font.BOLD + Font.ITALIC), size);
				} else {
					// Index -1, meaning no style selected, falls back to plain.
					selectedFont = new Font(name, Font.PLAIN, size);
				}
			}
			// While the default font is ticked, the manual controls are disabled because they do
			// not affect the result.
			cbFontSize.setEnabled(!f);
			listFonts.setEnabled(!f);
			listStyles.setEnabled(!f);

			labelPreview.setFont(selectedFont);
		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
		}
	}


	public Font getSelectedFont() {
		// selectedFont holds the default font in this case, but callers get null so they can tell
		// "use default" apart from a concrete font.
		if(cbDefaultFont.isSelected()) return null;
		return this.selectedFont;
	}

}

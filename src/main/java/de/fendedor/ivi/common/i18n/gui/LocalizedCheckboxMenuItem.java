/*
 * A checkbox menu item whose text and tooltip follow LocalizedString objects. When text is set
 * through a LocalizedString, the item registers itself with it, and each localeChanged call copies
 * the string's current value into the Swing text. Plain String setters end that link.
 */
package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

/**
 * Checkbox MenuItem mit nötiger Unterstützung für Mehrsprachigkeit
 *
 *
 */
public class LocalizedCheckboxMenuItem extends JCheckBoxMenuItem implements LocaleChangedListener {

	private static final long serialVersionUID = 1L;

	private LocalizedString localizedText;
	private LocalizedString localizedToolTip;

	public LocalizedCheckboxMenuItem() {
		super();
	}

	/**
	 * With an Action no LocalizedString is kept, so the text is not refreshed on locale changes.
	 */
	public LocalizedCheckboxMenuItem(Action a) {
		super(a);
	}

	public LocalizedCheckboxMenuItem(Icon icon) {
		super(icon);
	}

	public LocalizedCheckboxMenuItem(LocalizedString text, Icon icon) {
		super(text == null ? null : text.toString(), icon);
		init(text);
	}

	public LocalizedCheckboxMenuItem(LocalizedString text) {
		super(text == null ? null : text.toString());
		init(text);
	}

	private void init(LocalizedString text) {
		this.localizedText = text;
		if (this.localizedText != null) {
			this.localizedText.registerListener(this);
		}
	}

	private void initToolTip(LocalizedString toolTip) {
		this.localizedToolTip = toolTip;
		if (this.localizedToolTip != null) {
			this.localizedToolTip.registerListener(this);
		}
	}

	@Override
	public void localeChanged(Locale locale) {
		if (this.localizedText != null) {
			// Calls the superclass setter directly; the overridden setText(String) would null
			// localizedText.
			LocalizedCheckboxMenuItem.super.setText(this.localizedText.toString());
		}

		if (this.localizedToolTip != null) {
			LocalizedCheckboxMenuItem.super.setToolTipText(this.localizedToolTip.toString());
		}
	}

	@Override
	public void setText(String text) {
		localizedText = null;
		super.setText(text);
	}

	@Override
	public void setToolTipText(String text) {
		localizedToolTip = null;
		super.setToolTipText(text);
	}

	/**
	 * The new LocalizedString is stored and registered before its current value is shown.
	 */
	public void setText(LocalizedString text) {
		init(text);
		super.setText((text == null) ? null : text.toString());
	}

	/**
	 * The tooltip gets its own link, independent of the text.
	 */
	public void setToolTipText(LocalizedString text) {
		initToolTip(text);
		super.setToolTipText((text == null) ? null : text.toString());
	}

}

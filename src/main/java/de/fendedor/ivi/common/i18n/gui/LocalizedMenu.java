package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javax.swing.JMenu;

/**
 * A localizable {@link JMenu}.
 * 
 */
public class LocalizedMenu extends JMenu implements LocaleChangedListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Null while the text was set as a plain string; locale changes then leave the text alone.
	 */
	private LocalizedString localizedText;

	/**
	 * Null while the tool tip was set as a plain string.
	 */
	private LocalizedString localizedToolTip;

	/**
	 * @see JMenu#JMenu()
	 */
	public LocalizedMenu() {
		// No LocalizedString is registered; the menu follows locale changes only after
		// setText(LocalizedString).
		super();
	}

	/**
	 * @see JMenu#JMenu(String)
	 * @param text
	 *            the text <code>txt</code> to be displayed in this menu
	 */
	public LocalizedMenu(LocalizedString text) {
		// The null check is inline because the call to super must come first.
		super(text == null ? null : text.toString());
		init(text);
	}

	private void init(LocalizedString text) {
		this.localizedText = text;
		if (this.localizedText != null)
			this.localizedText.registerListener(this);
	}

	private void initToolTip(LocalizedString toolTip) {
		this.localizedToolTip = toolTip;
		if (this.localizedToolTip != null)
			this.localizedToolTip.registerListener(this);
	}

	/**
	 * Reacts to locale changes by setting the new text and tool tip of this
	 * menu.
	 * 
	 * @see LocaleChangedListener#localeChanged(Locale)
	 * @param loc
	 *            the new {@link Locale}
	 */
	@Override
	public void localeChanged(Locale loc) {
		// Goes to the super setters, because the overrides below would clear the localized fields
		// and stop further updates.
		if (localizedText != null)
			super.setText(localizedText.toString());
		if (localizedToolTip != null)
			super.setToolTipText(localizedToolTip.toString());
	}

	/**
	 * Removes the current {@link LocalizedString} instance and uses
	 * {@code AbstractButton.setText(...)}.
	 * 
	 * @param text
	 *            the text <code>txt</code> to be displayed in this menu
	 * @see JMenu#setText(String)
	 */
	@Override
	public void setText(String text) {
		// After this, locale changes no longer overwrite the text.
		localizedText = null;
		super.setText(text);
	}

	/**
	 * Removes the current {@link LocalizedString} instance and uses
	 * {@code JComponent.setToolTipText(...)}.
	 * 
	 * @param text
	 *            the tool tip text to be displayed for this menu
	 * @see JMenu#setToolTipText(String)
	 */
	@Override
	public void setToolTipText(String text) {
		// After this, locale changes no longer overwrite the tool tip.
		localizedToolTip = null;
		super.setToolTipText(text);
	}

	/**
	 * Sets a new {@link LocalizedString} instance, uses
	 * {@link JMenu#setText(String)}.
	 * 
	 * @param text
	 *            the text <code>txt</code> to be displayed in this menu
	 * @see JMenu#setText(String)
	 */
	public void setText(LocalizedString text) {
		// The string is registered before the current translation is shown.
		init(text);
		super.setText(text == null ? null : text.toString());
	}

	/**
	 * Sets a new {@link LocalizedString} instance, uses
	 * {@code JComponent.setToolTipText(...)}.
	 * 
	 * @param text
	 *            the tool tip text to be displayed for this menu
	 * @see JMenu#setToolTipText(String)
	 */
	public void setToolTipText(LocalizedString text) {
		initToolTip(text);
		super.setToolTipText(text == null ? null : text.toString());
	}

}

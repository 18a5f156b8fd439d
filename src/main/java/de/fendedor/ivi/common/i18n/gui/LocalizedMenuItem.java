package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * A localizable {@link JMenuItem}.
 * 
 */
public class LocalizedMenuItem extends JMenuItem implements
			LocaleChangedListener {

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
	 * @see JMenuItem#JMenuItem()
	 */
	public LocalizedMenuItem() {
		// No LocalizedString is registered; the item follows locale changes only after
		// setText(LocalizedString).
		super();
	}

	/**
	 * @see JMenuItem#JMenuItem(Action)
	 * @param action
	 *            the {@link Action} for the <code>menuItem</code> to use
	 */
	public LocalizedMenuItem(Action action) {
		// The text comes from the Action and is not localized by this class; locale changes leave
		// it as it is.
		super(action);
	}

	/**
	 * Creates a menu item with an icon.
	 * 
	 * @param icon
	 *            the icon of the button
	 */
	public LocalizedMenuItem(Icon icon) {
		// Icon only: no text is registered, so nothing changes on a locale change until
		// setText(LocalizedString) is called.
		super(icon);
	}

	/**
	 * @see JMenuItem#JMenuItem(String, Icon)
	 * @param text
	 *            the text <code>txt</code> to be displayed in this menu item
	 * @param icon
	 *            the {@link Icon} this menu item represents
	 */
	public LocalizedMenuItem(LocalizedString text, Icon icon) {
		super(text == null ? null : text.toString(), icon);
		init(text);
	}

	/**
	 * @see JMenuItem#JMenuItem(String, int)
	 * @param text
	 *            the text <code>txt</code> to be displayed in this menu item
	 * @param mnemonic
	 *            the mnemonic for this menu item
	 */
	public LocalizedMenuItem(LocalizedString text, int mnemonic) {
		// The mnemonic is fixed here and stays the same when the locale changes the text.
		super(text == null ? null : text.toString(), mnemonic);
		init(text);
	}

	/**
	 * @see JMenuItem#JMenuItem(String)
	 * @param text
	 *            the text <code>txt</code> to be displayed in this menu item
	 */
	public LocalizedMenuItem(LocalizedString text) {
		// The null check is inline because the call to super must come first.
		super(text == null ? null : text.toString());
		init(text);
	}

	private void init(LocalizedString text) {
		this.localizedText = text;
		if (text != null)
			this.localizedText.registerListener(this);
	}

	private void initToolTip(LocalizedString toolTip) {
		this.localizedToolTip = toolTip;
		if (toolTip != null)
			this.localizedToolTip.registerListener(this);
	}

	/**
	 * Reacts to locale changes by setting the new text and tool tip of this
	 * menu item.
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
	 *            the text <code>txt</code> to be displayed in this menu item
	 * @see JMenuItem#setText(String)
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
	 *            the tool tip text to be displayed for this menu item
	 * @see JMenuItem#setToolTipText(String)
	 */
	@Override
	public void setToolTipText(String text) {
		// After this, locale changes no longer overwrite the tool tip.
		localizedToolTip = null;
		super.setToolTipText(text);
	}

	/**
	 * Sets a new {@link LocalizedString} instance, uses
	 * {@link JMenuItem#setText(String)}.
	 * 
	 * @param text
	 *            the text <code>txt</code> to be displayed in this menu item
	 * @see JMenuItem#setText(String)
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
	 *            the tool tip text to be displayed for this menu item
	 * @see JMenuItem#setToolTipText(String)
	 */
	public void setToolTipText(LocalizedString text) {
		initToolTip(text);
		super.setToolTipText(text == null ? null : text.toString());
	}

}

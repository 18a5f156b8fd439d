package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * A localizable {@link JRadioButton}.
 * 
 */
public class LocalizedRadioButton extends JRadioButton implements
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
	 * @see JRadioButton#JRadioButton(String, boolean)
	 * @param text
	 *            the text <code>txt</code> to be displayed in this button
	 * @param selected
	 *            truth value whether this button should be selected on startup
	 */
	public LocalizedRadioButton(LocalizedString text, boolean selected) {
		// The null check is inline because the call to super must come first. The selected state
		// is set only here, and locale changes leave it alone.
		super(text == null ? null : text.toString(), selected);
		init(text);
	}

	/**
	 * @see JRadioButton#JRadioButton(String, Icon, boolean)
	 * @param text
	 *            the text <code>txt</code> to be displayed in this button
	 * @param icon
	 *            the icon for this button
	 * @param selected
	 *            truth value whether this button should be selected on startup
	 */
	public LocalizedRadioButton(LocalizedString text, Icon icon, boolean selected) {
		super(text == null ? null : text.toString(), icon, selected);
		init(text);
	}

	/**
	 * @see JRadioButton#JRadioButton(String, Icon)
	 * @param text
	 *            the text <code>txt</code> to be displayed in this button
	 * @param icon
	 *            the icon for this button
	 */
	public LocalizedRadioButton(LocalizedString text, Icon icon) {
		super(text == null ? null : text.toString(), icon);
		init(text);
	}

	/**
	 * @see JRadioButton#JRadioButton(String)
	 * @param text
	 *            the text <code>txt</code> to be displayed in this button
	 */
	public LocalizedRadioButton(LocalizedString text) {
		super(text == null ? null : text.toString());
		init(text);
	}

	private void init(LocalizedString text) {
		this.localizedText = text;
		if (text != null) this.localizedText.registerListener(this);
	}

	private void initToolTip(LocalizedString toolTip) {
		this.localizedToolTip = toolTip;
		if (toolTip != null) this.localizedToolTip.registerListener(this);
	}

	/**
	 * Reacts to locale changes by setting the new text and tool tip of this
	 * button.
	 * 
	 * @see LocaleChangedListener#localeChanged(Locale)
	 * @param loc
	 *            the new {@link Locale}
	 */
	@Override
	public void localeChanged(Locale loc) {
		// Goes to the super setters, because the overrides below would clear the localized fields
		// and stop further updates. Only the text and tool tip change; the selection and the
		// button group stay the same.
		if (localizedText != null)
			super.setText(localizedText.toString());
		if (localizedToolTip != null)
			super.setToolTipText(localizedToolTip.toString());
	}

	/**
	 * Removes the current {@link LocalizedString} instance and uses
	 * {@link JRadioButton#setText(String)}.
	 * 
	 * @param text
	 *            the text <code>txt</code> to be displayed in this button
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
	 *            the tool tip text to be displayed for this button
	 * @see JRadioButton#setToolTipText(String)
	 */
	@Override
	public void setToolTipText(String text) {
		// After this, locale changes no longer overwrite the tool tip.
		localizedToolTip = null;
		super.setToolTipText(text);
	}

	/**
	 * Sets a new {@link LocalizedString} instance, uses
	 * {@link JRadioButton#setText(String)}.
	 * 
	 * @param text
	 *            the text <code>txt</code> to be displayed in this button
	 * @see JRadioButton#setText(String)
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
	 *            the tool tip text to be displayed for this button
	 * @see JRadioButton#setToolTipText(String)
	 */
	public void setToolTipText(LocalizedString text) {
		// The tool tip string is registered before the current translation is shown.
		initToolTip(text);
		super.setToolTipText(text == null ? null : text.toString());
	}

}

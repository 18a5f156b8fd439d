package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.markup.RunnableLink;
import de.fendedor.ivi.common.swing.JXRunableLink;

import java.util.Locale;

/**
 * A localizable {@link JXRunableLink}.
 * 
 * @see RunnableLink
 * 
 */
public class LocalizedJXRunbableLink extends JXRunableLink implements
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
	 * @see RunnableLink
	 * @param link
	 *            the {@link RunnableLink} with {@link LocalizedString}
	 */
	public LocalizedJXRunbableLink(RunnableLink link) {
		super(link);
		// Only a RunnableLink whose text is a LocalizedString follows locale changes; any other
		// text stays fixed.
		if (link.getText() instanceof LocalizedString)
			init((LocalizedString) link.getText());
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
	 * link.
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
	 * Removes the current {@link LocalizedString} instances and uses
	 * {@code super.setText(...)}.
	 * 
	 * @param text
	 *            the text <code>txt</code> to be displayed in this link
	 * @see JXRunableLink#setText(String)
	 */
	@Override
	public void setText(String text) {
		// After this, locale changes no longer overwrite the text.
		localizedText = null;
		super.setText(text);
	}

	/**
	 * Removes the current {@link LocalizedString} instances and uses
	 * {@code super.setToolTipText(...)}.
	 * 
	 * @param text
	 *            the tool tip text to be displayed for this link
	 * @see JXRunableLink#setToolTipText(String)
	 */
	@Override
	public void setToolTipText(String text) {
		// After this, locale changes no longer overwrite the tool tip.
		localizedToolTip = null;
		super.setToolTipText(text);
	}

	/**
	 * Sets a new {@link LocalizedString} instance, uses {@code setText(...)} of
	 * the parent class.
	 * 
	 * @param text
	 *            the new {@link LocalizedString}
	 * @see JXRunableLink#setText(String)
	 */
	@Override
	public void setText(LocalizedString text) {
		// The string is registered before the current translation is shown.
		init(text);
		super.setText(text == null ? null : text.toString());
	}

	/**
	 * Sets a new {@link LocalizedString} instance, uses
	 * {@code setToolTipText(...)} of the parent class.
	 * 
	 * @param text
	 *            the new {@link LocalizedString}
	 * @see JXRunableLink#setToolTipText(String)
	 */
	@Override
	public void setToolTipText(LocalizedString text) {
		initToolTip(text);
		super.setToolTipText(text == null ? null : text.toString());
	}

}

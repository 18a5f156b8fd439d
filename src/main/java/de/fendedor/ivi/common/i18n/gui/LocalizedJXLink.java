package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.markup.Link;
import de.fendedor.ivi.common.swing.JXLink;

import java.net.URL;
import java.util.Locale;

/**
 * A localizable {@link JXLink}.
 *
 * @see Link
 *
 */
public class LocalizedJXLink extends JXLink implements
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
	 * @see Link
	 * @param link
	 *            the {@link Link} with {@link LocalizedString}
	 */
	public LocalizedJXLink(Link link) {
		super(link);
		// Only a Link whose text is a LocalizedString follows locale changes; any other text stays
		// fixed.
		if (link.getText() instanceof LocalizedString)
			init((LocalizedString) link.getText());
	}

	/**
	 * @param text
	 *            the {@link LocalizedString} this link represents
	 * @param url
	 *            the {@link URL} to link to
	 */
	public LocalizedJXLink(LocalizedString text, URL url) {
		// The null check is inline because the call to super must come first.
		super(text == null ? null : text.toString(), url);
		if (text != null)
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
	 * @see JXLink#setText(String)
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
	 * @see JXLink#setToolTipText(String)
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
	 * @see JXLink#setText(String)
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
	 * @see JXLink#setToolTipText(String)
	 */
	@Override
	public void setToolTipText(LocalizedString text) {
		initToolTip(text);
		super.setToolTipText(text == null ? null : text.toString());
	}
}

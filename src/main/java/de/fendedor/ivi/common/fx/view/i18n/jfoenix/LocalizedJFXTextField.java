package de.fendedor.ivi.common.fx.view.i18n.jfoenix;

import com.jfoenix.controls.JFXTextField;

import de.fendedor.ivi.common.fx.view.i18n.LocalizedNode;
import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javafx.scene.control.Tooltip;

/**
 * Ein lokalisiertes JFXTextField
 *
 * @see LocalizedNode
 * @see LocalizedJFXButton
 *
 */
public class LocalizedJFXTextField extends JFXTextField implements LocaleChangedListener, LocalizedNode
{

	/**
	 * Der Lokalisierbare Prompt Text
	 */
	private LocalizedString localizedPromtText;

	/**
	 * Der Lokalisierbare Tooltiptext
	 */
	private LocalizedString localizedToolTip;

	/**
	 * Only the prompt text and the tooltip follow the locale; the typed content is never replaced.
	 */
	@Override
	public void setLocalizedPromptText(final LocalizedString localizedPromptText)
	{
		// alten Listener loeschen
		if (this.localizedPromtText != null)
		{
			// Unregisters from the old string so that it no longer overwrites the prompt. Passing
			// null keeps the current prompt.
			this.localizedPromtText.unregisterListener(this);
		}
		this.localizedPromtText = localizedPromptText;

		// und neuen registrieren und starten
		if (this.localizedPromtText != null)
		{
			super.setPromptText(this.localizedPromtText.toString());
			this.localizedPromtText.registerListener(this);
		}
	}

	/**
	 * Ohne Wirkung; der Text des Feldes wird nicht lokalisiert.
	 */
	@Override
	public void setLocalizedText(final LocalizedString localizedText)
	{
	}

	@Override
	public void setLocalizedToolTip(final LocalizedString localizedToolTip)
	{
		// alten Listener loeschen
		if (this.localizedToolTip != null)
		{
			this.localizedToolTip.unregisterListener(this);
		}
		this.localizedToolTip = localizedToolTip;

		// und neuen registrieren und starten
		if (this.localizedToolTip != null)
		{
			// A new Tooltip replaces the previous one on each call.
			super.setTooltip(new Tooltip(this.localizedToolTip.toString()));
			this.localizedToolTip.registerListener(this);
		}
	}

	/**
	 * Refreshes the prompt text and tooltip only; setLocalizedText has no effect, so there is no
	 * field text to update.
	 */
	@Override
	public void localeChanged(final Locale locale)
	{
		if (this.localizedPromtText != null)
		{
			super.setPromptText(this.localizedPromtText.toString());
		}

		if (this.localizedToolTip != null)
		{
			super.setTooltip(new Tooltip(this.localizedToolTip.toString()));
		}
	}

}

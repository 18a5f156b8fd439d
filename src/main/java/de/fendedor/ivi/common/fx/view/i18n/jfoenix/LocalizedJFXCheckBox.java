package de.fendedor.ivi.common.fx.view.i18n.jfoenix;

import com.jfoenix.controls.JFXCheckBox;

import de.fendedor.ivi.common.fx.view.i18n.LocalizedNode;
import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javafx.scene.control.Tooltip;

/**
 * Ein lokalisiertes JFXCheckBox
 *
 * @see LocalizedNode
 * @see LocalizedJFXButton
 *
 */
public class LocalizedJFXCheckBox extends JFXCheckBox implements LocaleChangedListener, LocalizedNode
{
	/**
	 * Der Lokalisierbare Text
	 */
	private LocalizedString localizedText;

	/**
	 * Der Lokalisierbare Tooltiptext
	 */
	private LocalizedString localizedToolTip;

	/**
	 * Erzeugt eine CheckBox mit dem übergebenen Text
	 *
	 * @param a_strText
	 *            Der Text der CheckBox
	 */
	public LocalizedJFXCheckBox(final LocalizedString a_strText)
	{
		// The superclass already shows the text, but setLocalizedText must still run so that later
		// locale changes update the check box.
		super(a_strText == null ? null : a_strText.toString());
		setLocalizedText(a_strText);
	}

	/**
	 * Unregisters from the previous string before replacing it. Passing null stops the updates but
	 * leaves the current text.
	 */
	@Override
	public void setLocalizedText(final LocalizedString localizedText)
	{
		// alten Listener loeschen
		if (this.localizedText != null)
		{
			this.localizedText.unregisterListener(this);
		}
		this.localizedText = localizedText;

		// und neuen registrieren und starten
		if (this.localizedText != null)
		{
			super.setText(this.localizedText.toString());
			this.localizedText.registerListener(this);
		}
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
			super.setTooltip(new Tooltip(this.localizedToolTip.toString()));
			this.localizedToolTip.registerListener(this);
		}
	}

	/**
	 * Only the parts that have a localized string are refreshed. Each refresh installs a new
	 * Tooltip.
	 */
	@Override
	public void localeChanged(final Locale locale)
	{
		if (this.localizedText != null)
		{
			super.setText(this.localizedText.toString());
		}

		if (this.localizedToolTip != null)
		{
			super.setTooltip(new Tooltip(this.localizedToolTip.toString()));
		}
	}
}

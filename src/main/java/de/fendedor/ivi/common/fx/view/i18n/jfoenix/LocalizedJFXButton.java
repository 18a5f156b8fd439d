package de.fendedor.ivi.common.fx.view.i18n.jfoenix;

import com.jfoenix.controls.JFXButton;

import de.fendedor.ivi.common.fx.view.i18n.LocalizedNode;
import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;

/**
 * Ein lokalisierter JFXButton
 *
 * @see LocalizedNode
 * @see LocalizedJFXCheckBox
 *
 */
public class LocalizedJFXButton extends JFXButton implements LocaleChangedListener, LocalizedNode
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
	 * Erzeugt den Button mit dem übergebenen Icon
	 *
	 * @param icon
	 *            Das Icon des Buttons
	 */
	public LocalizedJFXButton(final Node icon)
	{
		this.setGraphic(icon);
	}

	/**
	 * Erzeugt den Button mit dem übergebenen Text und Icon
	 *
	 * @param a_strText
	 *            Der Text des Buttons
	 * @param icon
	 *            Das Icon des Buttons
	 */
	public LocalizedJFXButton(final LocalizedString a_strText, final Node icon)
	{
		super(a_strText == null ? null : a_strText.toString(), icon);

		setLocalizedText(a_strText);
	}

	/**
	 * Erzeugt einen Button mit dem übergebenen Text
	 *
	 * @param a_strText
	 *            Der Text des Buttons
	 */
	public LocalizedJFXButton(final LocalizedString a_strText)
	{
		super(a_strText == null ? null : a_strText.toString());
		setLocalizedText(a_strText);
	}

	/**
	 * Unregisters from the previous string first so that it no longer rewrites this button.
	 * Passing null detaches the button but keeps the text currently shown.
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
			// Sets the text before registering, so the button shows the current translation even
			// if no locale change follows.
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
			// Every call creates a new Tooltip that replaces the previous one. A null tooltip
			// string leaves the old tooltip in place.
			super.setTooltip(new Tooltip(this.localizedToolTip.toString()));
			this.localizedToolTip.registerListener(this);
		}
	}

	/**
	 * The locale argument is not used; each string supplies its own current translation through
	 * toString().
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

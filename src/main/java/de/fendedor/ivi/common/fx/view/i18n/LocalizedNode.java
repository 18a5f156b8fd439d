package de.fendedor.ivi.common.fx.view.i18n;

import de.fendedor.ivi.common.general.i18n.LocalizedString;

/**
 * Shared setters, so callers can localize any of these controls the same way.
 */
public interface LocalizedNode {
	public void setLocalizedText(LocalizedString t);
	public void setLocalizedToolTip(LocalizedString t);
	
	/**
	 * Override only if needed for the control
	 */
	public default void setLocalizedPromptText(LocalizedString t){}
}

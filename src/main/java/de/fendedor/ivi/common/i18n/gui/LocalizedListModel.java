package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocaleHolder;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javax.swing.AbstractListModel;

/**
 * An extended {@link AbstractListModel} that handles
 * {@link LocaleChangedListener#localeChanged(Locale)}.
 * 
 */
public abstract class LocalizedListModel extends AbstractListModel<LocalizedString>
			implements LocaleChangedListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Registers as a listener for locale change events.
	 * 
	 * @see LocaleHolder#registerListener(LocaleChangedListener)
	 */
	public LocalizedListModel() {
		super();
		// Registers with the global LocaleHolder, not with each element, so one event per locale
		// change reaches the model.
		LocaleHolder.getInstance().registerListener(this);
	}

	/**
	 * Updates GUI after the locale has changed.
	 * 
	 * @see LocaleChangedListener#localeChanged(Locale)
	 * @param loc
	 *            the new {@link Locale}
	 */
	@Override
	public void localeChanged(Locale loc) {
		// Marks every row as changed so views render the elements again in the new locale; a size
		// of 3 fires rows 0 to 2.
		fireContentsChanged(this, 0, getSize() - 1);
	}

}

/*
 * Column headers come from getColumnLocalizedName. getColumnName registers the model with each
 * returned string, and localeChanged fires a structure change so that listeners read the headers
 * again in the new language.
 */
package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("all")
public abstract class LocalizedTableModel extends AbstractTableModel implements LocaleChangedListener {

	private static final long serialVersionUID = 1L;

	@Override
	public final String getColumnName(int columnIndex) {
		LocalizedString l = getColumnLocalizedName(columnIndex);
		// A null name gives an empty header.
		if(l == null) {
			return "";
		}
		l.registerListener(this);
		return l.toString();
	}
	
	public abstract LocalizedString getColumnLocalizedName(int columnIndex);
	
	@Override
	public void localeChanged(Locale locale) {
		fireTableStructureChanged();
	}
}

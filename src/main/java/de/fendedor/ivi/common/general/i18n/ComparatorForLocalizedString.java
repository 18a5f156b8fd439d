/*
 * Orders localized strings by their rendered text, using a collator built once for the holder's
 * locale at construction; later locale changes do not update it.
 */
package de.fendedor.ivi.common.general.i18n;

import java.text.Collator;
import java.util.Comparator;

public class ComparatorForLocalizedString implements Comparator<LocalizedString> {
	
	Collator collator;
	
	public ComparatorForLocalizedString(LocaleHolder localeHolder) {
		collator = Collator.getInstance(localeHolder.getLocale());
	}

	@Override
	public int compare(LocalizedString o1, LocalizedString o2) {
		return collator.compare(o1.toString(), o2.toString());
	}

}

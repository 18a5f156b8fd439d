/*
 * Bundles the SHORT date, date-time, time and number formats for one locale, plus date-time and
 * time variants that also show seconds. The constructor builds everything once, and each getter
 * returns that same instance every time. LocaleHolder caches one such object per locale, so all
 * users of a locale share these formats. The static main prints the short patterns of every
 * available locale for inspection.
 */
package de.fendedor.ivi.common.general.i18n;

import de.fendedor.ivi.common.tools.NullTools;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.annotation.Nonnull;

public class LocaleFormats {
	@Nonnull
	private final Locale locale;
	@Nonnull
	private final DateFormat dateFormat;
	@Nonnull
	private final DateFormat dateTimeFormat;
	@Nonnull
	private final DateFormat dateTimeWithSecondesFormat;
	@Nonnull
	private final DateFormat timeFormat;
	@Nonnull
	private final DateFormat timeWithSecondesFormat;
	@Nonnull
	private final NumberFormat numberFormat;
	
	public LocaleFormats(final Locale locale) {
		this.locale = NullTools.nonNull(locale);
		
		this.dateFormat = NullTools.nonNull(DateFormat.getDateInstance(DateFormat.SHORT, locale));
		this.dateTimeFormat = NullTools.nonNull(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale));
		this.timeFormat = NullTools.nonNull(DateFormat.getTimeInstance(DateFormat.SHORT, locale));
		this.numberFormat = NullTools.nonNull(NumberFormat.getInstance(locale));
		
		// The seconds variants start out as the plain formats, so they still hold a value if the
		// casts below fail.
		DateFormat dateTimeWithSecondesFormatTemp = this.dateTimeFormat;
		DateFormat timeWithSecondesFormatTemp = this.timeFormat;
		
		try {
			// Both casts run before either temp is reassigned, so a format that is not a
			// SimpleDateFormat leaves both seconds variants equal to the plain ones.
			String dateTimeFormatPattern = ((SimpleDateFormat) this.dateTimeFormat).toPattern();
			String timeFormatPattern = ((SimpleDateFormat) this.timeFormat).toPattern();
			
			// Inserts seconds after the minutes, e.g. the pattern "dd.MM.yy HH:mm" becomes
			// "dd.MM.yy HH:mm:ss"; a pattern without ":mm" stays unchanged.
			dateTimeFormatPattern = dateTimeFormatPattern.replace(":mm", ":mm:ss");
			timeFormatPattern = timeFormatPattern.replace(":mm", ":mm:ss");
				
			dateTimeWithSecondesFormatTemp = new SimpleDateFormat(dateTimeFormatPattern, this.locale);
			timeWithSecondesFormatTemp = new SimpleDateFormat(timeFormatPattern, this.locale);
			
		} catch (final ClassCastException e) {
		}
		this.dateTimeWithSecondesFormat = dateTimeWithSecondesFormatTemp;
		this.timeWithSecondesFormat = timeWithSecondesFormatTemp;
	}
	
	@Nonnull
	public Locale getLocale(){
		return this.locale;
	}
	
	@Nonnull
	public DateFormat getDateFormat(){
		return this.dateFormat;
	}
	
	@Nonnull
	public DateFormat getDateTimeFormat(){
		return this.dateTimeFormat;
	}
	
	@Nonnull
	public DateFormat getTimeFormat(){
		return this.timeFormat;
	}
	@Nonnull
	public DateFormat getDateTimeWithSecondesFormat(){
		return this.dateTimeWithSecondesFormat;
	}
	
	@Nonnull
	public DateFormat getTimeWithSecondesFormat(){
		return this.timeWithSecondesFormat;
	}
	
	@Nonnull
	public NumberFormat getNumberFormat(){
		return this.numberFormat;
	}
	
	  public static void main(final String args[]) {
		  System.out.println( getPatternsForAvailableLocales(Boolean.valueOf( true ) ) );
	  }
	  
    /**
     * Builds one line per locale: the language code when the first argument is true, then the
     * short date-time and time patterns, tab separated. Only the first argument is read. A locale
     * whose formats are not SimpleDateFormat gets only the optional language and the newline.
     */
    private static String getPatternsForAvailableLocales(final Boolean... showLanguage) {
      final Locale[] locales = DateFormat.getAvailableLocales();
      String result = "";
      for (final Locale locale : locales) {
    	if ( showLanguage.length > 0 && showLanguage[ 0 ] ) {
    		result += locale.getLanguage() + '\t';
    	}
    	
    	try {
	        
	        result += ((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale)).toPattern() + '\t';
	        result += ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, locale)).toPattern() + '\t';
    	} catch(final ClassCastException e) {}
        result += '\n';
      }
      return result;
    }
}

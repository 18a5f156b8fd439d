/*
 * Renders a date in one of five styles, using the formats LocaleHolder keeps for the current or a
 * requested locale, so the text follows locale changes. createLocalizedDataPeriod combines two
 * such dates into a parameterised phrase for a range. It picks the shape from which ends are
 * present, the style, and whether both ends fall on the same day.
 */
package de.fendedor.ivi.common.general.i18n;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lang.common.MessagesCommons;

public class LocalizedStringDate extends AbstractLocalizedString {
	private static final long serialVersionUID = 1L;
	
	public enum LocalizedStringDateFormat  {
		TYPE_DATE , TYPE_DATE_TIME , TYPE_DATE_TIME_WITH_SECONDS, TYPE_TIME, TYPE_TIME_WITH_SECONDS
	}
	
	/**
	 * May be null; rendering then yields "<null>", and equals treats two null dates as equal.
	 */
	Date date;
	LocalizedStringDateFormat type;
	
	public LocalizedStringDate(final Date date, final LocalizedStringDateFormat type) {
		this.date = date;
		this.type = type;
	}

	/**
	 * Always true, because the text is produced from the date rather than looked up.
	 */
	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isValid(final Locale locale) {
		return true;
	}

	@Override
	public String toString() {
		return this.toString(LocaleHolder.getInstance().getLocaleFormats());
	}
	
	@Override
	public String toString(Locale locale){
		return this.toString(LocaleHolder.getInstance().findLocaleFormats(locale));
	}
	
	/**
	 * The switch maps each style to the matching LocaleFormats getter; the seconds variants are
	 * the plain formats whenever LocaleFormats could not derive them.
	 */
	public String toString(final LocaleFormats localeFormats) {
		final DateFormat format;
		if ( this.date == null ) {
			return "<null>";
		}
		switch(this.type){
		case TYPE_DATE:
			format = localeFormats.getDateFormat();
			break;
		case TYPE_DATE_TIME:
			format = localeFormats.getDateTimeFormat();
			break;
		case TYPE_DATE_TIME_WITH_SECONDS:
			format = localeFormats.getDateTimeWithSecondesFormat();
			break;
		case TYPE_TIME:
			format = localeFormats.getTimeFormat();
			break;
		case TYPE_TIME_WITH_SECONDS: 
			format = localeFormats.getTimeWithSecondesFormat();
			break;
		default: throw new RuntimeException("Unbehantelter Fall: " + this.type);
		}
		
		return format.format(this.date);
	}

	/**
	 * Combines date and type in the same way equals compares them, so equal objects get equal
	 * hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.date == null) ? 0 : this.date.hashCode());
		result = prime * result + this.type.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final LocalizedStringDate other = (LocalizedStringDate) obj;
		if (this.date == null) {
			if (other.date != null) {
				return false;
			}
		} else if (!this.date.equals(other.date)) {
			return false;
		}
		if (this.type != other.type) {
			return false;
		}
		return true;
	}

	public Date getDate() {
		return this.date;
	}
	
	/**
	 * If both ends are null, a fixed "always" message is returned. If only one end is present, the
	 * starting-from or ending-until message is returned with that date. With both ends, TYPE_TIME
	 * and TYPE_DATE join the two values with a hyphen, and the other styles check whether both
	 * fall on the same calendar day.
	 */
	public static LocalizedString createLocalizedDataPeriod(final Date from, final Date to, LocalizedStringDateFormat type){
		if ( from == null ){
			if ( to == null ) return MessagesCommons.getInstance().getLocalizedString( "numberformat.time.always" );
			return new LocalizedStringParameterised( 
					MessagesCommons.getInstance().getLocalizedString( "numberformat.time.endingUntilX" ), 
					new LocalizedStringDate( to, type)
			);
		}else{
			if ( to == null ) return new LocalizedStringParameterised( 
					MessagesCommons.getInstance().getLocalizedString( "numberformat.time.startingFromX" ) , 
					new LocalizedStringDate( from, type)
			);
			if ( type == LocalizedStringDateFormat.TYPE_TIME ) return new LocalizedStringParameterised( "%s-%s", 
				new LocalizedStringDate( from, LocalizedStringDateFormat.TYPE_TIME ),
				new LocalizedStringDate( to, LocalizedStringDateFormat.TYPE_TIME )
		    );
			if ( type == LocalizedStringDateFormat.TYPE_DATE ) return new LocalizedStringParameterised( "%s - %s", 
					new LocalizedStringDate( from, LocalizedStringDateFormat.TYPE_DATE ),
					new LocalizedStringDate( to, LocalizedStringDateFormat.TYPE_DATE )
			    );
			final Calendar c1 = Calendar.getInstance();
			final Calendar c2 = Calendar.getInstance();
			c1.setTime(from);
			c2.setTime(to);
			// The day comparison uses the default time zone. For example, 10:00 to 12:00 on the
			// same day renders the date once, followed by both short times joined by a hyphen;
			// different days print full date-times on both sides.
			if ( (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) )&&
					(c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)) &&
					(c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH))
			   )
				
				return new LocalizedStringParameterised( "%s %s-%s", 
					new LocalizedStringDate( from, LocalizedStringDateFormat.TYPE_DATE ),
					new LocalizedStringDate( from, LocalizedStringDateFormat.TYPE_TIME ),
					new LocalizedStringDate( to, LocalizedStringDateFormat.TYPE_TIME )
			    );
			return new LocalizedStringParameterised( "%s - %s",
					new LocalizedStringDate( from, LocalizedStringDateFormat.TYPE_DATE_TIME ), 
					new LocalizedStringDate( to, LocalizedStringDateFormat.TYPE_DATE_TIME )
					);
		}
	}
	
}

package de.fendedor.ivi.common.general.i18n;

/**
 * Dummy, wird benötigt, wenn ein LocalizedString nötig, aber keines vorhanden is 
 */
@Deprecated
public class RemoveThisDummyLocalizedString extends SimpleLocalizedString {

	private static final long serialVersionUID = 1L;

	/**
	 * Only forwards value to SimpleLocalizedString and adds no behaviour of its own.
	 */
	public RemoveThisDummyLocalizedString(String value) {
		super(value);
	}

}

package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocaleHolder;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.swing.Numberfield;

import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JFrame;

import net.miginfocom.swing.MigLayout;

/**
 * A {@link Numberfield} that can update itself when changing the {@link Locale}.
 *
 */
public class LocalizedNumberfield extends Numberfield
			implements LocaleChangedListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Null while the tool tip was set as a plain string; locale changes then leave it alone.
	 */
	private LocalizedString localizedToolTip;

	/**
	 * Null means the NumberFormat from LocaleHolder is used unchanged; otherwise it caps the
	 * digits shown after the decimal separator.
	 */
	private Integer maxFractionDigits;

	/**
	 * Demo window with one field for each combination of the sign and fraction options and each
	 * limit.
	 */
	public static void main(String[] args) {
		JFrame f = new JFrame();
		f.setLayout(new MigLayout("wrap 1"));
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		LocalizedNumberfield nf;
		f.add(nf = new LocalizedNumberfield(new SimpleLocalizedString("all"), 10, true, true));

		f.add(nf = new LocalizedNumberfield(new SimpleLocalizedString("all, max 5 signs"), 10, true, true));
		nf.setMaxSigns(5);

		f.add(nf = new LocalizedNumberfield(new SimpleLocalizedString("all, max 5 digits"), 10, true, true));
		nf.setMaxDigits(5);

		f.add(nf = new LocalizedNumberfield(new SimpleLocalizedString("not neg"), 10, false, true));
		nf.setValue(Double.POSITIVE_INFINITY);

		f.add(nf = new LocalizedNumberfield(new SimpleLocalizedString("not float"), 10, true, false));

		f.add(nf = new LocalizedNumberfield(new SimpleLocalizedString("not float, not neg"), 10, false, false));

		LocalizedNumberfield numberfield = new LocalizedNumberfield(new SimpleLocalizedString("max 10.000"), 10, false, false);
		numberfield.setMinMaxValue(null, 10000);
		f.add(numberfield);
		f.pack();
		f.setVisible(true);
	}

	/**
	 * Creates a number field without help text.
	 * 
	 * @see #LocalizedNumberfield(LocalizedString, int, boolean, boolean)
	 * @param cols
	 *            the number of columns to be displayed
	 * @param allowNegativeValues
	 *            truth value whether negative numbers should be allowed
	 * @param allowFractionalNumbers
	 *            truth value whether fractional numbers should be allowed
	 */
	public LocalizedNumberfield(int cols, boolean allowNegativeValues,
			boolean allowFractionalNumbers) {
		// A null help text means the field shows no help text.
		this(null, cols, allowNegativeValues, allowFractionalNumbers);
	}

	/**
	 * @see Numberfield#Numberfield(LocalizedString, int, NumberFormat, boolean, boolean)
	 * @param helpText
	 *            the help text to be displayed
	 * @param cols
	 *            the number of columns to be displayed
	 * @param allowNegativeValues
	 *            truth value whether negative numbers should be allowed
	 * @param allowFractionalNumbers
	 *            truth value whether fractional numbers should be allowed
	 */
	public LocalizedNumberfield(LocalizedString helpText, int cols,
			boolean allowNegativeValues, boolean allowFractionalNumbers) {
		// The format is the one for the locale at construction time; localeChanged replaces it
		// later.
		super(helpText, cols, LocaleHolder.getInstance().getNumberFormat(),
				allowNegativeValues, allowFractionalNumbers);
		// Registers with the global LocaleHolder, so the number format follows locale changes even
		// when no localized tool tip is set.
		LocaleHolder.getInstance().registerListener(this);
	}

	/**
	 * @param maxFractionDigits the maxFractionDigits to set
	 */
	public void setMaxFractionDigits(Integer maxFractionDigits) {
		this.maxFractionDigits = maxFractionDigits;
		// Applied at once, so the limit takes effect without waiting for a locale change.
		updateNumberFormat();
	}

	private void updateNumberFormat() {
		// Fetched again on each call so it reflects the current locale.
		NumberFormat nf = LocaleHolder.getInstance().getNumberFormat();
		if (maxFractionDigits != null) {
			// The limit is set on a copy, so the instance returned by LocaleHolder is not altered.
			nf = (NumberFormat) nf.clone();
			nf.setMaximumFractionDigits(maxFractionDigits);
		}
		setNumberFormat(nf);
	}

	/**
	 * Updates the {@link NumberFormat} used and the tool tip.
	 * 
	 * @see LocaleChangedListener#localeChanged(Locale)
	 * @param loc
	 *            the new {@link Locale}
	 */
	@Override
	public void localeChanged(Locale loc) {
		// Runs before updateNumberFormat, so this field's format, with any fraction limit, is the
		// one left in place.
		super.localeChanged(loc);
		updateNumberFormat();
		if (localizedToolTip != null)
			super.setToolTipText(localizedToolTip.toString());
	}

	private void initToolTip(LocalizedString toolTip) {
		this.localizedToolTip = toolTip;
		if (toolTip != null)
			this.localizedToolTip.registerListener(this);
	}

	/**
	 * Removes the current {@link LocalizedString} instance and uses
	 * {@link Numberfield#setToolTipText(String)}.
	 * 
	 * @param text
	 *            the tool tip text to be displayed for this field
	 * @see JComponent#setToolTipText(String)
	 */
	@Override
	public void setToolTipText(String text) {
		// After this, locale changes no longer overwrite the tool tip.
		localizedToolTip = null;
		super.setToolTipText(text);
	}

	/**
	 * Sets a new {@link LocalizedString} instance, uses
	 * {@link Numberfield#setToolTipText(String)}.
	 * 
	 * @param text
	 *            the tool tip text to be displayed for this field
	 * @see JComponent#setToolTipText(String)
	 */
	public void setToolTipText(LocalizedString text) {
		// The string is registered before the current translation is shown.
		initToolTip(text);
		super.setToolTipText(text == null ? null : text.toString());
	}

}

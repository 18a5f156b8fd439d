/*
 * A multi-line HTML checkbox whose label and tooltip are taken from LocalizedString objects and
 * refreshed when the locale changes. The constructors that take a LocalizedString store it and
 * register the checkbox as its listener; the icon-only and no-argument constructors start with no
 * localized text. The String setters clear the localized link, while the LocalizedString setters
 * set up a new one.
 */
package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.swing.JXCheckBoxMultiLineHtml;

import java.util.Locale;

import javax.swing.Icon;

/**
 * Checkbox mit Mehrsprachigkeit
 *
 *
 */
public class LocalizedCheckBox extends JXCheckBoxMultiLineHtml implements LocaleChangedListener {
	private static final long serialVersionUID = 1L;

	/**
	 * While non-null, localeChanged overwrites the label with this string's current toString.
	 */
	private LocalizedString localizedText;
    private LocalizedString localizedToolTip;

    public LocalizedCheckBox(LocalizedString text, boolean selected) {
        super(text == null ? null : text.toString(), selected);
        init(text);
    }

    public LocalizedCheckBox(LocalizedString text, Icon icon, boolean selected) {
        super(text == null ? null : text.toString(), icon, selected);
        init(text);
    }

    public LocalizedCheckBox(LocalizedString text, Icon icon) {
        super(text == null ? null : text.toString(), icon);
        init(text);
    }

    public LocalizedCheckBox(LocalizedString text) {
        super(text == null ? null : text.toString());
        init(text);
    }

    /**
     * No LocalizedString is stored here, so locale changes leave the label untouched until
     * setText(LocalizedString) is called.
     */
    public LocalizedCheckBox(Icon icon) {
       super(icon);
    }

    public LocalizedCheckBox() {
    	super();
    }

    private void init(LocalizedString text) {
        this.localizedText = text;

        if (this.localizedText != null) {
        	this.localizedText.registerListener(this);
        }
    }

    private void initToolTip(LocalizedString toolTip) {
        this.localizedToolTip = toolTip;

        if (this.localizedToolTip != null) {
        	this.localizedToolTip.registerListener(this);
        }
    }

    @Override
	public void localeChanged(Locale locale) {
        if (LocalizedCheckBox.this.localizedText != null) {
            // The superclass setter is used because this class's setText(String) would discard
            // localizedText.
            LocalizedCheckBox.super.setText(LocalizedCheckBox.this.localizedText.toString());
        }

        if (LocalizedCheckBox.this.localizedToolTip != null) {
            LocalizedCheckBox.super.setToolTipText(LocalizedCheckBox.this.localizedToolTip.toString());
        }
    }

    @Override
    public void setText(String text) {
    	// Text set as a plain String is fixed, so the localized source is dropped first.
    	localizedText = null;
        super.setText(text);
    }


    @Override
    public void setToolTipText(String text) {
    	localizedToolTip = null;
        super.setToolTipText(text);
    }


    /**
     * A null argument clears both the link and the label.
     */
    public void setText(LocalizedString text) {
        init(text);
        super.setText((text == null) ? null : text.toString());
    }


    public void setToolTipText(LocalizedString text) {
        initToolTip(text);
        super.setToolTipText((text == null) ? null : text.toString());
    }

}

package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.swing.ComponentSeperator;

import java.awt.Font;

import javax.swing.JSeparator;

/**
 * A separator with a title which can be localized.
 */
public class LocalizedTitledSeperator extends ComponentSeperator {
  
    private static final long serialVersionUID = 1L;
    
    /**
     * This holds the same label that was handed to the superclass, taken back through
     * getComponent.
     */
    private final LocalizedLabel title;

    public LocalizedTitledSeperator(LocalizedString text) {
        this(text, true);
    }
    
    public LocalizedTitledSeperator(LocalizedString text, boolean boldFont) {
        super(new LocalizedLabel(text));
        title = (LocalizedLabel)getComponent();
        // Bold is derived from the current font, and setFont below passes it on to the label too.
        if(boldFont) {
            setFont(getFont().deriveFont(Font.BOLD));
        }
    }

    /**
     * This constructor never applies a bold font.
     */
    public LocalizedTitledSeperator(LocalizedString text, JSeparator separator) {
        super(new LocalizedLabel(text), separator);
        title = (LocalizedLabel)getComponent();
    }

    /**
     * deliver a non-localizable text to the title component
     * @param text the text
     */
    public void setText(String text) {
        title.setText(text);    
    }

    /**
     * deliver a localizable text to the title component
     * @param text the text
     */
    public void setText(LocalizedString text) {
        title.setText(text);    
    }
    
    /**
     * deliver a non-localizable tooltip to the title component
     * @param text the tooltip
     */
    @Override
    public void setToolTipText(String text) {
        title.setToolTipText(text);    
    }

    /**
     * deliver a localizable tooltip to the title component
     * @param text the tooltip
     */
    public void setToolTipText(LocalizedString text) {
        title.setToolTipText(text);    
    }
    
    @Override
    public void setFont(Font font) {
        // While the superclass constructor runs, the final field title is still null. Any setFont
        // call made then reaches only super.
        if(title != null) {
            title.setFont(font);
        }
        super.setFont(font);
    }
}

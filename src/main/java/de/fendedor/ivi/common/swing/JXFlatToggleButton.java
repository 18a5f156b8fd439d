/*
 * Gives an icon toggle button a flat look that follows its selection state. It listens to its own
 * item events. When selected, it shows a lowered bevel border and a brightened background;
 * otherwise it shows an empty border with the same insets and the normal background. The
 * overridden setBackground records the colour as the normal one, so itemStateChanged switches
 * colours through super.setBackground to keep that record intact.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.i18n.gui.LocalizedToggleButton;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Flacher ToggleButton mit Icon: im ausgewaehlten Zustand wird ein abgesenkter Rahmen und ein
 * aufgehellter Hintergrund gezeigt, sonst ein leerer Rahmen.
 */
public class JXFlatToggleButton extends LocalizedToggleButton implements ItemListener {
	private static final long serialVersionUID = 1L;
	
	private Border borderNormal;
	private Border borderHighlight = new BevelBorder(BevelBorder.LOWERED);
	private Color backgroundNormal;
	private Color backgroundHighlight;
	
	
	public JXFlatToggleButton(Icon icon) {
		super(icon);
		
		// Using the bevel's insets for the empty border keeps the content from shifting when the
		// border swaps on toggle.
		this.borderNormal = new EmptyBorder(borderHighlight.getBorderInsets(this));
		this.backgroundNormal = getBackground();
		this.backgroundHighlight = backgroundNormal.brighter();
		
		setMargin(new Insets(2,2,2,2));
		setBorder(borderNormal);
		setContentAreaFilled(false);
		setRolloverEnabled(true);
		addItemListener(this);
	}


	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		this.backgroundNormal = bg;
		this.backgroundHighlight = bg.brighter();
	}


	@Override
	public void itemStateChanged(ItemEvent e) {
		if(isSelected()) {
			setBorder(borderHighlight);
			super.setBackground(backgroundHighlight);
		} else {
			setBorder(borderNormal);
			super.setBackground(backgroundNormal);
		}
	}
}

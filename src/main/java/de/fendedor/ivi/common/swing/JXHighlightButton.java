/*
 * Icon button that switches between a plain look and a highlighted look with a lowered bevel
 * border and a brighter background. Both looks are built in the constructor and again in each
 * setBackground call, and setHighlight swaps between them.
 */
package de.fendedor.ivi.common.swing;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class JXHighlightButton extends JButton {
	private static final long serialVersionUID = 1L;
	private boolean highlight;
	private Border borderNormal;
	private Border borderHighlight;

	private Color backgroundNormal;
	private Color backgroundHighlight;

	public JXHighlightButton(Icon icon) {
		super(icon);
		borderHighlight=new BevelBorder(BevelBorder.LOWERED);
		// The empty border copies the bevel's insets, so the button keeps its size when the border
		// switches.
		borderNormal=new EmptyBorder(borderHighlight.getBorderInsets(this));

		backgroundNormal=getBackground();
		backgroundHighlight=backgroundNormal.brighter();

		setBorder(borderNormal);
	}

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		backgroundNormal=bg;
		backgroundHighlight=bg.brighter();
	}

	public boolean isHighlight() {
		return highlight;
	}

	public void setHighlight(boolean highlight) {
		this.highlight=highlight;
		if(highlight) {
			setBorder(borderHighlight);
			// super.setBackground is used so that the stored normal colour is not replaced by the
			// brightened one.
			super.setBackground(backgroundHighlight);
		}
		else {
			setBorder(borderNormal);
			super.setBackground(backgroundNormal);
		}
	}
}

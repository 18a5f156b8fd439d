package de.fendedor.ivi.common.swing;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * A compound border whose outer and inner borders can be replaced; either may be null.
 */
public class MyCompoundBorder extends CompoundBorder {
	private static final long serialVersionUID = 1L;

	public void setOutsideBorder(Border outsideBorder) {
		this.outsideBorder = outsideBorder;
	}

	public void setInsideBorder(Border insideBorder) {
		this.insideBorder = insideBorder;
	}
}

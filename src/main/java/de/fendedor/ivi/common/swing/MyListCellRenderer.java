/*
 * List cell renderer that adds inner padding to cells while keeping the border the default
 * renderer sets. Each border passed to setBorder becomes the outside border of one
 * MyCompoundBorder, and setCellPadding sets its inside border to an empty border.
 */
package de.fendedor.ivi.common.swing;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.border.Border;

public class MyListCellRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;

	MyCompoundBorder compoundBorder ;

	@Override
	public void setBorder(Border border) {
		// Created lazily because the DefaultListCellRenderer constructor calls setBorder before
		// this class's fields are set.
		if(compoundBorder==null)
            this.compoundBorder = new MyCompoundBorder();
        compoundBorder.setOutsideBorder(border);
        super.setBorder(this.compoundBorder);
    }
	public void setCellPadding(int top, int left, int bottom, int right) {
        if(compoundBorder==null)
            this.compoundBorder = new MyCompoundBorder();

        // The compound border is already installed through setBorder, so changing its inside part
        // is enough.
        this.compoundBorder.setInsideBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
    }
}

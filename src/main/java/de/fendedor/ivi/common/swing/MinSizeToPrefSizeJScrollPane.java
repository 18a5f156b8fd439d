/*
 * Scroll pane that reports its minimum size as its preferred size, so layouts give it as little
 * room as it allows and the scroll bars cover the rest of the view.
 */
package de.fendedor.ivi.common.swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

public class MinSizeToPrefSizeJScrollPane extends JScrollPane {
	public MinSizeToPrefSizeJScrollPane() {super();}
	public MinSizeToPrefSizeJScrollPane(Component view, int vsbPolicy, int hsbPolicy) {super(view,vsbPolicy,hsbPolicy);}
	public MinSizeToPrefSizeJScrollPane(Component view) {super(view);}
	public MinSizeToPrefSizeJScrollPane(int vsbPolicy, int hsbPolicy) {super(vsbPolicy,hsbPolicy);}

	@Override
	public Dimension getPreferredSize() {
		return super.getMinimumSize();
	}
}

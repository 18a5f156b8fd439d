/*
 * Panel that adds each button both to itself and to one ButtonGroup, so at most one is selected at
 * a time; by default the buttons stack in a one-column GridLayout.
 */
package de.fendedor.ivi.common.swing;

import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class ButtonGroupPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;

	ButtonGroup group = new ButtonGroup();

	public ButtonGroupPanel(LayoutManager layout, AbstractButton... buttons) {
		super(layout);
		// A null or empty button array adds nothing.
		if (buttons != null && buttons.length > 0) { 
			for (AbstractButton btn : buttons) {
				addButton(btn);
			}
		}
	}

	public ButtonGroupPanel(LayoutManager layout) {
		this(layout, (AbstractButton[]) null);
	}

	public ButtonGroupPanel() {
		this((AbstractButton[]) null);
	}

	public ButtonGroupPanel(AbstractButton... buttons) {
		this(new GridLayout(0, 1), buttons);
	}

	public void addButton(AbstractButton btn) {
		group.add(btn);
		add(btn);
	}

	/**
	 * Scans the group in insertion order and returns the selected button, or null if none is
	 * selected.
	 */
	public AbstractButton getSelectedButton() {
		for (AbstractButton btn : Collections.list(group.getElements())) {
			if (btn.isSelected()) {
				return btn;
			}
		}
		return null;
	}

	/**
	 * Gives the same selection as an array of zero or one element, never null.
	 */
	public AbstractButton[] getSelectedButtons() {
		AbstractButton selected = getSelectedButton();
		Object[] sel = selected == null ? new Object[0] : new Object[] { selected };
		AbstractButton[] r = new AbstractButton[sel.length];
		for (int i = 0; i < sel.length; i++) {
			if (sel[i] instanceof AbstractButton) {
				r[i] = (AbstractButton) sel[i];
			}
		}
		return r;
	}
}

/*
 * Turns a text area into a read-only, unfocusable, transparent and borderless label whose text
 * wraps at words.
 */
package de.fendedor.ivi.common.swing;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Ein Label, dessen Text an Wortgrenzen umbricht.
 */
public class WrappedLabel extends JTextArea {
	private static final long serialVersionUID = 1L;

	public WrappedLabel(String text) {
		super(text);
		setLineWrap(true);
		setWrapStyleWord(true);
		setEditable(false);
		setFocusable(false);
		setOpaque(false);
		setBorder(null);
		// Takes the look and feel's label font, so the text matches JLabel text.
		setFont(UIManager.getFont("Label.font"));
	}
}

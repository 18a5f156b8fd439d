package de.fendedor.ivi.common.swing.text;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedTextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Locale;

import javax.swing.CellRendererPane;
import javax.swing.JTextField;

/**
 * A JTextField that may show a hint for a value that should be inserted
 * while the field is empty.<br>
 * Optionally the hint disappears while the field has the focus.<br>
 * The hint is rendered by a grey LocalizedTextField that is painted in place
 * of this component.<br>
 * Font and horizontal-Alignment are applied to the TextField that renders
 * the hint as well.
 */
public class XHintTextField extends JTextField implements LocaleChangedListener {

	private static final long serialVersionUID = 6191080485545319867L;

	private final LocalizedTextField delegateTextField;
	/**
	 * This stays false when there is no help text, so paintComponent never touches the null pane
	 * or delegate.
	 */
	private boolean delegateRendering = true;
	private final CellRendererPane cellRendererPane;

	public XHintTextField(LocalizedString helpString, boolean hideHelpTextWhenFocusGained) {
		if (helpString != null) {
			helpString.registerListener(this);
			if (hideHelpTextWhenFocusGained) {
				// The hint is hidden while the field has focus and shown again when focus is lost.
				addFocusListener(new FocusListener() {

					@Override
					public void focusLost(FocusEvent e) {
						delegateRendering = true;
						repaint();
					}

					@Override
					public void focusGained(FocusEvent e) {
						delegateRendering = false;
						repaint();
					}
				});
			}
			cellRendererPane = new CellRendererPane();
			delegateTextField = new LocalizedTextField(helpString);
			delegateTextField.setForeground(Color.GRAY);
			delegateTextField.updateUI();
		} else {
			cellRendererPane = null;
			delegateTextField = null;
			delegateRendering = false;
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (delegateRendering && isEnabled() && getText().isEmpty()) {
			// super.paintComponent is skipped here, so the caret is painted explicitly. That keeps
			// the cursor visible in an empty field.
			cellRendererPane.paintComponent(g, delegateTextField, this, 0, 0, getWidth(), getHeight());
			getCaret().paint(g);
		} else {
			super.paintComponent(g);
		}
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);
		// setFont, updateUI and setHorizontalAlignment can run from the JTextField constructor
		// before the final fields are assigned, so the delegate may still be null here.
		if (delegateTextField != null) {
			delegateTextField.setFont(f);
		}
	}

	@Override
	public void localeChanged(Locale locale) {
		// Repaints so the hint is drawn in the new locale.
		repaint();
	}

	@Override
	public void updateUI() {
		if (delegateTextField != null) {
			delegateTextField.updateUI();
		}
		super.updateUI();
	}

	@Override
	public void setHorizontalAlignment(int alignment) {
		if (delegateTextField != null) {
			delegateTextField.setHorizontalAlignment(alignment);
		}
		super.setHorizontalAlignment(alignment);
	}

	public void setHelpText(LocalizedString helpText) {
		// helpText must not be null here.
		if (delegateTextField != null) { // if helpString == null then
											// the listener isn't registered
			helpText.registerListener(this);
			delegateTextField.setText(helpText);
			repaint();
		}

	}
}

/*
 * Panel that looks like one JTextField while holding any number of inner text fields. Background,
 * foreground and border are copied from a hidden dummy JTextField at construction, on
 * look-and-feel change and before every paint. Each JTextField added through addImpl loses its
 * border and opacity, is recorded in listTextFields and gets a key listener. That listener moves
 * focus to the neighbouring field when the caret leaves the left or right end. The listener helper
 * methods reach only fields already added, so call them after the fields are in place.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.tools.MathTools;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * Ein JPanel, welches komplett wie ein JTextField aussieht, wobei aber beliebig viele (innere) TextFields enthalten sind. Optisch wird dabei die Kontur etc. eines JTextField nachgebildet.
 *
 */
public class CompositeTextfieldPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final JTextField dummy = new JTextField();
	private final List<JTextField> listTextFields = new ArrayList<JTextField>();
	private final KeyInTextField keyInTextField= new KeyInTextField();

	public CompositeTextfieldPanel() {
		// Insets kommen von dummy:
		Insets ins = dummy.getInsets();
		setLayout( new MigLayout( "ins " + ins.top + " " + ins.left + " " + ins.bottom + " " + ins.right + ","
				+ "gapx 0" ) );

		setLayout( new MigLayout( "ins 1,gapx 0,r,fill","[grow,fill,r][r]",  "[r]" ) );
		updateMyUI();
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// The JPanel super constructor calls updateUI before this class's field initialisers run,
		// so dummy can still be null here.
		if( dummy != null ) {
			dummy.updateUI();
			updateMyUI();
		}
	}

	private final void updateMyUI() {
		setBackground( dummy.getBackground() );
		setForeground( dummy.getForeground() );
		setBorder( dummy.getBorder() );
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Statt observer der Änderungen..
		updateMyUI();
		super.paintComponent( g );
	}

	@Override
	public void requestFocus() {
		// Focus goes to the last added field; with no fields, the request is ignored.
		if( !listTextFields.isEmpty() ) {
			listTextFields.get( listTextFields.size() - 1 ).requestFocus();
		}
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		if( comp instanceof JComponent ) {
			JComponent jcomp = (JComponent) comp;
			// Removing border and opacity lets the panel's own border and background, taken from
			// the dummy, show through, so the fields look like one.
			jcomp.setBorder( null );
			jcomp.setOpaque( false );
		}
		if( comp instanceof JTextField ) {
			JTextField tf = (JTextField) comp;
			tf.addKeyListener( keyInTextField );
			listTextFields.add( tf );
		}

		super.addImpl( comp, constraints, index );
	}

	public void addDocumentListenerToCurrentTextFields(DocumentListener l) {
		for( JTextField tf : listTextFields ) {
			tf.getDocument().addDocumentListener( l );
		}
	}

	public void removeDocumentListenerFromCurrentTextFields(DocumentListener l) {
		for( JTextField tf : listTextFields ) {
			tf.getDocument().removeDocumentListener( l );
		}
	}

	public void addFocusListernerToCurrentTextFields(FocusListener l) {
		for( JTextField tf : listTextFields ) {
			tf.addFocusListener( l );
		}
	}

	public void removeFocusListernerFromCurrentTextFields(FocusListener l) {
		for( JTextField tf : listTextFields ) {
			tf.removeFocusListener( l );
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled( enabled );
		dummy.setEnabled( enabled );
		updateMyUI();

		// Enables every child component, not only the text fields.
		for( int i = 0; i < getComponentCount(); i++ ) {
			getComponent( i ).setEnabled( enabled );
		}
	}

	private class KeyInTextField extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			JTextField field = (JTextField) e.getComponent();
			int idx = listTextFields.indexOf( field );
			int idxNew = idx;
			if( idx < 0 ) {
				return;
			}

			// Focus jumps only when the caret is already at the edge. In a field holding "ab",
			// Right with the caret at 2 moves to the next field, while Right with the caret at 1
			// moves within the text.
			if( e.getKeyCode() == KeyEvent.VK_LEFT && field.getCaretPosition() == 0 ) {
				idxNew--;
			} else if( e.getKeyCode() == KeyEvent.VK_RIGHT && field.getCaretPosition() == field.getText().length() ) {
				idxNew++;
			}

			if( idxNew != idx ) {
				idxNew = MathTools.limit( idxNew, 0, listTextFields.size() - 1 );
				listTextFields.get( idxNew ).requestFocus();
			}
		}
	}
}

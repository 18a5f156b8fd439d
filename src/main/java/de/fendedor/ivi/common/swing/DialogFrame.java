/*
 * Centered frame whose close button disposes the window. Subclasses call buildOkButton while
 * building their content; it creates the button, wires it to okAction and makes it the root pane's
 * default button, so Enter triggers it. getOkButton and setOkButtonTextToClose use that button, so
 * buildOkButton must have run first.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedButton;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lang.common.MessagesCommons;

/**
 * Zentrierter Frame mit einem Schließen-Button, der das Fenster schließt.
 */
public class DialogFrame extends CenteredFrame {
		private static final long serialVersionUID = 1L;
		private ActionListener buttonActionListener = new ButtonActionListener();
		private LocalizedButton okButton;

		public DialogFrame(Component owner, LocalizedString title) throws HeadlessException {
			super( title );

			// Icons des Containers übernehmen.
			Window w = SwingTools.getWindowForComponent( owner );
			// Without a resolvable owner window, the frame keeps its default icons.
			if( w != null ) {
				setIconImages( w.getIconImages() );
			}
		}

		protected LocalizedButton getOkButton() {
			return okButton;
		}

		protected Component buildOkButton() {
			okButton = new LocalizedButton(MessagesCommons.getInstance().getLocalizedString( "dlg.button.close" ) );
			okButton.addActionListener( buttonActionListener );
			getRootPane().setDefaultButton( okButton );
			return okButton;
		}

		public void setOkButtonTextToClose() {
			getOkButton().setText( MessagesCommons.getInstance().getLocalizedString( "dlg.button.close" ) );
		}

		private class ButtonActionListener implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent e) {
				if( e.getSource() == okButton ) {
					okAction();
				}
			}
		}

		/**
		 * Subclasses can override this to act on the button before or instead of closing.
		 */
		protected void okAction() {
			dispose();
		}
	}

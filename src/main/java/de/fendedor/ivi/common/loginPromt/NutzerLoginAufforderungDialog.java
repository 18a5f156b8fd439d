/*
 * Asks for user name and password in a modal Swing dialog. Each call builds a fresh LoginDialog
 * and fills in the defaults, the optional invalid-login message and the save-password choice, then
 * shows it. Because the dialog is modal, setVisible(true) returns only after it closes, and the
 * outcome is then read from its status. Only an OK status yields a result; otherwise null is
 * returned or the JVM exits, depending on exitOnCancel and on the method. The two-value method
 * delegates to the three-value one with null, so no save-password checkbox is shown.
 */
package de.fendedor.ivi.common.loginPromt;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;
import de.fendedor.ivi.common.dataStructures.collections.Tuple3;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedCheckBox;
import de.fendedor.ivi.common.i18n.gui.LocalizedLabel;
import de.fendedor.ivi.common.swing.InputDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lang.login.MessagesLogin;

import net.miginfocom.swing.MigLayout;

public class NutzerLoginAufforderungDialog implements NutzerLogingAufforderung {

	/**
	 * An inner class, so the constructor can read the outer exitOnCancel and messagesLogin fields.
	 */
	private class LoginDialog extends InputDialog implements KeyListener {

		private static final long serialVersionUID = 1L;

		JTextField fieldName;
		JPasswordField fieldPasswort;
		JLabel labelNachricht;
		JCheckBox cbPasswortSpeichern;


		public LoginDialog(LocalizedString title, Component owner, Image icon) {
			super(owner, messagesLogin.getLocalizedString("dialog.title"), Dialog.ModalityType.TOOLKIT_MODAL, false);

			getOkButton().setText(messagesLogin.getLocalizedString("dialog.button.login"));
			if (exitOnCancel) {
				getCancelButton().setText(messagesLogin.getLocalizedString("dialog.button.exit"));
			}

			setIconImage(icon);

			setMinimumSize(new Dimension(300, 10));
			// Two columns: right-aligned labels in the first and horizontally growing fields in
			// the second, while items marked span take a whole row.
			setLayout(new MigLayout("wrap 2, fill", "[][grow]"));

			// The caller's title appears as a label across both columns, while the window title is
			// always the fixed dialog.title text.
			if (title != null) {
				add(new LocalizedLabel(title), "span");
			}
			add(new LocalizedLabel(messagesLogin.getLocalizedString("dialog.label.user"), SwingConstants.RIGHT), "r");
			add(fieldName = new JTextField(), "growx");
			add(new LocalizedLabel(messagesLogin.getLocalizedString("dialog.label.passwort"), SwingConstants.RIGHT), "r");
			add(fieldPasswort = new JPasswordField(), "growx");

			add(cbPasswortSpeichern = new LocalizedCheckBox(messagesLogin.getLocalizedString("dialog.label.savePasswort")), "span, growx");
			// Stays hidden until setPasswortSpeichern receives a non-null value.
			cbPasswortSpeichern.setVisible(false);

			add(labelNachricht = new JLabel(), "span, growx");
			labelNachricht.setForeground(Color.RED);

			add(buildDialogButtonsComponent(true, true, false), "growx,span");
		}

		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
		}

		@Override
		protected boolean applyAction() {
			// Performs no validation and always reports success.
			return true;
		}

		public void zeigeUngültigerLoginNachrich() {
			labelNachricht.setText(messagesLogin.getString("dialog.msg.invalidLogin"));
		}

		/**
		 * Used by getPasswort to show the given name read-only; null shows as an empty field.
		 */
		public void erzwingeDiesenNutzerNamen(String nutzer) {
			fieldName.setText(nutzer == null ? "" : nutzer);
			fieldName.setEditable(false);
		}

		public String getNutzerName() {
			return fieldName.getText();
		}

		public void setNutzerName(String nutzer) {
			fieldName.setText(nutzer == null ? "" : nutzer);
			fieldName.setEditable(true);
		}

		public String getPasswort() {
			return new String(fieldPasswort.getPassword());
		}

		public void setPasswort(String passwort) {
			fieldPasswort.setText(passwort == null ? "" : passwort);
		}

		/**
		 * Returns null while the checkbox is hidden, so a null passed to setPasswortSpeichern
		 * comes back as null; for example, setPasswortSpeichern(true) followed by the user
		 * unticking the box gives false.
		 */
		public Boolean isPasswortSpeichern() {
			if (!cbPasswortSpeichern.isVisible()) {
				return null;
			}

			return cbPasswortSpeichern.isSelected();
		}

		public void setPasswortSpeichern(Boolean f) {
			if (f == null) {
				cbPasswortSpeichern.setVisible(false);
			} else {
				cbPasswortSpeichern.setVisible(true);
				cbPasswortSpeichern.setSelected(f);
			}
		}

		@Override
		public void keyPressed(KeyEvent e) {
			final int key = e.getKeyCode();
			if (key == KeyEvent.VK_ENTER) {
				getOkButton().doClick();
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}
	}

	private final Component owner;
	private final Image icon;
	/**
	 * When true, the cancel button reads as exit, and cancelling the full login prompt ends the
	 * JVM with status -1.
	 */
	private final boolean exitOnCancel;
	private final MessagesLogin messagesLogin = MessagesLogin.getInstance();

	public NutzerLoginAufforderungDialog(Component owner, Image icon, boolean exitOnCancel) {
		this.owner = owner;
		this.icon = icon;
		this.exitOnCancel = exitOnCancel;
	}

	@Override
	public Tuple3<String, String, Boolean> getNutzerUndPasswort(LocalizedString title, String nutzer, String passwort, boolean zeigeUngültigerLoginNachricht, Boolean passwortSpeichern) {
		LoginDialog dlg = new LoginDialog(title, owner, icon);
		if (zeigeUngültigerLoginNachricht) {
			dlg.zeigeUngültigerLoginNachrich();
		}
		dlg.setPasswortSpeichern(passwortSpeichern);
		dlg.setNutzerName(nutzer);
		dlg.setPasswort(passwort);
		// Focus starts in the name field because the name is editable in this mode.
		dlg.fieldName.requestFocus();
		dlg.pack();
		dlg.setVisible(true);
		// Any status other than OK gives null; only CANCEL combined with exitOnCancel exits
		// instead.
		if (dlg.getStatus() != InputDialog.Status.OK) {
			if (dlg.getStatus() == InputDialog.Status.CANCEL && exitOnCancel) {
				System.exit(-1);
			}
			return null;
		}

		return new Tuple3<String, String, Boolean>(dlg.getNutzerName(), dlg.getPasswort(), dlg.isPasswortSpeichern());
	}

	@Override
	public Tuple2<String, String> getNutzerUndPasswort(LocalizedString title, String nutzer, String passwort, boolean zeigeUngültigerLoginNachricht) {
		// Passing null hides the save-password checkbox, and the resulting null third value is
		// dropped.
		Tuple3<String, String, Boolean> t = getNutzerUndPasswort(title, nutzer, passwort, zeigeUngültigerLoginNachricht, null);
		if (t == null) {
			return null;
		}
		return new Tuple2<String, String>(t.getO1(), t.getO2());
	}

	@Override
	public String getPasswort(LocalizedString title, String nutzer, String passwort, boolean zeigeUngültigerLoginNachricht, Boolean passwortSpeichern) {
		LoginDialog dlg = new LoginDialog(title, owner, icon);
		if (zeigeUngültigerLoginNachricht) {
			dlg.zeigeUngültigerLoginNachrich();
		}

		dlg.erzwingeDiesenNutzerNamen(nutzer);
		dlg.setPasswort(passwort);
		dlg.setPasswortSpeichern(passwortSpeichern);
		// Focus goes to the password field because the name cannot be edited here.
		dlg.fieldPasswort.requestFocus();
		dlg.pack();
		dlg.setVisible(true);

		if (dlg.getStatus() != InputDialog.Status.OK) {
			// In this method a CANCEL status exits the JVM whatever exitOnCancel holds, and other
			// non-OK statuses give null.
			if (dlg.getStatus() == InputDialog.Status.CANCEL) {
				System.exit(-1);
			}
			return null;
		}

		return dlg.getPasswort();
	}

}

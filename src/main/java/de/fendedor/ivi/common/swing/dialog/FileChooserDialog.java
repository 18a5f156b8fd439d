package de.fendedor.ivi.common.swing.dialog;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.swing.CenteredDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/**
 * Ein zentrierter Dialog, welcher eine FileChooser-Komponente anzeigt.
 * 
 * @see JFileChooser
 */
public class FileChooserDialog extends CenteredDialog {

	/** the serial version UID */
	private static final long serialVersionUID = -2834683144000762093L;

	/** the composed file chooser component */
	private final JFileChooser fileChooser;

	/** whether the dialog returned ok (approve) or cancel */
	private boolean ok = false;

	public FileChooserDialog(final Component owner, final LocalizedString title) throws HeadlessException {
		// Document-modal, so setVisible(true) in the show methods blocks until dispose.
		super(owner, title, Dialog.ModalityType.DOCUMENT_MODAL);

		fileChooser = new JFileChooser();
		fileChooser.addActionListener(new ActionListener() {
			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Only approval sets ok. Cancel leaves ok unchanged, and both close the dialog.
				if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()))
					ok = true;

				dispose();
			}
		});
		getContentPane().add(fileChooser);
	}

	/**
	 * Zeigt einen Speichern-Dialog an.
	 * 
	 * @return <code>true</code>, wenn der Nutzer auf OK geklickt hat (Dateinamen korrekt speichern)
	 */
	public boolean showSaveDialog() {
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		pack();
		setVisible(true);

		// ok is never set back to false here, so a reused instance keeps an earlier approval.
		return ok;
	}

	/**
	 * Zeigt einen Öffnen-Dialog an.
	 * 
	 * @return <code>true</code>, wenn der Nutzer auf OK geklickt hat
	 */
	public boolean showOpenDialog() {
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		pack();
		setVisible(true);

		return ok;
	}

	/**
	 * Callers set filters and read the selected file through this chooser.
	 */
	public JFileChooser getFileChooser() {
		return fileChooser;
	}
}

package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Dialog, der sich beim ersten Anzeigen packt und in seinem Besitzer (oder dem Bildschirm) zentriert. Schließen des
 * Fensters und Escape rufen {@link #windowClosing()} auf.
 */
public class CenteredDialog extends LocalizedDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Once disposed is set, setVisible never shows this dialog again. Packing and centering run
	 * only while packed is false.
	 */
	private boolean disposed;
	private boolean packed;

	/**
	 * Erzeugt einen modalen Dialog.
	 */
	public CenteredDialog(Component owner, LocalizedString title) throws HeadlessException {
		this(owner, title, Dialog.DEFAULT_MODALITY_TYPE);
	}

	public CenteredDialog(Component owner, LocalizedString title, Dialog.ModalityType modality) throws HeadlessException {
		super(owner, title, modality);
		// Closing is left to windowClosing, so subclasses can veto it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				CenteredDialog.this.windowClosing();
			}
		});
		// Escape goes through windowClosing, so subclasses see the same close path as the
		// window's close button.
		getRootPane().registerKeyboardAction(e -> windowClosing(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	@Override
	public void dispose() {
		disposed = true;
		super.dispose();
	}

	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public void setVisible(boolean visible) {
		// Was visible before => disposed, don't reuse
		if (visible && disposed) {
			return;
		}
		if (visible && !packed) {
			pack();
			centerInOwnerWindow();
			packed = true;
		}
		// A modal dialog blocks here until it is closed.
		super.setVisible(visible);
	}

	/**
	 * Zentriert den Dialog in seinem Besitzer, oder im Bildschirm, wenn dieser fehlt oder nicht angezeigt wird.
	 */
	public void centerInOwnerWindow() {
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Called when the dialog is closing by pressing the close button or escape. Default invokes
	 * dispose().
	 */
	protected void windowClosing() {
		dispose();
	}

	/**
	 * Iconifies the owner of this dialog if the owner is a Frame.
	 *
	 * @return {@code true} if the owner was iconified, else {@code false}
	 */
	protected boolean minimize() {
		if (getOwner() instanceof Frame) {
			((Frame) getOwner()).setExtendedState(Frame.ICONIFIED);
			return true;
		}
		return false;
	}
}

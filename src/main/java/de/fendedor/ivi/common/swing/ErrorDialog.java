/*
 * Modal error dialog showing a message, an optional collapsible stack trace and up to four
 * buttons. The constructor creates only the buttons whose labels are non-null, wires them to
 * actionPerformed and builds the layout; createErrorHandlingDialog supplies localized defaults. OK
 * and Retry both dispose the dialog and differ only in the retry flag that callers read through
 * isRetry after it closes. Details toggles the stack trace and repacks, and Exit ends the process.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.LocalizedStringParameterised;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedButton;
import de.fendedor.ivi.common.i18n.gui.LocalizedLabel;
import de.fendedor.ivi.common.i18n.gui.LocalizedToggleButton;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOError;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import lang.common.MessagesCommons;

import net.miginfocom.swing.MigLayout;

public class ErrorDialog extends CenteredDialog implements ActionListener, WindowListener {
	private static final long serialVersionUID = 1L;
	private final LocalizedString messageError;
	private final LocalizedButton btnOk, btnRetry, btnExit;
	private final LocalizedToggleButton btnDetails;

	private final Throwable error;

	private Component componentStackTrace;

	private boolean retry;

	/**
	 * Opens two sample dialogs, one without and one with an error, to preview the layout under the
	 * system look and feel.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		new ErrorDialog(null, null, new SimpleLocalizedString("title"), new SimpleLocalizedString("dft asder ewjkr asdfl jwea rsa werawer !!!!!"), new SimpleLocalizedString("ok"), new SimpleLocalizedString("retry"), new SimpleLocalizedString("details"), new SimpleLocalizedString("exit")).setVisible(true);
		new ErrorDialog(null, new IOError(new IOException()), new SimpleLocalizedString("title"), new SimpleLocalizedString("dft asder ewjkr asdfl jwea rsa werawer !!!!!"), new SimpleLocalizedString("ok"), new SimpleLocalizedString("retry"), new SimpleLocalizedString("details"), new SimpleLocalizedString("exit")).setVisible(true);

	}

	/**
	 * A null title or message gets a default; in that case the message comes from
	 * error.getLocalizedMessage(), so error must not be null. Each boolean decides whether its
	 * button label is passed, and a null label leaves that button out.
	 */
	public static ErrorDialog createErrorHandlingDialog(Component owner, Throwable error, LocalizedString title, LocalizedString messageError, boolean dialogRetry, boolean dialogDetails, boolean dialogBeenden) {
		MessagesCommons messages = MessagesCommons.getInstance();
		return new ErrorDialog(
				owner,
				error,
				title == null ? messages.getLocalizedString("dlg.error.title") : title,
				messageError == null ? new SimpleLocalizedString(error.getLocalizedMessage()) : messageError,
				messages.getLocalizedString("dlg.button.ok"),
				dialogRetry ? messages.getLocalizedString("dlg.button.retry") : null,
				dialogDetails ? messages.getLocalizedString("dlg.button.details") : null,
				dialogBeenden ? messages.getLocalizedString("dlg.button.exit") : null);

	}

	public ErrorDialog(Component owner, Throwable error, LocalizedString title, LocalizedString messageError, LocalizedString stringOk, LocalizedString stringRetry, LocalizedString stringDetails, LocalizedString stringExit) {
		// TOOLKIT_MODAL blocks input to every window of the toolkit, not only the owner, so
		// setVisible(true) returns only after the dialog closes.
		super(owner, title, Dialog.ModalityType.TOOLKIT_MODAL);
		this.error = error;
		this.messageError = messageError;

		btnOk = new LocalizedButton(stringOk);
		btnRetry = stringRetry != null ? new LocalizedButton(stringRetry) : null;
		btnDetails = stringDetails != null ? new LocalizedToggleButton(stringDetails) : null;
		btnExit = stringExit != null ? new LocalizedButton(stringExit) : null;
		if (btnDetails != null) {
			btnDetails.setSelected(false);
		}

		btnOk.addActionListener(this);
		if (btnRetry != null) {
			btnRetry.addActionListener(this);
		}
		if (btnDetails != null) {
			btnDetails.addActionListener(this);
		}
		if (btnExit != null) {
			btnExit.addActionListener(this);
		}

		// Closing the window by its frame button leaves retry false, the same result as OK.
		retry = false;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		buildDialog();
		addWindowListener(this);

	}

	private void buildDialog() {
		setLayout(new MigLayout("wrap 1, fill", "[fill]", "[][c,grow,fill,][]"));
		add(buildMessage());
		add(buildStacktrace());
		add(buildButtons(), "bottom,left");

		getRootPane().setDefaultButton(btnOk);
	}

	private Component buildMessage() {
		JPanel p = new JPanel(new MigLayout("wrap 2, fillx", "[]paragraph[fill,grow]"));

		Object iconObject = UIManager.get("OptionPane.errorIcon");
		// Without a look-and-feel error icon, an empty label keeps the two-column grid aligned.
		if (iconObject != null && iconObject instanceof Icon) {
			Icon icon = (Icon) iconObject;
			p.add(new JLabel(icon), "top");
		} else {
			p.add(new JLabel(""));
		}
		// Wrapping the message in html makes the label render it as HTML, so it can wrap instead
		// of staying on one line.
		p.add(new LocalizedLabel(new LocalizedStringParameterised("<html>%s</html>", messageError)));

		return p;
	}

	private Component buildStacktrace() {
		JPanel p = new JPanel(new MigLayout("wrap 1, fill", "[grow,fill]"));
		// Without an error, the scroll pane stays empty but is still created, so the Details
		// toggle always has a component to show.
		if (error != null) {
			JTextArea textStackTrace = new JTextArea(createStacktraceString(error));
			textStackTrace.setBorder(BorderFactory.createEmptyBorder());
			textStackTrace.setBackground(p.getBackground());
			textStackTrace.setEditable(false);
			p.add(textStackTrace, "grow");
		}

		JScrollPane sp = new JScrollPane(p);
		sp.setBorder(BorderFactory.createLoweredBevelBorder());
		// Without a Details button, the trace pane stays visible, since only the toggle hides it.
		if (btnDetails != null) {
			sp.setVisible(btnDetails.isSelected());
		}
		componentStackTrace = sp;
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension pPref = componentStackTrace.getPreferredSize();

		// Höchstens die halbe Bildschirmgröße
		if (pPref.width > d.width / 2) {
			pPref.width = d.width / 2;
		}
		if (pPref.height > d.height / 2) {
			pPref.height = d.height / 2;
		}
		componentStackTrace.setPreferredSize(pPref);

		// hidemode 3 makes a hidden trace pane take no space, so hiding it and repacking shrinks
		// the dialog.
		JPanel p2 = new JPanel(new MigLayout("hidemode 3, gap 0 0, insets  0, fill", "[grow,fill]"));
		p2.add(sp, "grow");

		return p2;
	}

	private Component buildButtons() {
		// Three columns, where the first pushes the rest to the right. Empty labels fill the slots
		// of missing buttons, so the cells run empty, Retry, Details, then Exit, empty, OK, and OK
		// always lands in the last cell. sg 1 gives every cell the same size.
		JPanel p = new JPanel(new MigLayout("wrap 3 , fillx", "[]paragraph:push[][]", "[]20lp[]"));

		p.add(new JLabel(""), "sg 1");

		if (btnRetry != null) {
			p.add(btnRetry, "sg 1");
		} else {
			p.add(new JLabel(""), "sg 1");
		}
		if (btnDetails != null) {
			p.add(btnDetails, "sg 1");
		} else {
			p.add(new JLabel(""), "sg 1");
		}
		if (btnExit != null) {
			p.add(btnExit, "sg 1");
		} else {
			p.add(new JLabel(""), "sg 1");
		}
		p.add(new JLabel(""), "sg 1");
		p.add(btnOk, "sg 1");

		return p;
	}

	private String createStacktraceString(Throwable e) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		return result.toString();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == btnOk) {
			retry = false;
			dispose();
		} else if (source == btnRetry) {
			retry = true;
			dispose();
		} else if (source == btnDetails) {
			componentStackTrace.setVisible(btnDetails.isSelected());
			pack();
			setLocationRelativeTo(null);
		} else if (source == btnExit) {
			// Ends the JVM at once with status -1, without disposing the dialog.
			System.exit(-1);
		}

	}

	public boolean isRetry() {
		return retry;
	}
	
	@Override
	public void windowOpened(WindowEvent e) {
		// Packing on open sizes the dialog to its content, and focus starts on OK.
		pack();
		btnOk.requestFocusInWindow();
	}
	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void setExitText(LocalizedString exitText) {
		// Without an Exit button, the new text is ignored.
		if (btnExit != null) {
			this.btnExit.setText(exitText);
			
		}
		
	}
}

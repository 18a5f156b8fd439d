package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedButton;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import lang.common.MessagesCommons;

/**
 * Dialog für Eingaben mit OK- und Abbrechen-Button. Bietet mit {@link #applyAction()} zusätzlich einen Übernehmen-Button an.
 * Außerdem erlaubt er es mit <code>{@link #änderungenBestätigen}</code> das Bestätigen von Änderungen zu erzwingen. Ist
 * <code>änderungenBestätigen</code> gesetzt und es wurde {@link #inhaltGeändert()} gesetzt, so wird beim Schließen des Dialogs
 * nachgefragt, ob die Änderungen Speichern/Verwerfen/Rückgängig bearbeitet werden sollen. <code>änderungenBestätigen</code>
 * muss durch einen Konstruktor gesetzt werden.
 */
public abstract class InputDialog extends CenteredDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Set once in init. Only when it is true does closing the window with unsaved changes ask the
	 * user.
	 */
	private boolean änderungenBestätigen;

	public enum Status { OK, CANCEL, APPLY, OTHER }
	/**
	 * Starts as OTHER. OK, CANCEL and APPLY follow the button actions, and OTHER is set again for
	 * any other action event.
	 */
	private Status					status;
	/**
	 * Stays true once any apply has succeeded, even if the dialog is cancelled later.
	 */
	private boolean					applied;

	private LocalizedButton okButton;
	private LocalizedButton cancelButton;
	private LocalizedButton applyButton;

	private ActionListener buttonActionListener  = new ButtonActionListener();
	private ElementChangeListener		elementChangeListener = new ElementChangeListener();

	/**
	 * Dieser Konstruktor sollte verwendet werden, wenn <code>änderungenBestätigen = true</code> ist. Der Apply-Button wird
	 * nach bestimmten Bedingungen enabled/disabled. Ist ein Text <code>null</code>, so wird der zugehörige Button nicht erzeugt.
	 * @param owner dem der dialog zugeordnet ist
	 * @param title des dialogs
	 * @param textOk Anzeigestring für den Ok-Button
	 * @param textCancel Anzeigestring für den Cancel-Button
	 * @param textApply Anzeigestring für den Aktualisieren-Button
	 * @param änderungenBestätigen Wenn <code>true</code>, dann erfolgt ein Abfrage für nicht vorgenommene Änderungen
	 * @throws HeadlessException
	 */
	public InputDialog(Component owner, LocalizedString title, LocalizedString textOk, LocalizedString textCancel,
			LocalizedString textApply, boolean änderungenBestätigen) throws HeadlessException
	{
		super(owner, title);
		// The buttons are created here but not placed. Subclasses add them, usually through
		// buildDialogButtonsComponent.
		init(textOk, textCancel, textApply, änderungenBestätigen);
	}

	public InputDialog(Component owner, LocalizedString title, LocalizedString textOk, LocalizedString textCancel,
			LocalizedString textApply, boolean änderungenBestätigen, final Dialog.ModalityType modality) throws HeadlessException
	{
		super(owner, title, modality);
		init(textOk, textCancel, textApply, änderungenBestätigen);
	}

	/**
	 * Benutzt die Standard Ok-, Cancel und Apply Buttons
	 * @param owner des dialogs
	 * @param title des dialogs
	 * @param modality
	 * @param änderungenBestätigen
	 * @throws HeadlessException
	 */
	public InputDialog(Component owner, final LocalizedString title, final Dialog.ModalityType modality, boolean änderungenBestätigen) throws HeadlessException
	{
		this(owner, title, MessagesCommons.getInstance().getLocalizedString("dlg.button.ok"),
				MessagesCommons.getInstance().getLocalizedString("dlg.button.cancel"),
				MessagesCommons.getInstance().getLocalizedString("dlg.button.apply"),
				änderungenBestätigen, modality);
	}

	/**
	 * Benutzt die Standard Ok-, Cancel und Apply Buttons
	 * @param owner des dialogs
	 * @param title des dialogs
	 * @param änderungenBestätigen
	 * @throws HeadlessException
	 */
	public InputDialog(Component owner, LocalizedString title, boolean änderungenBestätigen) throws HeadlessException
	{
		this(owner, title, MessagesCommons.getInstance().getLocalizedString("dlg.button.ok"),
				MessagesCommons.getInstance().getLocalizedString("dlg.button.cancel"),
				MessagesCommons.getInstance().getLocalizedString("dlg.button.apply"),
				änderungenBestätigen);
	}

	private void init(LocalizedString textOk, LocalizedString textCancel, LocalizedString textApply, boolean änderungenBestätigen)
	{
		// A null text means no button, so the apply button may be missing. The apply state follows
		// the change flag before the subclass hook runs.
		elementChangeListener.addListener(new ElementChangeListener.ElementChangeListenerListener()
		{
			@Override
			public void informChange(Object event, Object source)
			{
				// Apply-Button aktivier- und deaktivierbar machen
				if (applyButton != null)
					applyButton.setEnabled(elementChangeListener.isInhaltGeändert());

				InputDialog.this.informChange(event, source);
			}
		});

		this.änderungenBestätigen = änderungenBestätigen;
		status = Status.OTHER;

		if (textApply != null)
		{
			applyButton = new LocalizedButton(textApply);
			applyButton.addActionListener(buttonActionListener);
			// Stays disabled until the first change.
			applyButton.setEnabled(false);
		}
		if (textCancel != null)
		{
			cancelButton = new LocalizedButton(textCancel);
			cancelButton.addActionListener(buttonActionListener);
		}
		if (textOk != null)
		{
			okButton = new LocalizedButton(textOk);
			okButton.addActionListener(buttonActionListener);
			// As the root pane's default button, OK is triggered by Enter.
			getRootPane().setDefaultButton(okButton);
		}

		// The dialog starts with no pending changes.
		elementChangeListener.setInhaltGeändert(false);
	}

	/**
	 * Diese Funktion kann verwendet werden, um einen JPanel zu erzeugen, welcher die Buttons nebeneinander anordnet.
	 * Im Normalfall erzeugt der Klient das Panel mit einem Aufruf dieser Funktion und verwendet es dann in seiner Oberfläche,
	 * um so die Darstellung zu vereinheitlichen
	 * @param ok	: ob der Ok-Button in dem Panel angezeigt werden soll
	 * @param cancel : ob der Cancelbutton angezeigt werden soll
	 * @param apply : ob der Applybutton angezeigt werden soll
	 * @return		das JPanel mit den Knöpfen
	 */
	protected JComponent buildDialogButtonsComponent(boolean ok, boolean cancel, boolean apply)
	{
		// A requested button that was never created is left out. If none remain, GridLayout(1, 0)
		// is still valid because only the column count is zero.
		if (okButton == null) ok = false;
		if (cancelButton == null) cancel = false;
		if (applyButton == null) apply = false;

		int amount = 0;
		if (ok) amount++;
		if (cancel) amount++;
		if (apply) amount++;

		// One row with equal button widths and 6 pixel gaps, always in the order OK, Cancel,
		// Apply.
		JPanel buttonsPanel = new JPanel(new GridLayout(1, amount, 6, 0));
		if (ok) buttonsPanel.add(okButton);
		if (cancel) buttonsPanel.add(cancelButton);
		if (apply) buttonsPanel.add(applyButton);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		// Default constraints keep the button row at its preferred size, centred with a 6 pixel
		// margin.
		cons.insets = new Insets(6, 6, 6, 6);
		panel.add(buttonsPanel, cons);

		return panel;
	}

	/**
	 * Wird beim Klicken auf OK ausgeführt. Diese Funktion kann in Ableitungen via {@link #simulateOkButton()} von außen
	 * aufgerufen werden.
	 */
	protected void okAction()
	{
		// The dialog closes only if applying succeeded. Otherwise it stays open and the status is
		// unchanged. doApply sets APPLY first, and OK then overwrites it.
		if (doApply())
		{
			status = Status.OK;
			dispose();
		}
	}

	/**
	 * Wird beim Klicken auf Abbrechen oder beim Schließen des Dialogs ausgeführt.
	 */
	protected void cancelAction()
	{
		// Earlier successful applies are not undone, and isApplied still reports them.
		status = Status.CANCEL;
		dispose();
	}

	/**
	 * Diese Funktion wird während eines Klicks auf OK oder Übernehmen ausgeführt. Diese Funktion kann in Ableitungen via
	 * {@link #simulateApplyButton} von außen aufgerufen werden.
	 *
	 * @return true, wenn alle Änderungen erfolgreich übernommen wurden
	 */
	protected abstract boolean applyAction();

	/**
	 * Wird nach dem Klicken auf Übernehmen-Button ausgeführt.
	 * @return true, wenn Übernehmen erfolgreich war
	 */
	protected boolean doApply()
	{
		// Success sets status APPLY, marks applied, clears the change flag and disables Apply.
		// Failure leaves everything as it was.
		if (applyAction())
		{
			status = Status.APPLY;
			applied = true;
			inhaltGespeichert();
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Übernimmt sonstige Aktionen, die über OK, Abbrechen und Übernehmen hinausgehen.
	 *
	 * @param e	Actionlistener Event
	 */
	protected void otherwiseAction(ActionEvent e)
	{
	}

	/**
	 * Diese Funktion wird bei jeder Änderung vom Elemente-Änderungs-Listener aufgerufen. Innerhalb dieser
	 * Funktion kann auf Änderungen der Steuerelemente reagiert oder Elemente automatisch aktualisiert bzw. deaktiviert werden.
	 * @param event Objekt, das auf die Änderung verweist
	 * @param source Objekt, das das Event abgefeuert hat
	 */
	protected void informChange(Object event, Object source)
	{
	}

	@Override
	protected final void windowClosing()
	{
		// The question appears only when there are changes and confirmation is required. YES runs
		// okAction, which keeps the dialog open if applying fails. CANCEL, or closing the question
		// (CLOSED_OPTION, not listed), also keeps the dialog open.
		if (isInhaltGeändert() && änderungenBestätigen)
		{
			switch (JOptionPane.showConfirmDialog(this, MessagesCommons.getInstance().getString("dlg.saveChanges.question"), MessagesCommons.getInstance().getString("dlg"
					+ ".saveChanges.titel"), JOptionPane.YES_NO_CANCEL_OPTION))
			{
			case JOptionPane.YES_OPTION:
				okAction();
				break;
			case JOptionPane.NO_OPTION:
				cancelAction();
				break;
			case JOptionPane.CANCEL_OPTION:
				break;
			}
		}
		else
		{
			cancelAction();
		}
	}

	/**
	 * Liefert den Ok-Button
	 * @return OK-Button
	 */
	protected LocalizedButton getOkButton()
	{
		return okButton;
	}

	/**
	 * Liefert den Cancel-Button
	 * @return Abbrechen-Button
	 */
	protected LocalizedButton getCancelButton()
	{
		return cancelButton;
	}

	public void setOkButtonTextToClose()
	{
		// Requires an OK button, which exists only if textOk was not null.
		getOkButton().setText(MessagesCommons.getInstance().getLocalizedString("dlg.button.close"));
	}

	public void setOkButtonTextToYes()
	{
		getOkButton().setText(MessagesCommons.getInstance().getLocalizedString("dlg.button.yes"));
	}

	public void setCancelButtonTextToNo()
	{
		// Requires a cancel button, which exists only if textCancel was not null.
		getCancelButton().setText(MessagesCommons.getInstance().getLocalizedString("dlg.button.no"));
	}

	/**
	 * Liefert den ActionListener, der die Dialog-Buttons versorgt
	 * @return ActionListener
	 */
	protected ActionListener getButtonActionListener()
	{
		return buttonActionListener;
	}

	/**
	 * Liefert den Apply-Button
	 * @return Übernehmen-Button
	 */
	protected LocalizedButton getApplyButton()
	{
		return applyButton;
	}

	/**
	 * Trägt ein das Änderungen am Inhalt des Dialogs (also außerhalb dieser Basisklasse) passiert sind
	 */
	public void inhaltGeändert()
	{
		// Enables Apply directly as well, for changes made outside registered components.
		if (applyButton != null)
			applyButton.setEnabled(true);

		elementChangeListener.setInhaltGeändert(true);
	}

	/**
	 * Trägt ein, das die Änderungen am Inhalt des Dialogs (also außerhalb dieser Basisklasse)gespeichert wurden (i.d.R. durch
	 * den Übernehmen-Button)
	 */
	public void inhaltGespeichert()
	{
		if (applyButton != null)
			applyButton.setEnabled(false);

		elementChangeListener.setInhaltGeändert(false);
	}

	/**
	 * Liefert <code>true</code> zurück, wenn der Zustand des Dialogs seit dem letzten Speichern geändert wurde.
	 * <code>false</code> bedeutet gleichzeitig, dass das Ist gleich dem Soll ist, also keine Änderungen mehr vorgenommen wurden.
	 * @return <code>true</code>, wenn der Zustand des Dialogs seit dem letzten Speichern geändert wurde
	 */
	public boolean isInhaltGeändert()
	{
		return elementChangeListener.isInhaltGeändert();
	}

	protected ElementChangeListener getElementChangeListener()
	{
		return elementChangeListener;
	}

	/**
	 * Gibt den Status des Dialogs zurück
	 * @return					der Button, mit dem der Dialog beendet wurde
	 */
	public Status getStatus()
	{
		return status;
	}

	protected void setStatusOk()
	{
		status = Status.OK;
	}

	protected void setStatusCancel()
	{
		status = Status.CANCEL;
	}

	/**
	 * Testet, ob der Dialog mit dem Ok-Button geschlossen wurde
	 * @return true, wenn mit OK geschlossen wurde
	 */
	public boolean isOk()
	{
		if (status == Status.OK)
			return true;
		else
			return false;
	}

	/**
	 * Testet, ob Änderungen übernommen wurden.
	 * @return die Änderungen wurden übernommen
	 */
	public boolean isApplied()
	{
		return applied;
	}

	/**
	 * Simuliert das drücken des Ok-Buttons.
	 */
	protected void simulateOkButton()
	{
		// Goes through the action listeners like a real click. The button must exist.
		okButton.doClick(0);
	}

	/**
	 * Simuliert das drücken des Aktualisieren-Buttons.
	 */
	protected void simulateApplyButton()
	{
		applyButton.doClick(0);
	}

	/**
	 * Hinzufügen jeder neuen Komponente (Steuerelemente), für welches eine Änderung dann auch das Enablen des
	 * Übernehmen-Buttons führt
	 * @param source	Steuerelement
	 */
	protected void registerForChangeEvents(Component source)
	{
		// Changes on this component set the change flag and enable Apply through the listener set
		// up in init.
		elementChangeListener.registerForChangeEvents(source);
	}

	private class ButtonActionListener implements ActionListener
	{

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Sources are matched by identity. Any other source using getButtonActionListener ends
			// in otherwiseAction with status OTHER.
			if (e.getSource() == okButton)
				okAction();
			else if (e.getSource() == cancelButton)
				cancelAction();
			else if (e.getSource() == applyButton)
				doApply();
			else
			{
				status = Status.OTHER;
				otherwiseAction(e);
			}
		}
	}
}

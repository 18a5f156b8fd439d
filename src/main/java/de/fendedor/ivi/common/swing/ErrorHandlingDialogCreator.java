/*
 * Reports errors to the user by opening an ErrorDialog for each error, using an owner, title and
 * button labels fixed at construction. The static factory looks up the localized OK label and,
 * only on request, the details and exit labels. Both handleError forms end in the same dialog
 * call.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.ErrorHandler;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.awt.Component;

import lang.common.MessagesCommons;

/**
 * Erzeugt bei Fehler einen ErrorDialog.
 */
public class ErrorHandlingDialogCreator implements ErrorHandler
{
	private final Component	dialogOwner;
	private final LocalizedString	dialogTitle;
	private final LocalizedString	dialogStringOk;
	private final LocalizedString	dialogStringDetails;
	private final LocalizedString	dialogStringBeenden;

	/**
	 * A null title falls back to the localized error title. Passing false for dialogDetails or
	 * dialogBeenden leaves that button label null.
	 */
	public static ErrorHandlingDialogCreator createErrorHandlingDialogCreator(Component dialogOwner, LocalizedString dialogTitle, boolean dialogDetails, boolean dialogBeenden)
	{
		MessagesCommons messagesCommons = MessagesCommons.getInstance();
		return new ErrorHandlingDialogCreator(dialogOwner,
			(dialogTitle == null) ? messagesCommons.getLocalizedString("dlg.error.title") : dialogTitle,
			messagesCommons.getLocalizedString("dlg.button.ok"),
			dialogDetails ? messagesCommons.getLocalizedString("dlg.button.details") : null,
				dialogBeenden ? messagesCommons.getLocalizedString("dlg.button.exit") : null);
	}

	public ErrorHandlingDialogCreator(Component dialogOwner, LocalizedString dialogTitle, LocalizedString dialogStringOk,
			LocalizedString dialogStringDetails, LocalizedString dialogStringBeenden)
	{
		this.dialogOwner = dialogOwner;
		this.dialogTitle = dialogTitle;
		this.dialogStringOk = dialogStringOk;
		this.dialogStringDetails = dialogStringDetails;
		this.dialogStringBeenden = dialogStringBeenden;
	}

	@Override
	public void handleError(Throwable exception)
	{
		handleError(null, exception);
	}

	@Override
	public void handleError(LocalizedString userMessage, Throwable exception)
	{
		// Each call builds and shows a new dialog. The single-argument form reaches here with a
		// null user message.
		new ErrorDialog(dialogOwner, exception, dialogTitle, userMessage, dialogStringOk, null, dialogStringDetails, dialogStringBeenden).setVisible(true);
	}
}

/*
 * Builds a modal error dialog with a warning icon and message, an optional stack-trace panel and a
 * fixed grid of up to four buttons. Each optional button exists only when its label is non-null.
 * The button handlers record whether the user asked to retry before closing the dialog. The caller
 * shows the dialog through the inherited setVisible and reads isRetry afterwards, while Exit ends
 * the whole process instead.
 */
package de.fendedor.ivi.dortalio.updater.client.ui;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.DialogEvent;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;
import org.tbee.javafx.scene.layout.MigPane;

public class ErrorDialog extends CenteredDialog
{
	private final String messageError;
	private final Button btnOk;
	private final Button btnRetry;
	private final Button btnExit;
	private final ToggleButton btnDetails;
	private final Throwable error;
	private MigPane componentStackTrace;
	private boolean retry;
	
	/**
	 * Shows a sample dialog with every optional button and no throwable, so the details panel has
	 * no trace text.
	 */
	public static void main(String[] args)
	{
		ErrorDialog.createErrorHandlingDialog(null, null, "title", "dft asder ewjkr asdfl jwea rsa werawer !!!!!", true, true, true).setVisible(true);
	}
	
	/**
	 * Each flag becomes a German label or null. A null message falls back to the error's localized
	 * message, so error may be null only when messageError is given.
	 */
	public static ErrorDialog createErrorHandlingDialog(Stage owner, Throwable error, String title, String messageError, boolean dialogRetry, boolean dialogDetails, boolean dialogBeenden)
	{
		return
			new ErrorDialog(owner, error,
				title == null ? "Fehler" : title,
				messageError == null ? error.getLocalizedMessage() : messageError,
				"OK",
				dialogRetry ? "Wiederholen" : null,
				dialogDetails ? "Details" : null,
				dialogBeenden ? "Beenden" : null
			);
	}
	
	public ErrorDialog(Stage owner, Throwable error,
		String title, String messageError,
		String stringOk, String stringRetry, String stringDetails, String stringExit)
	{
		super(owner, title, Modality.APPLICATION_MODAL);
		this.error = error;
		this.messageError = messageError;
		btnOk = new Button(stringOk);
		btnRetry = stringRetry != null ? new Button(stringRetry) : null;
		btnDetails = stringDetails != null ? new ToggleButton(stringDetails) : null;
		btnExit = stringExit != null ? new Button(stringExit) : null;
		if (btnDetails != null) btnDetails.setSelected(false);
		//Listeners
		btnOk.setDefaultButton(true);
		btnOk.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event)
			{
				// OK and Retry both dispose the dialog; retry is the only thing that tells the
				// caller which of the two was pressed.
				retry = false;
				dispose();
			}
		});
		
		if (btnRetry != null)
		{
			btnRetry.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event)
				{
					retry = true;
					dispose();
				}
			});
		}
				
		if (btnDetails != null)
		{
			btnDetails.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event)
				{
					// Showing or hiding the trace changes the size the dialog needs, so the window
					// is resized to its scene and centered on screen again.
					componentStackTrace.setVisible(btnDetails.isSelected());
					Window window = getDialogPane().getScene().getWindow();

					window.sizeToScene();
					window.centerOnScreen();
				}
			});
		}
		
		if (btnExit != null)
		{
			btnExit.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event)
				{
					// Terminates the JVM with status -1 without closing the dialog or returning to
					// the caller.
					System.exit(-1);				
				}
			});
			}
		retry = false;
		
		// Closing through the window's close control hides the dialog and leaves retry false.
		getDialogPane().getScene().getWindow().setOnCloseRequest(e -> hide());
		buildDialog();
		
		// Set focus to OK button
		setOnShown(new EventHandler<DialogEvent>()
		{
			@Override
			public void handle(DialogEvent evt)
			{
				// This onShown handler replaces the one CenteredDialog installed, so windowOpened
				// is not called here; it sizes the window to its content and focuses OK.
				getDialogPane().getScene().getWindow().sizeToScene();
				btnOk.requestFocus();
			}
		});
	}
	
	private void buildDialog()
	{
		VBox content = new VBox();
		content.getChildren().add(buildMessage());
		content.getChildren().add(buildStacktrace());
		content.getChildren().add(buildButtons());

		getDialogPane().setContent(content);
	}

	private MigPane buildMessage()
	{
		MigPane p = new MigPane("wrap 2, fillx", "[]paragraph[fill,grow]");
		
		Label label = new Label();
		FontIcon icon = new FontIcon(FontAwesome.EXCLAMATION_TRIANGLE);
		  icon.setIconColor(Color.ORANGERED);
		  icon.setIconSize(30);
		  
		  label.setGraphic(icon);
		  
		p.add(label, "top");
		p.add(new Label(messageError));
		return p;
	}

	private MigPane buildStacktrace()
	{
		MigPane p = new MigPane("wrap 1, fill", "[grow,fill]");
		// The trace area is added only for a non-null error. The panel starts hidden when a
		// Details button exists; without one, its visibility is never changed here.
		if (error != null)
		{
			TextArea textStackTrace = new TextArea(createStacktraceString(error));
			textStackTrace.setBackground(p.getBackground());
			textStackTrace.setEditable(false);
			p.add(textStackTrace, "grow");
		}
		
		p.setStyle("-fx-effect: innershadow(three-pass-box, gray, 5 , 0.5, 1, 1);");
		if (btnDetails != null) p.setVisible(btnDetails.isSelected());
		componentStackTrace = p;

		// The preferred size is capped at half the primary screen, for example at most 960 by 540
		// on a 1920 by 1080 screen.
		Rectangle2D screenBounds = Screen.getPrimary().getBounds();
		if (componentStackTrace.getPrefWidth() > screenBounds.getWidth() / 2)
		{
			componentStackTrace.setPrefWidth(screenBounds.getWidth() / 2);
		}
		if (componentStackTrace.getPrefHeight() > screenBounds.getHeight() / 2)
		{
			componentStackTrace.setPrefHeight(screenBounds.getHeight() / 2);
		}

		// Wrap in panel that removes inset around panel (options hidemode = 3, insets margin 0)
		MigPane p2 = new MigPane("hidemode 3, gap 0 0, insets  0, fill", "[grow,fill]");
		p2.add(p, "grow");
		return p2;
	}

	private MigPane buildButtons()
	{
		// With wrap 3, the six cells form two rows: empty, Retry, Details, then Exit, empty, OK.
		// sg 1 puts every cell in one size group, so the buttons share a width.
		MigPane p = new MigPane("wrap 3 , fillx", "[]paragraph:push[][]", "[]20lp[]");
		
		// Missing buttons are replaced by empty labels to keep the grid layout

		p.add(new Label(""), "sg 1");
		if (btnRetry != null)
		{
			p.add(btnRetry, "sg 1");
		}
		else
		{
			p.add(new Label(""), "sg 1");
		}
		
		if (btnDetails != null)
		{
			p.add(btnDetails, "sg 1");
		}
		else
		{
			p.add(new Label(""), "sg 1");
		}
		
		if (btnExit != null)
		{
			p.add(btnExit, "sg 1");
		}
		else
		{
			p.add(new Label(""), "sg 1");
		}
		p.add(new Label(""), "sg 1");
		p.add(btnOk, "sg 1");
		
		return p;
	}

	private String createStacktraceString(Throwable e)
	{
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		return result.toString();
	}
	
	/**
	 * True only after Retry was pressed; OK, closing the window or pressing nothing leaves it
	 * false.
	 */
	public boolean isRetry()
	{
		return retry;
	}

	/**
	 * Has no effect when the dialog was built without an Exit button.
	 */
	public void setExitText(String exitText)
	{
		if (btnExit != null)
		{
			btnExit.setText(exitText);
		}
	}
}

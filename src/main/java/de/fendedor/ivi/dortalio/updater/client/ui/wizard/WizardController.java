package de.fendedor.ivi.dortalio.updater.client.ui.wizard;

import de.fendedor.ivi.dortalio.updater.MessageType;
import de.fendedor.ivi.dortalio.updater.client.Configuration;
import de.fendedor.ivi.dortalio.updater.client.ExitReason;
import de.fendedor.ivi.dortalio.updater.client.InetConnectionManagerDesktop;
import de.fendedor.ivi.dortalio.updater.client.InteractiveLevel;
import de.fendedor.ivi.dortalio.updater.client.UpdaterApp;
import de.fendedor.ivi.dortalio.updater.client.handlers.AbstractModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.handlers.ModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.handlers.ModuleHandlerManager;
import de.fendedor.ivi.dortalio.updater.client.handlers.ModuleHandlerManagerListener;
import de.fendedor.ivi.dortalio.updater.client.handlers.ProcessingStep;
import de.fendedor.ivi.dortalio.updater.client.handlers.exceptions.ChecksumException;
import de.fendedor.ivi.dortalio.updater.client.handlers.exceptions.CriticalDownloadException;
import de.fendedor.ivi.dortalio.updater.client.handlers.exceptions.DownloadException;
import de.fendedor.ivi.dortalio.updater.client.handlers.exceptions.ModuleConfigurationException;
import de.fendedor.ivi.dortalio.updater.client.handlers.impls.JvmModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.handlers.impls.ProfilesModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.handlers.impls.ProgramsModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.handlers.impls.RasterdatenModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.handlers.impls.SqlModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.handlers.impls.UpdaterModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.handlers.impls.VersionsModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.handlers.power.PowerManager;
import de.fendedor.ivi.dortalio.updater.client.io.CredentialManager;
import de.fendedor.ivi.dortalio.updater.client.io.DesktopCredentialManager;
import de.fendedor.ivi.dortalio.updater.client.io.DesktopPlatformTools;
import de.fendedor.ivi.dortalio.updater.client.io.FSTools;
import de.fendedor.ivi.dortalio.updater.client.io.PlatformTools;
import de.fendedor.ivi.dortalio.updater.client.sql.MySqlExecuter;
import de.fendedor.ivi.dortalio.updater.client.ui.ErrorDialog;
import de.fendedor.ivi.dortalio.updater.client.ui.UiTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.annotation.Nullable;

import net.dortalio.updater.ModuleType;
import net.dortalio.updater.inforesponse.InfoResponseModule;

import org.controlsfx.control.Notifications;
import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the wizard controller - listens for all relevant updater-events and
 * adapts the user-dialog steps (ClientWindow) according to the user's configuration.
 * Also, all actions initiated by the user via the UI - and the consequential calls
 * to the ModuleHandlerManager-Instance - are called by/from this class.
 *
 */
public class WizardController implements ModuleHandlerManagerListener {

	private static final Logger logger = LoggerFactory.getLogger(WizardController.class);

	/** the ModuleHandlerManager instance that triggers all the relevant updater-events */
	private ModuleHandlerManager manager;

	/** the infoResponse send back from the server, containing all modules available on the server and their checksums */
	private List<InfoResponseModule> infoResponseModules;

	/** the Configuration instance corresponding to this controller's PlatformTools instance */
	private Configuration config;

	/** the FSTools instance corresponding to this controller's PlatformTools instance */
	private FSTools fsTools;
	
	/** the reason for which the application was exited (if it was). */
	private ExitReason exitReason = null;

	/** Window including the different steps */
	private ClientWindow window;
	
	/** The credential manager to access the OS user credential vault. */ 
	private CredentialManager credentialManager;
	
	/** The hidden utility stage that owns notifications while the window is hidden. */
	private Stage hiddenOwnerStage;
	
	/** The transparent stage that the notifications are attached to. */
	private Stage notificationOwnerStage;
		 
	/** 
	 * Creates the wizard controller.
	 * 
	 * @param window the client window
	 */
	public WizardController(ClientWindow window) {
		this.window = window;
		// config and fsTools both derive from this PlatformTools, and every handler shares the
		// same instance.
		PlatformTools platformTools = new DesktopPlatformTools(window);
		this.config = platformTools.getConfiguration();
		this.fsTools = new FSTools(platformTools);
		UpdaterModuleHandler updaterModuleHandler = new UpdaterModuleHandler(
				platformTools);
		SqlModuleHandler sqlModuleHandler = new SqlModuleHandler(platformTools);
		RasterdatenModuleHandler rasterModuleHandler = new RasterdatenModuleHandler(
				platformTools);
		VersionsModuleHandler versionsModuleHandler = new VersionsModuleHandler(
				platformTools);
		JvmModuleHandler jvmModuleHandler = new JvmModuleHandler(platformTools);
		ProgramsModuleHandler programsModuleHandler = new ProgramsModuleHandler(
				platformTools);
		ProfilesModuleHandler profilesModuleHandler = new ProfilesModuleHandler(
				platformTools);
		
		credentialManager = new DesktopCredentialManager();
		
		List<ModuleHandler> moduleHandlers = new ArrayList<ModuleHandler>();
		moduleHandlers.add(jvmModuleHandler);
		moduleHandlers.add(updaterModuleHandler);
		moduleHandlers.add(sqlModuleHandler);
		moduleHandlers.add(rasterModuleHandler);
		moduleHandlers.add(versionsModuleHandler);
		moduleHandlers.add(programsModuleHandler);
		moduleHandlers.add(profilesModuleHandler);
		// The manager receives the handlers in this list order, along with the same credential
		// manager that verifyConnection uses.
		manager = new ModuleHandlerManager(moduleHandlers, platformTools, credentialManager);
		manager.addListener(this);
	}

	/**
	 * Outputs the relevant message according to the configured interactive level, when user confirmation/canceling is needed.
	 * 
	 * @param longMessage The message to output when interactive level is manual.
	 * @param shortMessage The message to output when interactive level is not manual.
	 * @param messageType The type of message (Information, Warning, Question, Error)
	 */
	public void informUserAndCancelOnDemand(String longMessage, String shortMessage, MessageType messageType) {
		// If both messages are null, both stay null.
		if (longMessage == null && shortMessage != null) {
			longMessage = shortMessage;
		}
		if (longMessage != null && shortMessage == null) {
			shortMessage = longMessage;
		}
		FontIcon icon = new FontIcon();
		// There is no default branch, so any other message type leaves the icon without a code.
		switch(messageType) {
		case ERROR:
			icon.setIconCode(FontAwesome.TIMES_CIRCLE);
			icon.setIconColor(Color.ORANGERED);
			break;
		case INFO:
			icon.setIconCode(FontAwesome.INFO_CIRCLE);
			icon.setIconColor(Color.ROYALBLUE);
			break;
		case WARNING:
			icon.setIconCode(FontAwesome.EXCLAMATION_TRIANGLE);
			icon.setIconColor(Color.ORANGE);
			break;
		}
		if (config.getInteractiveLevel().isDisplayed(messageType)) {
			displayNotification("DortaLio Updater", shortMessage, icon);
			// Once displayed, errors always get a dialog whatever the level; other types get one
			// only in manual mode.
			if (config.getInteractiveLevel().isManual() || messageType.equals(MessageType.ERROR)) {
				final String longmsg = longMessage;//Workaround for lambda
				// Posted with runLater, so unlike informUser this returns before the user answers.
				Platform.runLater(() -> {	
					Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
					alert.initModality(Modality.APPLICATION_MODAL);
					alert.initOwner(window.getStage());
					alert.setTitle("DortaLio Updater");
					alert.setHeaderText(null);
					alert.setContentText(longmsg);
	
					ButtonType okButton = new ButtonType("OK");
					ButtonType cancelButton = new ButtonType("Abbrechen");
					alert.getButtonTypes().setAll(okButton, cancelButton);
					// Closing the dialog window only hides it. showAndWait then yields no button,
					// so neither cancel nor OK runs and the updater continues.
					alert.getDialogPane().getScene().getWindow().setOnCloseRequest(e -> alert.hide());
					Optional<ButtonType> result = alert.showAndWait();
					if (result.isPresent()) {
						if (result.get() == cancelButton) {
							notifyCanceled();
						} else if (result.get() == okButton) {
							alert.hide();
						}
					}
				});
			} else {
				//Otherwise wait 3 seconds, that messages don't get lost
				try {
					// Gives the notification time to be seen before the caller goes on. An
					// interrupt just ends the pause early.
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
				}
			}
		}
	}
	
	/**
	 * Outputs the relevant message according to the configured interactive level.
	 * 
	 * @param longMessage The message to output when interactive level is manual.
	 * @param shortMessage The message to output when interactive level is not manual.
	 * @param messageType The type of message (Information, Warning, Question, Error)
	 * @param exitReason The reason to exit the updater with after the message, or null to keep running.
	 */
	public void informUser(String longMessage, String shortMessage, MessageType messageType, @Nullable ExitReason exitReason) {
		if (longMessage == null && shortMessage != null) {
			longMessage = shortMessage;
		}
		if (longMessage != null && shortMessage == null) {
			shortMessage = longMessage;
		}
		Alert.AlertType alertType;
		FontIcon icon = new FontIcon();
		switch(messageType) {
		case ERROR:
			alertType = Alert.AlertType.ERROR;
			icon.setIconCode(FontAwesome.TIMES_CIRCLE);
			icon.setIconColor(Color.ORANGERED);
			break;
		case INFO:
			alertType = Alert.AlertType.INFORMATION;
			icon.setIconCode(FontAwesome.INFO_CIRCLE);
			icon.setIconColor(Color.ROYALBLUE);
			break;
		case WARNING:
			alertType = Alert.AlertType.WARNING;
			icon.setIconCode(FontAwesome.EXCLAMATION_TRIANGLE);
			icon.setIconColor(Color.ORANGE);
			break;
		default:
			alertType = Alert.AlertType.NONE;
			break;
		}
		if (config.getInteractiveLevel().isDisplayed(messageType)) {
			displayNotification("DortaLio Updater", shortMessage, icon);
			if (config.getInteractiveLevel().isManual() || messageType.equals(MessageType.ERROR)) {
				final String longMsg = longMessage;//Workaround for lambda expression.
				Runnable showAlert = () -> {	
					Alert alert = new Alert(alertType);
					alert.initModality(Modality.APPLICATION_MODAL);
					alert.initOwner(window.getStage());
					alert.setTitle("DortaLio Updater");
					alert.setHeaderText(null);
					alert.setContentText(longMsg);
					// Types without a mapped alert get NONE, which has no buttons by default. OK
					// is added so that the dialog can be closed.
					if (alertType.equals(Alert.AlertType.NONE)){
						alert.getDialogPane().getButtonTypes().add(ButtonType.OK);
					}
					alert.showAndWait();
					// The exit, if requested, comes only after the alert is closed, so the message
					// is read before shutdown.
					if (exitReason != null) {
						exitUpdater(exitReason);
					}

				};
				UiTools.runBlockingInApplicationThread(showAlert);
				return;
			} else {
				//Otherwise wait 3 seconds, that messages don't get lost
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
				}
			}
		}
		// No alert was shown, so the requested exit happens here.
		exitUpdater(exitReason);
	}
	
	/**
	 * Outputs information about the throwable according to the configured interactive level.
	 * 
	 * @param longMessage The message to output when interactive level is manual.
	 * @param shortMessage The message to output when interactive level is not manual.
	 * @param e The throwable to report.
	 * @param exitReason The reason to exit the updater with after the message, or null to keep running.
	 */
	public void informUser(String longMessage, String shortMessage, Throwable e, @Nullable ExitReason exitReason) {	
		
		// When errors are not displayed, the requested exit still happens, without any
		// notification or dialog.
		if (!config.getInteractiveLevel().isDisplayed(MessageType.ERROR)) {
			logger.warn("Exception occured, but is not displayed, because of configured interactive level");
			if (exitReason != null) {
				exitUpdater(exitReason);
			}
			return;
		}
		
		if (longMessage == null && shortMessage != null) {
			longMessage = shortMessage;
		}
		
		if (longMessage != null && shortMessage == null) {
			shortMessage = longMessage;
		}
		
		FontIcon icon = new FontIcon(FontAwesome.TIMES_CIRCLE);
		icon.setIconColor(Color.ORANGERED);
		displayNotification("DortaLio Updater", shortMessage, icon);
		
		final String longmsg = longMessage;//Workaround for lambda expression.
		Runnable showError = () -> {	
			// The requested exit follows once the error dialog has been made visible.
			ErrorDialog.createErrorHandlingDialog(window.getStage(), e, "DortaLio Updater", longmsg, false, true, false).setVisible(true);
			if (exitReason != null) {
				exitUpdater(exitReason);
			}
		};
		UiTools.runBlockingInApplicationThread(showError);
	}

	/**
	 * Evaluates the infoResponse. If no update is available, that has been confirmed by server,
	 * Application is exited. Otherwise, modules are downloaded and installed.
	 */
	private void checkInfoResponse() {

		// A null or empty list means there are no updates.
		if ((infoResponseModules != null) && (!infoResponseModules.isEmpty())) {
			logger.debug("Update available");
			if (config.getInteractiveLevel().isShowWhenUpdateReady()) {
				// Ask user
				config.getInteractiveLevel().setToDefault();
				window.showPanelWithoutUser(ClientWindow.ASK_UPDATE_PERMISSION_PANEL);
				window.askUpdatePermissionPanel.setToNotificationLayout();
				window.setVisibleIfHidden();
				
				try {
					// Blocks until the user answers. If interrupted, the updater is cancelled.
					window.askUpdatePermissionPanel.waitForAnswer();
					window.askUpdatePermissionPanel.resetLayout();
				} catch (InterruptedException e) {
					logger.error("Could not wait for user permission of update");
					notifyCanceled();
				}
			}
			
			window.showPanel(ClientWindow.CHOOSE_UPDATE_MODE_PANEL);
			window.selectModulesForUpdatePanel.setInfoResponseModules(infoResponseModules);
			window.chooseUpdateModePanel.setInfoResponseModules(infoResponseModules);
			// In manual mode nothing more happens here, and the user continues from the mode
			// panel. Otherwise every module is taken automatically.
			if (!config.getInteractiveLevel().isManual()) {
				window.showPanel(ClientWindow.DOWNLOAD_PANEL);
				
				List<InfoResponseModule> deleteModules = new ArrayList<InfoResponseModule>();
				for (int i = 0; i < infoResponseModules.size(); i++) {
					InfoResponseModule module = infoResponseModules.get(i);
					// A size of -1 marks a module to delete rather than download. These modules
					// are split off into their own list and removed from infoResponseModules in
					// place, before truncateInfoResponse.
					if (module.getSize() == -1) {
						deleteModules.add(module);
						infoResponseModules.remove(module);
						// Removing by index shifts the later elements left, so i steps back to
						// re-examine the vacated slot. With sizes [5, -1, -1, 8], both -1 entries
						// move to deleteModules and 5 and 8 stay in order.
						i--;
					}
				}
				manager.setDeleteModules(deleteModules);
				logger.debug("Delete modules: " + deleteModules);
				logger.debug("Update modules: " + infoResponseModules);
				manager.truncateInfoResponse(infoResponseModules);
				
				try {
					manager.doUpdate();
				} catch (IOException | DownloadException e) {
					logger.error("Error while downloading new files", e);
					informUser("Beim Download des Updates ist ein Fehler aufgetreten.",
							"Beim Download des Updates ist ein Fehler aufgetreten.", e, ExitReason.ERROR);
				} catch (CriticalDownloadException crtE) {
					logger.error(
							"Critical error while downloading new files. Deleting all downloads...",
							crtE);
					// A critical download error removes the whole download directory before
					// reporting, unlike the other download errors.
					fsTools.recRemove(new File(config.getDortalioDownloadPath()));
					informUser("Beim Download des Updates ist ein Fehler aufgetreten.",
							"Beim Download des Updates ist ein Fehler aufgetreten.", crtE, ExitReason.ERROR);
				}
			}
		} else {
			if (config.getInteractiveLevel().isDisplayed(MessageType.INFO)) {
				// Up to date
				FontIcon icon = new FontIcon(FontAwesome.INFO_CIRCLE);
				icon.setIconColor(Color.ROYALBLUE);
				displayNotification("DortaLio Updater",
						"DortaLio ist bereits aktuell.", icon);
			}
			Platform.runLater(() -> {
				window.updateDiscoveryPanel.lookingForUpdatesLabel.setText("Es sind keine Updates verfügbar.");
				window.updateDiscoveryPanel.progressBar.setVisible(false);
				window.updateDiscoveryPanel.exitButton.setVisible(true);
			});
			if (!config.getInteractiveLevel().isManual()) {
				// Only the pause depends on visibility. The log entry and the FINISHED exit happen
				// for every non-manual level.
				if (config.getInteractiveLevel().isVisible()) //Otherwise don't wait 3 seconds, because of no visible message
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
					}//Otherwise messages don't get lost
				logger.info("Es sind keine Updates verfügbar.");
				exitUpdater(ExitReason.FINISHED);
			}
		}
	}

	/**
	 * Checks if Dortalio is running. This also deletes old DortalioRunning locks.
	 * 
	 * @return Whether Dortalio is running.
	 */
	protected boolean isDortalioRunning() {
		boolean dortalioRunning = false;
		// A lock that cannot be deleted is held by a running Dortalio
		File versionsDir = new File(config.getInstallPathToDortalioModuleDirectory(ModuleType.VERSIONS));
		if (versionsDir.exists()) {
			for (File versionDir : versionsDir.listFiles()) {
				if (versionDir.isDirectory()) {
					File tempDir = new File(versionDir, config.getDortalioTempDir());
					if (tempDir.exists()) {
						for (File oldLock : tempDir.listFiles()) {
							if (oldLock.getName().startsWith("DortalioRunning")
									&& oldLock.getName().endsWith(".lock")) {
								// Every matching lock is deleted as a side effect. The |= keeps
								// the result true once any lock in any version directory could not
								// be deleted.
								dortalioRunning |= !oldLock.delete();
							}
						}
					}
				}
			}
		}
		return dortalioRunning;
	}

	/**
	 * requests the updateinformation from the server and calls checkInfoResponse(...)
	 * on success. Otherwise, an error message is shown.
	 */
	protected void requestUpdateInformation() {
		// The info request runs off the calling thread. Any failure is reported and ends the
		// updater with ERROR.
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					manager.doInfoRequest();
				} catch (ModuleConfigurationException e) {
					logger.error("IncludeException on server", e);
					String shortMessage = e.getTitle();
					String extension = " (Modultyp \"" + e.getModuleType() + "\"): " + e.getContent();
					// Title "T", module type SQL and content "C" give "T (Modultyp "SQL"): C" as
					// the long message and "T" as the short one.
					informUser(shortMessage + extension, shortMessage, e, ExitReason.ERROR);
					return;
				} catch (Throwable e) {
					logger.error("Error while requesting infos from server.", e);
					informUser("Bei der Anfrage des Updates ist ein Fehler aufgetreten.",
							"Bei der Anfrage des Updates ist ein Fehler aufgetreten.", e, ExitReason.ERROR);
					return;
				}
			}
		};
		t.start();
	}
	
	public void doOfflineInstall() {
		Platform.runLater(()->{
				
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.initModality(Modality.APPLICATION_MODAL);
			alert.initOwner(window.getStage());
			alert.setTitle("DortaLio Updater");
			alert.setHeaderText(null);
			alert.setContentText("Soll eine Neuinstallation der Datenbank wirklich durchgeführt werden?");
			ButtonType yesButton = new ButtonType("Ja");
			ButtonType noButton = new ButtonType("Nein");
			alert.getButtonTypes().setAll(yesButton, noButton);
			// Closing the dialog window instead of answering cancels the updater.
			alert.getDialogPane().getScene().getWindow().setOnCloseRequest(e -> {
				alert.hide();
				exitUpdater(ExitReason.CANCEL);
			});
			Optional<ButtonType> result = alert.showAndWait();
			
			if (result.isPresent()) {
				alert.hide();
				Platform.runLater(() -> {
					window.downloadPanel.infoLabel.setStyle("");
					window.downloadPanel.infoLabel.setText("Updates werden installiert...");
				});
				if (config.getInteractiveLevel().isDisplayed(MessageType.INFO)) {
					FontIcon icon = new FontIcon(FontAwesome.INFO_CIRCLE);
					icon.setIconColor(Color.ROYALBLUE);
					displayNotification("DortaLio Updater", "Updates werden installiert.", icon);
				}
	            
	            // The install runs on a new thread so the JavaFX thread is not held. On any
	            // failure the download directory is removed and the updater exits with ERROR.
	            new Thread(() -> {
	            	try{
			            // Both answers install: "Ja" passes true and "Nein" passes false, so
			            // declining still runs the offline install.
			            if (result.get() == noButton) {
			            	manager.doOfflineInstall(false);
			            } else if (result.get() == yesButton) {
			            	manager.doOfflineInstall(true);
			             }
	            	} catch (Throwable e) {
	            		logger.error("Error during offline installation.", e);
						fsTools.recRemove(new File(config.getDortalioDownloadPath()));
						informUser("Beim Installieren des Updates ist ein Fehler aufgetreten.",
								"Beim Installieren des Updates ist ein Fehler aufgetreten.", e, ExitReason.ERROR);
	            	}
	            }).start();
	        }
		});
	}
	
	/**
	 * Whether the application is still running (not yet exited),
	 * i.e. whether a exit-reason has not been set yet.
	 * 
	 * @return whether the application is still running.
	 */
	public boolean isStillRunning() {
		// exitReason is only ever set to non-null values, so once this returns false it stays
		// false.
		return exitReason == null;
	}
	
	/**
	 * gets the exit-reason, if (and only if) the updater has finished its task.
	 * 
	 * @return the exit-Reason, if the updater has finished its task. Otherwise null.
	 */
	public ExitReason getExitReason() {
		return exitReason;
	}
	
	/**
	 * Exits the whole application with a given exit-reason.
	 * 
	 * @param reason the exit-reason.
	 */
	private void exitUpdater(ExitReason reason) {
		
		// A null reason is ignored and leaves the updater running.
		if (reason == null) {
			return;
		}
		// Set before the close is posted, so isStillRunning turns false at once for the polling
		// loops on other threads. The lambda reads the field when it runs, so if a second call
		// comes first, the later reason is the one passed to UpdaterApp.exit.
		this.exitReason = reason;
			Platform.runLater(()->{
			window.getStage().close();
			UpdaterApp.exit(exitReason);
		});
	}
	
	/**
	 * checks, whether the current infoResponse includes at least one sql-file to install. 
	 * 
	 * @return whether at least one sql-file is to install.
	 */
	private boolean containsAnySqlFile() {
		
		if (infoResponseModules == null) {
			return false;
		}
		
		for (InfoResponseModule module : infoResponseModules) {
			// Only SQL modules whose path ends in ".sql", compared case-sensitively, count.
			if (module.getModuleType() == ModuleType.SQL) {
				if (module.getFilePath().endsWith(".sql")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * callback-method that is invoked when the user confirms the module-selection/modules to update.
	 * Applies the confirmed modules to the manager-handler so that the manager can, from the next on,
	 * update only those files.
	 * 
	 * @param requestModules a list of modules to update
	 * @param deleteModules a list of modules to delete
	 */
	public void notifyModulesSelected(List<InfoResponseModule> requestModules, List<InfoResponseModule> deleteModules) {

		// The user's selection replaces the server list, so containsAnySqlFile and the later steps
		// see only the chosen modules.
		this.infoResponseModules = requestModules;
		manager.truncateInfoResponse(infoResponseModules);
		manager.setDeleteModules(deleteModules);
		
		// Runs on its own thread because doVerificationMySql may wait for the user to correct
		// settings.
		new Thread(){
			@Override
			public void run(){
				// MySQL settings are verified only when a selected SQL module carries a .sql file.
				// The download is skipped if an exit reason was set during that verification.
				if (containsAnySqlFile()) {
					doVerificationMySql();
					if (!window.getController().isStillRunning()) {
						return;
					}
					window.showPanel(ClientWindow.DOWNLOAD_PANEL);
				} 
	
				try {
					manager.doUpdate();
				} catch (ChecksumException e) {
					logger.error("Wrong check sum while downloading new files",
							e);
					informUser(e.getMessage(), e.getMessage(), e, ExitReason.ERROR);
				} catch (IOException | DownloadException e) {
					logger.error("Error while downloading new files", e);
					informUser("Beim Download des Updates ist ein Fehler aufgetreten.",
							"Beim Download des Updates ist ein Fehler aufgetreten.", e, ExitReason.ERROR);
				} catch (CriticalDownloadException crtE) {
					logger.error(
							"Critical error while downloading new files. Deleting all downloads...",
							crtE);
					// A critical download error removes the whole download directory before
					// reporting, unlike the other download errors.
					fsTools.recRemove(new File(config.getDortalioDownloadPath()));
					informUser("Beim Download des Updates ist ein Fehler aufgetreten.",
							"Beim Download des Updates ist ein Fehler aufgetreten.", crtE, ExitReason.ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * callback-method that is invoked when the user taps the "abort"-button while being asked
	 * for the update-selection, or while downloading or installing the updates.
	 */
	public void notifyCanceled() {
		exitUpdater(ExitReason.CANCEL);
	}
	
	
	/**
	 * does the whole "before-update verification-chain", i.e. calls all "verifyX"-methods.
	 * Whenever bad configured, the user is informated about that and has to re-configure that part.
	 * When taping "continue", the next verification method is called. When all verifications are
	 * done successfully, the whole chain has finished its task.
	 * 
	 * @param offline whether the connection, download path and authentication checks are skipped
	 */
	public synchronized void doVerificationChain(boolean offline) {
		
		try {
			// Set only after at least one wait, i.e. only when the user had to change a setting.
			// It decides whether the config file entries are corrected at the end.
			boolean modified = false;
			
			if (!offline){
				logger.info("Checking Connection.");
				// The chain thread holds this object's monitor, and each wait() releases it. This
				// lets the UI call the synchronized verifyX methods with the user's input. A
				// successful check there calls notify(), and the loop then re-runs the check with
				// nulls against the updated configuration. A failed check from the UI does not
				// notify, so the chain keeps waiting.
				while (!verifyConnection(null, null, null)){
					window.problemOccuredMakeVisible(true);
					wait();
					modified = true;
				}
			}
			
			// Skips the remaining checks when an exit reason was set while waiting, e.g. by a
			// cancel.
			if (isStillRunning()){
				// The level is saved and, if errors are displayed at all, temporarily raised to
				// DEFAULT so that the dialogs of the checks appear. It is put back before the next
				// panel is shown.
				InteractiveLevel oldLevel = config.getInteractiveLevel();
				if (config.getInteractiveLevel().isDisplayed(MessageType.ERROR)) {
					// Activate dialog display
					config.setInteractiveLevel(InteractiveLevel.DEFAULT);
				}
				
				window.showPanel(ClientWindow.CHECK_INSTALLATION_PANEL);
				
				if (!offline) {
					logger.info("Checking download path.");
					while (!verifyDownloadPath(null)){
						window.problemOccuredMakeVisible(true);
						wait();
						modified = true;
					}
	
					logger.info("Checking authentication.");
					while (!verifyAuthentication(null, null, null)){
						window.problemOccuredMakeVisible(true);
						wait();
						modified = true;
					}
				}
	
				if (modified) {
					config.correctConfigFileEntries();
				}
				config.setInteractiveLevel(oldLevel);
				
				if (offline) {
					window.showPanel(ClientWindow.DOWNLOAD_PANEL);
				} else {
					window.showPanel(ClientWindow.UPDATE_DISCOVERY_PANEL);
				}
			}
		} catch (Throwable e){
			logger.error("Error while checking settings.", e);
			informUser("Beim Überprüfen der Einstellungen ist ein Fehler aufgetreten.",
					"Beim Überprüfen der Einstellungen ist ein Fehler aufgetreten.", e, ExitReason.ERROR);
		}
	}

	/**
	 * does the MySQL part of the whole "before-update verification-chain", i.e. calls all "verifyX"-methods specifically for MySQL.
	 * Whenever bad configured, the user is informated about that and has to re-configure that part.
	 * When taping "continue", the next verification method is called. When all verifications are
	 * done successfully, the whole chain has finished its task.
	 */
	public synchronized void doVerificationMySql() {
		
		try {

			boolean modified = false;
			
			if (isStillRunning()){
				InteractiveLevel oldLevel = config.getInteractiveLevel();
				if (config.getInteractiveLevel().isDisplayed(MessageType.ERROR)) {
					// Activate dialog display
					config.setInteractiveLevel(InteractiveLevel.DEFAULT);
				}
				
				window.showPanel(ClientWindow.CHECK_INSTALLATION_PANEL);				
				logger.info("Checking MySQL.");
				while (!verifyMySQLPath(null)){
					window.problemOccuredMakeVisible(true);
					wait();
					modified = true;
				}
	
				logger.info("Checking DB.");
				while (!verifyDBSettings(null, null, null, null)){
					window.problemOccuredMakeVisible(true);
					wait();
					modified = true;
				}
	
				if (modified) {
					config.correctConfigFileEntries();
				}
				config.setInteractiveLevel(oldLevel);
			}
		} catch (Throwable e){
			logger.error("Error while checking MySQL.", e);
			informUser("Beim Überprüfen der Einstellungen ist ein Fehler aufgetreten.",
					"Beim Überprüfen der Einstellungen ist ein Fehler aufgetreten.", e, ExitReason.ERROR);
		}
	}
	
	protected synchronized boolean verifyDownloadPath(String path){
		if (path != null){
			File downloadDir = new File(path);
			// A path that exists must be a directory. A path that does not exist yet is accepted
			// and written to the configuration before UpdaterApp.checkDownloadDir runs.
			if (downloadDir.exists() && !downloadDir.isDirectory()) {
				informUser("Bitte wählen Sie ein Downloadverzeichnis aus.",
						"Bitte wählen Sie ein Downloadverzeichnis aus.", MessageType.ERROR, null);
				return false;
			}
			config.overrideDownloadPath(path);			
		}

		if (!UpdaterApp.checkDownloadDir(this)){
			window.showPanel(ClientWindow.REQUEST_DOWNLOAD_PATH_PANEL);
			return false;
		}		

		notify();
		return true;		
	}
	
	protected synchronized boolean verifyMySQLPath(String text){
		boolean notifyOnError = false;
		// A non-null path is user input: it is written to the configuration, and a failure is then
		// reported by dialog. A null path only re-tests the configured executable.
		if (text != null){
			config.overrideMySQLExePath(text);
			notifyOnError = true;
		}

		if (!(new MySqlExecuter(null, null, null)).testExe()){
			if (notifyOnError){
				informUser("Beim Ausführen der \"mysql.exe\" ist ein Fehler aufgetreten. Bitte überprüfen Sie den Pfad!",
						"Beim Ausführen der \"mysql.exe\" ist ein Fehler aufgetreten.", MessageType.ERROR, null);
			}
			window.showPanel(ClientWindow.REQUEST_MYSQL_PATH_PANEL);
			return false;			
		}		

		notify();
		return true;		
	}
	
	protected synchronized boolean verifyDBSettings(String host,
			String port, String user, String password){
		boolean notifyOnError = false;
		// All four values given means user input. Any null makes this a silent re-check of the
		// stored settings, which on failure shows the settings panel without a dialog.
		if (host != null && port != null && user != null && password != null){
			
			int pn = 0;
			try{
				// Any parse failure, including an empty string, is reported as an invalid port.
				pn = Integer.parseInt(port);
			} catch (Throwable e){
				informUser("Bitte geben Sie eine gültige Portnummer an.",
						"Bitte geben Sie eine gültige Portnummer an.", MessageType.ERROR, null);
				return false;
			}
			
			if (host.isEmpty()){
				informUser("Bitte geben Sie einen gültigen Host an.",
						"Bitte geben Sie einen gültigen Host an.", MessageType.ERROR, null);
				return false;
			}
			
			config.overrideDBSettings(host, pn, user, password);
			notifyOnError = true;
		}

		try{
			if (!(new MySqlExecuter(null, null, null)).testConnection()){
				if (notifyOnError){
					informUser("Die Datenbankverbindung konnte nicht hergestellt werden.",
							"Die Datenbankverbindung konnte nicht hergestellt werden.", MessageType.ERROR, null);
				}
				window.showPanel(ClientWindow.REQUEST_DB_SETTINGS_PANEL);
				return false;			
			}		
		} catch (Throwable e){
			logger.error("Could not connect to database", e);
			if (notifyOnError){
				informUser("Die Datenbankverbindung konnte nicht hergestellt werden.",
						"Die Datenbankverbindung konnte nicht hergestellt werden.", e, null);
			}
			window.showPanel(ClientWindow.REQUEST_DB_SETTINGS_PANEL);
			return false;			
		}
		notify();
		return true;		
	}
	
	public boolean checkPassword(String password, boolean notifyOnWrongPassword){
		
		// A rejected login returns false and keeps the updater running. Communication errors and
		// other errors show the error and exit with ERROR.
		try {
			if (manager.checkAuthentication(password)){
				return true;				
			} else {
				if (notifyOnWrongPassword){
					informUser("Die Zugangsdaten sind nicht korrekt.",
						"Die Zugangsdaten sind nicht korrekt.", MessageType.ERROR, null);
				}
			}
		} catch (IOException e) {
			logger.error("Error while communication with server", e);
			informUser("Fehler bei Kommunikation mit dem Server. Bitte prüfen Sie die Internet-Verbindung!",
					"Fehler bei Kommunikation mit dem Server.", e, ExitReason.ERROR);
		} catch (Throwable e) {
			logger.error("Error while checking login", e);
			informUser("Beim Versuch, die Zugangsdaten zu prüfen, ist ein Fehler aufgetreten.",
					"Die Zugangsdaten konnten nicht geprüft werden.", e, ExitReason.ERROR);
		}
		return false;
	}

	protected synchronized boolean verifyAuthentication(String username, String password, Boolean storeEncrypted){
		boolean notifyOnWrongPassword = false;
		// A non-null username marks user input, which enables the wrong-password dialog. A null
		// storage flag leaves the credential storage setting unchanged.
		if (username != null){
			config.overrideUsername(username);
			notifyOnWrongPassword = true;
		}
		if (storeEncrypted != null){
			config.overrideLoginCredentialStorage(storeEncrypted);
		}
		
		if (!checkPassword(password, notifyOnWrongPassword)){
			window.showPanel(ClientWindow.REQUEST_AUTHENTICATION_PANEL);
			return false;
		}
		
		notify();
		return true;		
	}
	
	protected synchronized boolean verifyConnection(String proxyUser,
			String proxyPassword, Boolean storeProxyEncrypted){
		// A null storage flag means a plain re-check of the current proxy settings, with nothing
		// written.
		if (storeProxyEncrypted != null){
			
			config.overrideProxyCredentialStorage(storeProxyEncrypted);
			
			if (proxyUser != null && proxyPassword != null) {
				// Credentials are stored only when both values are given: in the OS vault for
				// encrypted storage, otherwise in the configuration.
				if (storeProxyEncrypted){
					credentialManager.saveCredentials("de.fendedor.iv.dortalio.common.proxy", proxyUser, proxyPassword);
				} else {
					config.overrideProxyLogin(proxyUser, proxyPassword);
				}
			}
			// The proxy is reset after any storage change so that the probe below uses the new
			// settings.
			InetConnectionManagerDesktop.getInstance().resetProxy();
		}
		try{
			// An empty password serves as a connectivity probe. Only an exception counts as a
			// failed connection; a rejected login returns normally and passes this check.
			manager.checkAuthentication("");
		} catch (Throwable e){
			window.showPanel(ClientWindow.CONFIGURE_PROXY_PANEL);
			logger.info("Authentication failed", e);
			informUser("Es konnte keine Verbindung zum Server hergestellt werden.", 
					"Es konnte keine Verbindung zum Server hergestellt werden.", MessageType.WARNING, null);
			return false;
		}
		notify();
		return true;		
	}

	/**
	 * Show a notification tray message.
	 * 
	 * @param title Title of message
	 * @param text Text of message
	 * @param image Image of message
	 */
	private void displayNotification(String title, String text, FontIcon image) {
		// Runs on the JavaFX thread, so callers may use this from any thread; it returns before
		// the notification appears.
		Platform.runLater(() -> {
			Stage stage;
		    if (window.isVisible()) {
				stage = window.getStage();
		    } else if (hiddenOwnerStage != null) {
		    	stage = hiddenOwnerStage;
		    } else {
		    	stage = new Stage(StageStyle.UTILITY);
		    	hiddenOwnerStage = stage;
		    	stage.setOpacity(0.0);
		    	stage.setHeight(0.0);
		    	stage.setWidth(0.0);
		    	stage.setX(Double.MAX_VALUE);
		    	stage.setY(Double.MAX_VALUE);
			    stage.show();
		    }
		    // ControlsFX places a notification relative to its owner window. A transparent 1x1
		    // always-on-top stage at the bottom-right corner of the primary screen's visual bounds
		    // acts as owner. Bounds at (0, 0) sized 1920x1040 put it at (1920, 1040).
		    Stage notificationStage = notificationOwnerStage;
		    if (notificationStage == null || !notificationStage.isShowing() || notificationStage.getOwner() != stage) {
		    	if (notificationStage != null) {
		    		notificationStage.close();
		    	}
		    	notificationStage = new Stage(StageStyle.TRANSPARENT);
		    	notificationStage.initOwner(stage);
		    	Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
		    	notificationStage.setAlwaysOnTop(true);
		    	notificationStage.setOpacity(0.0);
		    	notificationStage.setWidth(1);
		    	notificationStage.setHeight(1);
		    	notificationStage.setMinWidth(1);
		    	notificationStage.setMaxHeight(1);
		    	notificationStage.setX(primaryScreenBounds.getMinX() + primaryScreenBounds.getWidth());
		    	notificationStage.setY(primaryScreenBounds.getMinY() + primaryScreenBounds.getHeight());
		    	StackPane root  = new StackPane();
		    	root.setStyle("-fx-background-color: TRANSPARENT");
		    	Scene scene = new Scene(root, 1, 1);
		    	scene.setFill(Color.TRANSPARENT);
		    	notificationStage.setScene(scene);
		    	notificationStage.show();
		    	notificationOwnerStage = notificationStage;
		    }
			
			// This changes the size on the caller's icon object.
			image.setIconSize(40);
	        Notifications.create()
	        	.title(title)
	        	.text(text)
	        	.owner(notificationStage)
	        	.graphic(image)
	        	.show();
		});
	}
	
	/********************************************************************
	 *  relevant callback-implementations of ModuleHandlerManagerListener
	 ********************************************************************/


	@Override
	public void informAllInfoRequestsDone(ModuleHandlerManager m, List<InfoResponseModule> l) {
		infoResponseModules = l;
		checkInfoResponse();
	}

	@Override
	public void informStepDone(ModuleHandlerManager m, int done, int total) {
		// Progress is multiplied before dividing so that integer division keeps the percentage.
		// Done 3 of total 7 gives 300 / 7 = 42, whereas 3 / 7 * 100 would give 0. A total of zero
		// throws ArithmeticException.
		window.downloadPanel.progressBar1.setProgress(100 * done / total);
	}
	
	@Override
	public void informCurrentStepProgress(ModuleHandlerManager m, String name, int percentage){
		window.downloadPanel.progressBar2.setProgress(percentage);
	}

	@Override
	public void informAllUpdatesDownloaded(ModuleHandlerManager m) {
		logger.info("Installing...");
		Platform.runLater(() -> {
			window.downloadPanel.stepLabel.setText("Bereite Installation vor...");
			window.downloadPanel.progressBar2.setProgress(0);
		});
		if (isDortalioRunning()) {
			FontIcon icon = new FontIcon(FontAwesome.INFO_CIRCLE);
			icon.setIconColor(Color.ROYALBLUE);
			displayNotification("DortaLio Updater", "Es wurden neue Updates heruntergeladen. Zur Installation bitte DortaLio beenden.", icon);
			Platform.runLater(() -> {
				window.downloadPanel.infoLabel.setText("Es wurden neue Updates heruntergeladen. Zur Installation bitte DortaLio beenden.");
				window.downloadPanel.infoLabel.setStyle("-fx-font-size: 2em; -fx-text-fill: red;");
			});
		}
		// Polls once a second. Each isDortalioRunning call also deletes locks that have gone stale,
		// so the loop ends once every lock can be removed or the updater has exited. An interrupt
		// is logged and polling continues.
		while (isStillRunning() && isDortalioRunning()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				logger.error("Interrupted while waiting for DortaLio exit", e);
			}
		}
		Platform.runLater(() -> {
			window.downloadPanel.infoLabel.setStyle("");
			window.downloadPanel.infoLabel.setText("Updates werden installiert...");
		});
		if (config.getInteractiveLevel().isDisplayed(MessageType.INFO)) {
			FontIcon icon = new FontIcon(FontAwesome.INFO_CIRCLE);
			icon.setIconColor(Color.ROYALBLUE);
            displayNotification("DortaLio Updater", "Updates werden installiert.", icon);
		} 
		// Installation runs on its own thread. The finally block unblocks standby whether
		// doInstall returns or throws. On IOException the whole download directory is removed
		// before the error is shown.
		new Thread(() -> {
            try{ 
                // Prevent system standby
                PowerManager.doBlockStandBy();
            	manager.doInstall();
            } catch (IOException e) {
                logger.error("Error while preforming installation", e);
                fsTools.recRemove(new File(config.getDortalioDownloadPath()));
				informUser("Beim Installieren des Updates ist ein Fehler aufgetreten.",
						"Beim Installieren des Updates ist ein Fehler aufgetreten.", e, ExitReason.ERROR);
            } finally {
                // Unblock system standby
                PowerManager.doUnblockStandBy();
            }
		}).start();
	}

	@Override
	public void informAllUpdatesDone(ModuleHandlerManager m) {
		// The download panel and the stage are changed on the JavaFX thread; the wait and the exit stay on this one.
		UiTools.runBlockingInApplicationThread(() -> {
			window.downloadPanel.stepLabel.setVisible(false);
			window.downloadPanel.progressBar1.setProgress(100);
			window.downloadPanel.progressBar2.setProgress(100);
			FontIcon icon = new FontIcon(FontAwesome.INFO_CIRCLE);
			icon.setIconColor(Color.ROYALBLUE);
			// The messages are gated by the IMPORTANT_INFO level; the close handling and the exit
			// below run regardless.
			if (config.getInteractiveLevel().isDisplayed(MessageType.IMPORTANT_INFO) ){
				if (UpdaterApp.gotUpdaterOrJvmUpdate()) {
					Platform.runLater(() -> window.downloadPanel.infoLabel.setText("DortaLio Updater oder JVM wurde aktualisiert. Bitte Updater neustarten."));
					window.downloadPanel.successLabel.setVisible(true);
					window.downloadPanel.exitButton.setVisible(true);
					displayNotification("DortaLio Updater",
							"DortaLio Updater oder JVM wurde aktualisiert. Bitte Updater neustarten.", icon);
				} else {
					Platform.runLater(() -> window.downloadPanel.infoLabel.setText("Updates abgeschlossen."));
					window.downloadPanel.successLabel.setVisible(true);
					window.downloadPanel.exitButton.setVisible(true);
					displayNotification("DortaLio Updater", "Update abgeschlossen.", icon);
				}
			}
			//Close only when window gets closed by hand
			window.getStage().addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, (event) -> {
				window.getStage().close();
				exitUpdater(ExitReason.FINISHED);
			});
			// The property handler replaces any earlier onCloseRequest handler and consumes the
			// request, so the default close does not run. Closing and the FINISHED exit are left to
			// the handler added above.
			window.getStage().setOnCloseRequest(e -> e.consume());
		});
		if (!config.getInteractiveLevel().isManual()){
			// Only the 3-second pause depends on visibility. The unbraced if governs the try
			// alone, so exitUpdater runs for every non-manual level.
			if (Configuration.getInstance().getInteractiveLevel().isVisible())
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {}//Otherwise messages don't get lost
				exitUpdater(ExitReason.FINISHED);
		}
	}

	@Override
	public void informSQLFileExecutionFailed(ModuleHandlerManager m) {
		
		if (config.getInteractiveLevel().isManualAlertAnswer()
				&& config.getInteractiveLevel().isDisplayed(MessageType.WARNING)
				&& !Platform.isFxApplicationThread()) {
			
			// An alert can only be shown from the JavaFX application thread. When a dialog will be
			// needed, the call is re-posted there and the caller returns at once. Without a
			// dialog, the method runs on the caller's thread and restoring is chosen
			// automatically.
			Platform.runLater(() -> informSQLFileExecutionFailed(m));
			return;
		}
		
		ButtonType yesButton = new ButtonType("Ja");
		ButtonType noButton = new ButtonType("Nein");
		
		Optional<ButtonType> result = null;

		if (config.getInteractiveLevel().isManualAlertAnswer()
				&& config.getInteractiveLevel().isDisplayed(MessageType.WARNING)) {

			//Has to wait, if warnings are displayed
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.initModality(Modality.APPLICATION_MODAL);
			alert.initOwner(window.getStage());
			alert.setTitle("Dortalio Datenbankfehler");
			alert.setHeaderText(null);
			alert.setContentText("Bei der Ausführung einer neuen SQL-Datei ist ein Fehler aufgetreten."
					+ " Soll die frühere Version der Datenbank wiederhergestellt werden?");
			alert.getButtonTypes().setAll(yesButton, noButton);
			result = alert.showAndWait();
		} else {
			result = Optional.of(yesButton);
		}

		// An empty result, from closing the dialog without a choice, counts as "Nein" and exits
		// with ERROR.
		if (result.orElse(null) == yesButton) {
			//User tapped "restore DB" --> restore DB
			window.downloadPanel.progressBar1.setProgress(0);
			window.downloadPanel.progressBar2.setProgress(0);
			window.downloadPanel.infoLabel.setText("Wiederherstellung der Datenbank");
			new Thread(() -> {
				try {
					m.restoreDB();
				} catch (Throwable e) {
					logger.error("Error while restoring DB.", e);
					informUser("Die Datenbank konnte nicht wiederhergestellt werden.",
							"Die Datenbank konnte nicht wiederhergestellt werden.", e, ExitReason.ERROR);
				}
			}).start();
		} else {
			//User tapped "no restore" --> exit updater/UpdaterApp
			exitUpdater(ExitReason.ERROR);
		}
	}

	@Override
	public void informDBRestored(ModuleHandlerManager m) {
		// Even after a successful restore, the updater exits with ERROR once the message is
		// closed.
		informUser("Die Datenbank wurde wiederhergestellt.",
				"Datenbank wiederhergestellt.", MessageType.INFO, ExitReason.ERROR);
	}
	
	@Override
	public void informAuthenticationFailed(ModuleHandlerManager m) {
		informUser("Authentifizierung fehlgeschlagen - Bitte Zugangsdaten überpürfen!",
				"Zugangsdaten ungültig!", MessageType.ERROR, ExitReason.ERROR);
	}
	
	@Override
	public void informUpdateFailed(ModuleHandlerManager m, String reason){
		informUser(
				reason,
				"Während des Updates ist ein Fehler aufgetreten.",
				MessageType.ERROR, ExitReason.ERROR);
	}

	@Override
	public void informDownloadCanceled(ModuleHandlerManager m) { }

	@Override
	public void informNotEnoughDownloadSpace(ModuleHandlerManager m) {
		informUser(
				"Das Update kann nicht durchgeführt werden, da für den Download nicht genügend Speicherplatz zur verfügung steht.",
				"Daten können nicht heruntergeladen werden.", MessageType.ERROR, ExitReason.ERROR);
	}
	
	@Override
	public void informNotEnoughDownloadSpaceRasterRemoved(ModuleHandlerManager m) {
		informUser(
				"Rastendaten können nicht aktualisiert werden, da nicht genügend Speicherplatz zur Verfügung steht.",
				"Rasterdaten können nicht heruntergeladen werden.", MessageType.WARNING, null);
	}
	
	@Override
	public void informNotEnoughInstallSpace(ModuleHandlerManager m){
		informUser("Die Updates können nicht installiert werden, da für die Installation nicht genügend Speicherplatz zur Verfügung steht.",
				"Zur Installation steht nicht genügend Speicherplatz zur Verfügung.", MessageType.ERROR, ExitReason.ERROR);
	}
	
	@Override
	public void informConfigFileRejected(ModuleHandlerManager m, AbstractModuleHandler h, File file) {
		informUser("Das Update für die Datei "+file.getName()+" wird nicht durchgeführt, da mit diesen Einstellungen keine Internetverbindung hergestellt werden kann.",
				"Neue Konfigurationsdatei konnte nicht installiert werden.", MessageType.WARNING, null);
	}
	
	@Override
	public void informDownloadProgress(ModuleHandlerManager m, int doneDownloads, int totalDownloads) { }
	
	@Override
	public void informUnreachableUrls(ModuleHandlerManager m, ModuleHandler h, List<String> unreachable) {		
		String message = "Obwohl eine Internetverbindung besteht, konnten folgende Dienste nicht erreicht werden:";
		for (String s : unreachable){
			// Each unreachable URL gets its own line. Entries a and b give "...:\n\ra\n\rb\n\r ".
			message += "\n\r"+s;
		}
		message += "\n\r ";
		informUser(message,
				"Einige Dienste konnten nicht erreicht werden. Bitte prüfen Sie nach dem Update die Internetverbindung.", MessageType.WARNING, null);
	}
	
	@Override
	public void informNoInetConnection(ModuleHandlerManager m, ModuleHandler h) {
		informUser("Es konnte keine Internetverbindung hergestellt werden.",
				"Bitte prüfen Sie nach dem Update die Internetverbindung.", MessageType.WARNING, null);
	}
	
	@Override
	public void informStepStarted(ModuleHandlerManager m, String name) {
		Platform.runLater(() -> {
			// The step bar is reset before the new step name appears.
			window.downloadPanel.progressBar2.setProgress(0);
			window.downloadPanel.stepLabel.setText(ProcessingStep.humanizeStepName(name));
		});
	}
	
	@Override
	public void informDBConnectionFailed(ModuleHandlerManager moduleHandlerManager, ModuleHandler h) {
		informUser("Es konnte keine Verbindung zur Datenbank hergestellt werden, die SQL-Dateien werden nicht installiert.",
				"Es konnte keine Verbindung zur Datenbank hergestellt werden.", MessageType.ERROR, ExitReason.ERROR);
		
	}
	
	@Override
	public void informDBConnectionFailed(ModuleHandlerManager moduleHandlerManager, ModuleHandler h, Throwable e) {
		informUser("Es konnte keine Verbindung zur Datenbank hergestellt werden, die SQL-Dateien werden nicht installiert.",
				"Es konnte keine Verbindung zur Datenbank hergestellt werden.", e, ExitReason.ERROR);
		
	}
	
}

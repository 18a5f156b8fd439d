/*
 * Root pane of the updater window: it builds every wizard panel once, keys them by class name and
 * swaps the visible one on request. Field initializers run in declaration order, so the controller
 * exists before the panels that receive this window. Panel switches and show or hide requests are
 * posted to the JavaFX application thread, so callers on other threads can use them. Whether the
 * stage appears at all depends on the configured interactive level, and in silent mode a reported
 * problem ends the application.
 */
package de.fendedor.ivi.dortalio.updater.client.ui.wizard;

import de.fendedor.ivi.dortalio.updater.client.Configuration;
import de.fendedor.ivi.dortalio.updater.client.ExitReason;
import de.fendedor.ivi.dortalio.updater.client.UpdaterApp;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tbee.javafx.scene.layout.MigPane;

public class ClientWindow extends MigPane {

	private static Logger logger = LoggerFactory.getLogger(ClientWindow.class);

	/**
	 * Panels keyed by class name. Only panels registered in initUI can be shown through showPanel
	 * or showPanelWithoutUser.
	 */
	protected Map<String, WizardPanel> panels = new HashMap<>();

	private WizardController controller = new WizardController(this);

	public static final String CHECK_INSTALLATION_PANEL = CheckInstallationPanel.class.getName();

	public static final String UPDATE_DISCOVERY_PANEL = UpdateDiscoveryPanel.class.getName();

	public static final String CHOOSE_UPDATE_MODE_PANEL = ChooseUpdateModePanel.class.getName();

	public static final String SELECT_MODULES_FOR_UPDATE_PANEL = SelectModulesForUpdatePanel.class.getName();

	public static final String DOWNLOAD_PANEL = DownloadPanel.class.getName();

	protected static final String ASK_UPDATE_PERMISSION_PANEL = AskUpdatePermissionPanel.class.getName();

	public static final String REQUEST_AUTHENTICATION_PANEL = RequestAuthenticationPanel.class.getName();

	public static final String REQUEST_DOWNLOAD_PATH_PANEL = RequestDownloadPathPanel.class.getName();
	
	public static final String REQUEST_MYSQL_PATH_PANEL = RequestMySQLPathPanel.class.getName();
		
	public static final String REQUEST_DB_SETTINGS_PANEL = RequestDBSettingsPanel.class.getName();
	
	public static final String CONFIGURE_PROXY_PANEL = ConfigureProxyPanel.class.getName();
	
	protected CheckInstallationPanel checkInstallationPanel = new CheckInstallationPanel(this);

	protected UpdateDiscoveryPanel updateDiscoveryPanel = new UpdateDiscoveryPanel(this);

	protected ChooseUpdateModePanel chooseUpdateModePanel = new ChooseUpdateModePanel(this);

	protected SelectModulesForUpdatePanel selectModulesForUpdatePanel = new SelectModulesForUpdatePanel(this);

	protected DownloadPanel downloadPanel = new DownloadPanel(this);

	protected RequestDownloadPathPanel requestDownloadPathPanel = new RequestDownloadPathPanel(this);

	protected RequestAuthenticationPanel requestAuthenticationPanel = new RequestAuthenticationPanel(this);

	protected RequestMySQLPathPanel requestMySQLPathPanel = new RequestMySQLPathPanel(this);
	
	protected RequestDBSettingsPanel requestDBSettingsPanel = new RequestDBSettingsPanel(this);
	
	protected ConfigureProxyPanel configureProxyPanel = new ConfigureProxyPanel(this);

	protected AskUpdatePermissionPanel askUpdatePermissionPanel = new AskUpdatePermissionPanel(this);

	private final Stage stage;

	private final Scene scene;

	public ClientWindow(Stage stage) {
		super("fill", "[grow]", "[grow]");
		this.stage = stage;
		initUI();

		scene = new Scene(this);

		stage.setScene(scene);
		// minimal change in size to apply the scene to the stage
		refreshStage();

		// When the interactive level is not visible, the stage stays hidden until
		// setVisibleIfHidden or problemOccuredMakeVisible shows it.
		if (Configuration.getInstance().getInteractiveLevel().isVisible())
			stage.show();
	}

	private void initUI() {
		panels.put(REQUEST_DOWNLOAD_PATH_PANEL, requestDownloadPathPanel);
		panels.put(REQUEST_AUTHENTICATION_PANEL, requestAuthenticationPanel);
		panels.put(CHECK_INSTALLATION_PANEL, checkInstallationPanel);
		panels.put(UPDATE_DISCOVERY_PANEL, updateDiscoveryPanel);
		panels.put(CHOOSE_UPDATE_MODE_PANEL, chooseUpdateModePanel);
		panels.put(SELECT_MODULES_FOR_UPDATE_PANEL, selectModulesForUpdatePanel);
		panels.put(DOWNLOAD_PANEL, downloadPanel);		
		panels.put(REQUEST_MYSQL_PATH_PANEL, requestMySQLPathPanel);
		panels.put(REQUEST_DB_SETTINGS_PANEL, requestDBSettingsPanel);
		panels.put(CONFIGURE_PROXY_PANEL, configureProxyPanel);
		panels.put(ASK_UPDATE_PERMISSION_PANEL, askUpdatePermissionPanel);
		// The first panel is queued through runLater, so it appears once the application thread
		// processes it.
		showPanel(CHECK_INSTALLATION_PANEL);
	}
				
	public void showPanel(String name) {
		Platform.runLater(() -> {
			// Clearing first leaves the new wrapper as the only child. Panel instances are reused,
			// and JavaFX moves a node added to a new parent out of its old one.
			getChildren().clear();

			MigPane mainPain = new MigPane("fill, wrap 1, ins 0", "[]", "[][grow]");

			String username = Configuration.getInstance().getUsername();
			// The account bar is added only for a non-empty username. The empty label in the
			// growing first column pushes the user label to the right.
			if (!username.isEmpty()) {
				MigPane accPane = new MigPane("", "[grow][]");
				accPane.add(new Label(""));

				Label account = new Label("Angemeldeter Benutzer: " + username);
				accPane.add(account);
				mainPain.add(accPane, "r");
			}

			MigPane currPane = panels.get(name);
			mainPain.add(currPane, "grow");

			add(mainPain, "grow");
		});
	}

	public void showPanelWithoutUser(String name) {
		Platform.runLater(() -> {
			getChildren().clear();

			// Same swap as showPanel, but the panel is added directly, without the wrapper or the
			// account bar.
			add(panels.get(name), "grow");
		});

	}

	public void startProcess() {
		controller.requestUpdateInformation();
	}

	/*
	 * EventHandler
	 */

	public void actionPerformed(String act) {
		// Each name is checked separately, and unknown actions are ignored. Both "downloadAll" and
		// "startUpdate" lead to the download panel, while "back" returns to mode choice.
		if (ChooseUpdateModePanel.SELECT_MODULES_FOR_UPDATE.equals(act)) showPanel(SELECT_MODULES_FOR_UPDATE_PANEL);
		if (ChooseUpdateModePanel.DOWNLOAD_ALL.equals(act)) showPanel(DOWNLOAD_PANEL);
		if ("startUpdate".equals(act)) showPanel(DOWNLOAD_PANEL);
		if ("back".equals(act)) showPanel(CHOOSE_UPDATE_MODE_PANEL);
	}

	protected void setVisibleIfHidden() {
		Platform.runLater(() -> {
			// isShowing is read on the application thread, next to the show call.
			if (!stage.isShowing()) stage.show();
		});
	}

	public void problemOccuredMakeVisible(boolean visible) {
		// In silent mode the flag is ignored: the error is logged and the application exits with
		// ERROR.
		if (Configuration.getInstance().getInteractiveLevel().isVisible()) {
			Platform.runLater(() -> {
				if (visible)
					stage.show();
				else
					stage.hide();
			});
		} else {
			logger.error("Problem occured, exiting Updater because it is in silent mode");
			UpdaterApp.exit(ExitReason.ERROR);
		}
	}

	private void refreshStage() {
		// Adds 0.0001 pixel to each dimension, so an 800x600 stage becomes 800.0001x600.0001.
		stage.setWidth(stage.getWidth() + 0.0001);
		stage.setHeight(stage.getHeight() + 0.0001);
	}

	public WizardController getController() {
		return controller;
	}

	public Stage getStage() {
		return stage;
	}

}

/*
 * Shown when the update server cannot be reached: the user picks a proxy mode, enters the manual
 * proxy host, port and credentials, and chooses where credentials are stored. Initial values come
 * from the Configuration singleton, and the manual-proxy inputs are hidden whenever the chosen
 * mode is DIRECT or SYSTEM. OK writes host, port and mode into the configuration, then hands the
 * credentials and storage choice to the controller's connection check. Cancel reports cancellation
 * and ends the JVM.
 */
package de.fendedor.ivi.dortalio.updater.client.ui.wizard;

import de.fendedor.ivi.dortalio.updater.client.Configuration;
import de.fendedor.ivi.dortalio.updater.utils.AllProxySelector;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

import net.miginfocom.layout.ConstraintParser;

import org.tbee.javafx.scene.layout.MigPane;

public class ConfigureProxyPanel extends WizardPanel {

	private final Configuration config = Configuration.getInstance();

	private final VBox modeSelection = new VBox();

	private final ToggleGroup modeToggleGroup = new ToggleGroup();

	/**
	 * Insertion-ordered, so the radio buttons appear as AUTO, MANUAL, SYSTEM, DIRECT. The map also
	 * turns the selected toggle back into its mode.
	 */
	private final Map<RadioButton, AllProxySelector.ProxyMode> modeRadioButtons = new LinkedHashMap<>();

	private final Label manualProxyTitle = new Label("Manuelle Proxy-Einstellungen:");

	private final Label hostLabel = new Label("Host");
	private final TextField hostTextField = new TextField(config.getProxyHost());

	private final Label portLabel = new Label("Port");
	private final TextField portTextField = new TextField("" + config.getProxyPort());

	private Label usernameLabel = new Label("Nutzername");
	private final TextField usernameTextField = new TextField(config.getProxyUser());

	private final Label passwordLabel = new Label("Passwort");
	/**
	 * Unlike the other inputs, the password field starts empty, and no stored password is loaded
	 * into it.
	 */
	private final PasswordField passwordTextField = new PasswordField();

	private final ToggleGroup loginDataGroup = new ToggleGroup();
	private final RadioButton unencryptedButton = new RadioButton("in Konfigurationsdatei (unverschlüsselt)");
	private final RadioButton encryptedButton = new RadioButton(
			"im Passwortspeicher des Computers (verschlüsselt)");

	private final Button cancelButton = new Button("Abbrechen");
	private final Button approveButton = new Button("OK");

	public ConfigureProxyPanel(ClientWindow parent) {
		super(parent);
		initComponents();
		initData();
	}

	@Override
	protected void initComponents() {
		Label titleLabel = new Label("Server-Verbindung/Proxy konfigurieren.");
		titleLabel.setStyle("-fx-font-size: 20px;");

		unencryptedButton.setToggleGroup(loginDataGroup);
		encryptedButton.setToggleGroup(loginDataGroup);
		// Storing in the computer's password store is the preselected choice.
		encryptedButton.setSelected(true);

		RadioButton autoRB = new RadioButton(
				"AUTO: Bei jedem Verbindungsaufbau werden alle Proxys und die direkte Verbindung geprüft.");
		RadioButton manualRB = new RadioButton("MANUAL: Nur der manuelle Proxy wird genutzt.");
		RadioButton systemRB = new RadioButton("SYSTEM: Nur der System Proxy wird genutzt.");
		RadioButton directRB = new RadioButton("DIRECT: Nur die direkte Verbindung wird genutzt.");

		modeRadioButtons.put(autoRB, AllProxySelector.ProxyMode.AUTO);
		modeRadioButtons.put(manualRB, AllProxySelector.ProxyMode.MANUAL);
		modeRadioButtons.put(systemRB, AllProxySelector.ProxyMode.SYSTEM);
		modeRadioButtons.put(directRB, AllProxySelector.ProxyMode.DIRECT);

		modeSelection.setSpacing(5);
		for (RadioButton rb : modeRadioButtons.keySet()) {
			rb.setToggleGroup(modeToggleGroup);
			modeSelection.getChildren().add(rb);
			// Preselects the button matching the configured mode and sets input visibility
			// directly, because the change listener is only registered after this loop.
			if (modeRadioButtons.get(rb) == config.getProxyMode()) {
				modeToggleGroup.selectToggle(rb);
				toggleInputVisibility(config.getProxyMode());
			}
		}
		modeToggleGroup.selectedToggleProperty().addListener((observable, oldRB, newRB) -> {
			// Runs on every selection change, so switching to SYSTEM, for example, hides the
			// manual inputs at once.
			toggleInputVisibility(modeRadioButtons.get((RadioButton) newRB));
		});

		setLayoutConstraints(ConstraintParser.parseLayoutConstraint("fillx, wrap 2"));
		setColumnConstraints(ConstraintParser.parseColumnConstraints("[][grow]"));
		setRowConstraints(ConstraintParser.parseRowConstraints("[][][][][][][][][][][][][grow][]"));

		cancelButton.setOnAction((e) -> {
			parent.getController().notifyCanceled();
			// Terminates the JVM with status 0 right after the controller has been notified.
			System.exit(0);
		});
		approveButton.setOnAction((e) -> {
			AllProxySelector.ProxyMode mode = modeRadioButtons.get((RadioButton) modeToggleGroup.getSelectedToggle());
			// The port goes over as raw text and the mode as its lowercase name, so MANUAL becomes
			// "manual".
			config.overrideProxy(hostTextField.getText(), portTextField.getText(), mode.toString().toLowerCase());
			// Only the encrypted button is read: true means the password store was chosen, false
			// means the configuration file.
			parent.getController().verifyConnection(usernameTextField.getText(), passwordTextField.getText(), encryptedButton.isSelected());
		});

		add(titleLabel, "span");
		// Only the host part of the configured server URL is shown in the message.
		add(new Label("Der DortaLio-Update-Server (" + java.net.URI.create(config.getUrl()).getHost() + ") konnte nicht erreicht werden!"),
				"span");
		add(new Label(
				"Bitte prüfen Sie Ihre Internetverbindung oder passen Sie gegebenenfalls die Proxy-Einstellungen an!"),
				"span");
		add(new Label(" "), "span");

		add(new Label("Verbindungs-Modus"), "span");
		add(modeSelection, "growx, span");
		add(new Label(" "), "span");

		add(manualProxyTitle, "span");
		add(hostLabel, "gap unrel, r");
		add(hostTextField, "growx");
		add(portLabel, "gap unrel, r");
		add(portTextField, "growx");

		add(usernameLabel, "gap unrel, r");
		add(usernameTextField, "growx");
		add(passwordLabel, "gap unrel, r");
		add(passwordTextField, "growx");
		
		add(new Label(" "), "span, grow");
		// Spanning two rows lets both storage buttons sit beside this one label in the second
		// column.
		add(new Label("Speicherart:"), "spany 2,gap unrel, top, right ");
		add(unencryptedButton,"");
		add(encryptedButton,"");

		// The shared size group sg1 gives OK and cancel the same width.
		MigPane buttonPane = new MigPane("ins 0", "[sg sg1][sg sg1]");
		buttonPane.add(approveButton, "grow");
		buttonPane.add(cancelButton, "grow");
		add(buttonPane, "span, right");

		// The push cell takes the remaining space, which keeps the form at the top.
		add(new Label(), "push");
		
	}

	private void initData() {
		// Reloads host, port and user from the configuration. The port number is turned into text
		// by string concatenation.
		hostTextField.setText(config.getProxyHost());
		portTextField.setText("" + config.getProxyPort());
		usernameTextField.setText(config.getProxyUser());
	}
	
	/**
	 * shows the manual proxy inputs only for modes that may use the manual proxy
	 */
	private void toggleInputVisibility(AllProxySelector.ProxyMode mode) {
		// AUTO and MANUAL leave the inputs visible. The storage radio buttons stay visible in
		// every mode.
		boolean visible = mode != AllProxySelector.ProxyMode.DIRECT && mode != AllProxySelector.ProxyMode.SYSTEM;
		manualProxyTitle.setVisible(visible);
		hostLabel.setVisible(visible);
		hostTextField.setVisible(visible);
		portLabel.setVisible(visible);
		portTextField.setVisible(visible);
		usernameLabel.setVisible(visible);
		usernameTextField.setVisible(visible);
		passwordLabel.setVisible(visible);
		passwordTextField.setVisible(visible);
	}

}

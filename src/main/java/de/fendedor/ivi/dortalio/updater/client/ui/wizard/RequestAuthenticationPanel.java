/*
 * Asks for the update-server username and password and whether to store them in the configuration
 * file or in the computer's password store. OK passes all three values to the controller's
 * verifyAuthentication; Abbrechen notifies the controller and then ends the JVM. The constructor
 * lays out the controls first and then fills in the username from the configuration.
 */
package de.fendedor.ivi.dortalio.updater.client.ui.wizard;

import de.fendedor.ivi.dortalio.updater.client.Configuration;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;

import net.miginfocom.layout.ConstraintParser;

import org.tbee.javafx.scene.layout.MigPane;

public class RequestAuthenticationPanel extends WizardPanel {
    /**
     * The shared Configuration instance is read once when the panel is built; it only supplies the
     * starting username.
     */
    Configuration config = Configuration.getInstance();
    private final Label titleLabel = new Label("DortaLio Updater konfigurieren");
    private final Label contentLabel = new Label("Bitte geben Sie Ihre Zugangsdaten zum DortaLio-Update-Server an:");
    private final Label userLabel = new Label("Nutzername");
    private final TextField userTextField = new TextField();

    private final Label passwordLabel = new Label("Passwort");
    private final PasswordField passwordTextField = new PasswordField();

    private final ToggleGroup loginDataGroup = new ToggleGroup();
    private final RadioButton unencryptedButton = new RadioButton("in Konfigurationsdatei (unverschlüsselt)");
    private final RadioButton encryptedButton = new RadioButton("im Passwortspeicher des Computers (Verschlüsselt)");

    private final Button cancelButton = new Button("Abbrechen");
    private final Button approveButton = new Button("OK");

    public RequestAuthenticationPanel(ClientWindow parent) {
        super(parent);
        initComponents();
        initData();
    }

    @Override
    protected void initComponents() {
        titleLabel.setStyle("-fx-font-size: 20px;");
        // The password always starts empty; only the username is taken from the configuration.
        passwordTextField.setText("");
        setLayoutConstraints(ConstraintParser.parseLayoutConstraint("fillx, wrap 2"));
        setColumnConstraints(ConstraintParser.parseColumnConstraints("[][grow]"));

        unencryptedButton.setToggleGroup(loginDataGroup);
        encryptedButton.setToggleGroup(loginDataGroup);
        // Both radio buttons share one toggle group, so exactly one stays selected, and the
        // encrypted store is the default.
        encryptedButton.setSelected(true);

        cancelButton.setOnAction(e -> {
            parent.getController().notifyCanceled();
            System.exit(0);
        });
        approveButton.setOnAction(e -> {
            // The third argument is true for the encrypted store and false for the configuration
            // file.
            parent.getController().verifyAuthentication(userTextField.getText(), passwordTextField.getText(), encryptedButton.isSelected());
        });

        add(titleLabel, "span");
        add(contentLabel,"span");
        add(userLabel, "r");
        add(userTextField, "growx");
        add(passwordLabel,"r");
        add(passwordTextField,"growx");
        // This label spans the two radio-button rows and sits at their top, so the buttons stack
        // in the growing second column.
        add(new Label("Speicherart:"), "spany 2,gap unrel, top, right ");
        add(unencryptedButton, "");
        add(encryptedButton, "");

        MigPane buttonPane = new MigPane("ins 0", "[sg sg1][sg sg1]");
        buttonPane.add(approveButton, "grow");
        buttonPane.add(cancelButton, "grow");
        add(buttonPane, "span, right");
        // The empty label takes up the leftover space, so the form stays at the top of the panel.
        add(new Label(), "push");
    }

    private void initData() {
        // A null username leaves the field empty instead of setting null text.
        if (config.getUsername() != null) {
            userTextField.setText(config.getUsername());
        }
    }
}

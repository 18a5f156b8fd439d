/*
 * Asks for the local database host, port, username and password, with every field filled in
 * beforehand from the shared Configuration. OK passes the four strings, port included as plain
 * text, to the controller's verifyDBSettings, which does any checking; Abbrechen notifies the
 * controller and ends the JVM. Only the constructor builds the layout, and there is no separate
 * data-loading step.
 */
package de.fendedor.ivi.dortalio.updater.client.ui.wizard;

import de.fendedor.ivi.dortalio.updater.client.Configuration;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

import net.miginfocom.layout.ConstraintParser;

import org.tbee.javafx.scene.layout.MigPane;

public class RequestDBSettingsPanel extends WizardPanel {
    Configuration config = Configuration.getInstance();

    protected Label titleLabel = new Label("DortaLio Updater konfigurieren");
    protected Label contentLabel = new Label("Bitte geben Sie die Zugangsdaten zur lokalen Datenbank an:");

    protected Label hostLabel = new Label("Host");
    /**
     * These field initializers run before the constructor body, so the stored host, port and
     * username are in place before initComponents lays out the form.
     */
    private TextField hostTextField = new TextField(config.getDbHost());

    protected Label portLabel = new Label("Port");
    private TextField portTextField = new TextField(config.getDbPort());

    protected Label userLabel = new Label("Nutzername");
    private TextField userTextField = new TextField(config.getDbUsername());

    protected Label passwordLabel = new Label("Passwort");
    private PasswordField passwordTextField = new PasswordField();

    private Button cancelButton = new Button("Abbrechen");
    private Button approveButton = new Button("OK");

    public RequestDBSettingsPanel(ClientWindow parent) {
        super(parent);
        initComponents();
    }

    @Override
    protected void initComponents()
    {
        titleLabel.setStyle("-fx-font-size: 20px;");
        // The password is the only value copied from the configuration inside initComponents; the
        // other fields get theirs at construction.
        passwordTextField.setText(config.getDbPassword());
        // Two columns, labels on the left and a growing input column on the right, with wrapping
        // after every second component.
        setLayoutConstraints(ConstraintParser.parseLayoutConstraint("fillx, wrap 2"));
        setColumnConstraints(ConstraintParser.parseColumnConstraints("[][grow]"));

        cancelButton.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent e)
            {
                parent.getController().notifyCanceled();
                // The JVM exits right after the controller is told, so nothing after this handler
                // runs.
                System.exit(0);
            }
        });

        approveButton.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent e)
            {
                // Passes the raw text of all four fields without trimming or parsing.
                parent.getController().verifyDBSettings(hostTextField.getText(), portTextField.getText(), userTextField.getText(), passwordTextField.getText());
            }
        });

        add(titleLabel, "span");
        add(contentLabel, "span");
        add(hostLabel, "r");
        add(hostTextField, "grow");
        add(portLabel, "r");
        add(portTextField, "growx");
        add(userLabel, "r");
        add(userTextField, "growx");
        add(passwordLabel, "r");
        add(passwordTextField,"growx");

        // Both buttons share size group sg1, so OK and Abbrechen get the same width.
        MigPane buttonPane = new MigPane("ins 0", "[sg sg1][sg sg1]");
        buttonPane.add(approveButton, "grow");
        buttonPane.add(cancelButton, "grow");
        add(buttonPane, "span, right");
        // The pushing empty label keeps the form at the top of the panel.
        add(new Label(), "push");
    }
}

/*
 * Shows a label and a progress bar while updates are searched for, with an exit button below them
 * that starts hidden and closes the window's stage.
 */
package de.fendedor.ivi.dortalio.updater.client.ui.wizard;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import net.miginfocom.layout.ConstraintParser;

/**
 * Panel to inform the user about ongoing update discovery.
 */
public class UpdateDiscoveryPanel extends WizardPanel {

    protected Label lookingForUpdatesLabel = new Label("Es wird nach Updates gesucht...");
    protected ProgressBar progressBar = new ProgressBar();
    protected final Button exitButton = new Button("Beenden");

    /**
     * Default constructor.
     *
     * @param parent The parent wizard container.
     */
    public UpdateDiscoveryPanel(ClientWindow parent) {

        super(parent);
        initComponents();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initComponents() {

        // The button starts hidden; subclasses or other code in this package can show it through
        // the protected field.
        exitButton.setVisible(false);
        exitButton.setOnAction(a -> parent.getStage().close());
        setLayoutConstraints(ConstraintParser.parseLayoutConstraint("fillx"));
        setColumnConstraints(ConstraintParser.parseColumnConstraints("15[]15"));
        setRowConstraints(ConstraintParser.parseRowConstraints("15[]10[]15"));

        add(lookingForUpdatesLabel, "wrap");
        add(progressBar, "wrap, grow");
        add(exitButton, "center");
    }
}

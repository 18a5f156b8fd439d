package de.fendedor.ivi.dortalio.updater.client.ui.wizard;

import org.tbee.javafx.scene.layout.MigPane;

/**
 * Base class for the panels of the update wizard.
 */
public abstract class WizardPanel extends MigPane {

    /**
     * The parent container, should be a {@link ClientWindow}.
     */
    protected ClientWindow parent;

    /**
     * Default constructor.
     *
     * @param parent The parent wizard container.
     */
    public WizardPanel(ClientWindow parent) {
        // Subclass constructors call this first, so parent is set before they run
        // initComponents().
        this.parent = parent;
    }

    /**
     * Initializes components once upon creation.
     */
    protected abstract void initComponents();
}

/*
 * Shows a fixed message above a progress bar while the local installation is checked. The
 * no-argument ProgressBar starts indeterminate, and 15-pixel margins with a 10-pixel gap frame the
 * single column.
 */
package de.fendedor.ivi.dortalio.updater.client.ui.wizard;

import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import net.miginfocom.layout.ConstraintParser;

public class CheckInstallationPanel extends WizardPanel {

	protected Label label = new Label("Lokale Installation wird geprüft...");
	protected ProgressBar progressBar = new ProgressBar();

	public CheckInstallationPanel(ClientWindow parent) {
		super(parent);
		initComponents();
	}

	@Override
	protected void initComponents() {
		setLayoutConstraints(ConstraintParser.parseLayoutConstraint("fillx"));
		setColumnConstraints(ConstraintParser.parseColumnConstraints("15[]15"));
		setRowConstraints(ConstraintParser.parseRowConstraints("15[]10[]15"));

		add(label, "wrap");
		// grow lets the bar take the full column width.
		add(progressBar, "wrap, grow");
	}

}

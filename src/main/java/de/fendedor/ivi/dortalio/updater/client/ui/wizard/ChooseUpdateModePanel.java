/*
 * Offers two ways to continue once updates are found: open module selection, or take every module
 * from the stored update info. The second path splits the modules into downloads and deletions,
 * hands both lists to the controller and then asks the parent window for the download panel. The
 * update info must be set through setInfoResponseModules before that button is used.
 */
package de.fendedor.ivi.dortalio.updater.client.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import net.miginfocom.layout.ConstraintParser;
import net.dortalio.updater.inforesponse.InfoResponseModule;

public class ChooseUpdateModePanel extends WizardPanel {

	protected Label infoLabel = new Label("Es sind Updates verfügbar.");

	protected Button downloadAllButton = new Button("Alle herunterladen und installieren");
	protected Button selectModulesButton = new Button("Zu installierende Module auswählen");

	private List<InfoResponseModule> infoResponse;

	/**
	 * Action names passed to ClientWindow.actionPerformed, which maps each one to the panel to
	 * show.
	 */
	public static final String SELECT_MODULES_FOR_UPDATE = "selectModulesForUpdate";
	public static final String DOWNLOAD_ALL = "downloadAll";

	public ChooseUpdateModePanel(final ClientWindow parent) {
		super(parent);
		initComponents();
	}

	@Override
	protected void initComponents() {
		setLayoutConstraints(ConstraintParser.parseLayoutConstraint("fillx"));
		setColumnConstraints(ConstraintParser.parseColumnConstraints("15[]15"));
		// Each of the three rows is at least and preferably 30 and at most 50 pixels high, with
		// 15-pixel gaps between them.
		setRowConstraints(ConstraintParser.parseRowConstraints("15[30:30:50]15[30:30:50]15[30:30:50]15"));

		selectModulesButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				parent.actionPerformed(SELECT_MODULES_FOR_UPDATE);
			}
		});

		downloadAllButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				List<InfoResponseModule> requestModules = new ArrayList<>();
				List<InfoResponseModule> deleteModules = new ArrayList<>();
				// a size of -1 marks a module that is to be deleted
				for (InfoResponseModule module : infoResponse) {
					// For sizes 120, -1 and 0, the first and third modules are requested and the
					// second is deleted.
					if (module.getSize() == -1) {
						deleteModules.add(module);
					} else {
						requestModules.add(module);
					}
				}
				// The controller receives the selection before the download panel is requested.
				parent.getController().notifyModulesSelected(requestModules, deleteModules);
				parent.actionPerformed(DOWNLOAD_ALL);
			}
		});

		add(infoLabel, "wrap");
		add(downloadAllButton, "wrap");
		add(selectModulesButton);
	}

	public List<InfoResponseModule> getInfoResponse() {
		return infoResponse;
	}

	public void setInfoResponseModules(List<InfoResponseModule> infoResponse) {
		this.infoResponse = infoResponse;
	}

}

/*
 * Shows the modules offered for update as a check-box tree grouped by module type, and passes the
 * checked ones to the wizard controller. setInfoResponseModules stores the module list and
 * rebuilds the tree. While building the tree, initTree fills modulesMap from node ids to modules,
 * and the start button's handler looks up each checked id in that map. Modules of size -1 are
 * passed on as deletions and all others as downloads, after which the panel sends START_UPDATE to
 * its parent window.
 */
package de.fendedor.ivi.dortalio.updater.client.ui.wizard;

import de.fendedor.ivi.dortalio.updater.client.UpdaterApp;
import de.fendedor.ivi.dortalio.updater.client.ui.CheckBoxTree;
import de.fendedor.ivi.dortalio.updater.client.ui.TreeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.CheckBoxTreeCell;
import javafx.util.Duration;

import net.miginfocom.layout.ConstraintParser;
import net.dortalio.updater.ModuleType;
import net.dortalio.updater.inforesponse.InfoResponseModule;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The panel for selecting updatable modules.
 */
public class SelectModulesForUpdatePanel extends WizardPanel {

    private Logger log = LoggerFactory.getLogger(SelectModulesForUpdatePanel.class);
    private Label infoLabel = new Label("Für folgende Dateien sind Updates verfügbar:");
    private CheckBoxTree availableUpdatesTree = new CheckBoxTree();
    private Button backButton = new Button("< Zurück");
    private Button startUpdateButton = new Button("Updates für ausgewählte Dateien herunterladen");
    private List<InfoResponseModule> response;
    /**
     * Action names sent to the parent window's actionPerformed; START_UPDATE is sent only after
     * the controller has received the selection.
     */
    public static final String START_UPDATE = "startUpdate";
    public static final String BACK_TO_CHOOSE_METHOD = "back";

    /**
     * Maps tree node ids to their modules; it is filled while initTree builds the tree and read by
     * the start handler, which skips any checked id that has no entry here.
     */
    private HashMap<String, InfoResponseModule> modulesMap;

    /**
     * Default constructor.
     *
     * @param parent The parent wizard container.
     */
    public SelectModulesForUpdatePanel(ClientWindow parent) {
        super(parent);
        // initComponents runs before modulesMap is created; this works because initTree returns at
        // once while no module list has been set.
        initComponents();
        modulesMap = new HashMap<>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initComponents() {
        setLayoutConstraints(ConstraintParser.parseLayoutConstraint("fill"));
        setColumnConstraints(ConstraintParser.parseColumnConstraints("15[fill]10[fill]15"));
        setRowConstraints(ConstraintParser.parseRowConstraints("15[]15[grow,fill]15[]15"));

        startUpdateButton.setOnAction(event -> {
            Set<String> selected = availableUpdatesTree.computeSelectedItems();
            List<InfoResponseModule> requestModules = new ArrayList<>();
            List<InfoResponseModule> deleteModules = new ArrayList<>();
            for (String id : selected) {
                if (modulesMap.containsKey(id)) {
                    InfoResponseModule infoModule = modulesMap.get(id);
                    // A size of -1 marks a module to delete. For example, if the checked ids map
                    // to a module of size -1 and one of size 2048, the first goes to deleteModules
                    // and the second to requestModules.
                    if (infoModule.getSize() == -1)
                        deleteModules.add(infoModule);
                    else
                        requestModules.add(infoModule);
                    log.debug(infoModule + " selected for update.");
                }
            }
            // The controller receives both lists before the action switches panels.
            parent.getController().notifyModulesSelected(requestModules, deleteModules);
            parent.actionPerformed(START_UPDATE);
        });
        backButton.setOnAction(event -> parent.actionPerformed(BACK_TO_CHOOSE_METHOD));

        initTree();

        add(infoLabel,          "wrap, span 2");
        add(availableUpdatesTree, "grow, wrap, span 2");
        add(backButton);
        add(startUpdateButton);
    }

    private void initTree() {
        log.debug("initializing tree...");

        // Before setInfoResponseModules is called there is nothing to show, so the call from
        // initComponents leaves the tree untouched.
        if (response == null)
            return;

        CheckBoxTreeItem root = new CheckBoxTreeItem<>(null);
        if (response != null) {

            // There is one group node per module type. Each module is added to the group of its
            // own type, and every group then builds its nodes under the shared root, registering
            // them in modulesMap.
            HashMap<ModuleType, FileNode> rootMap = new HashMap<>();
            rootMap.put(ModuleType.SQL, new FileNode("SQL-Daten"));
            rootMap.put(ModuleType.RASTER, new FileNode("Rasterdaten"));
            rootMap.put(ModuleType.VERSIONS, new FileNode("Versionen"));
            rootMap.put(ModuleType.UPDATER, new FileNode("Updater"));
            rootMap.put(ModuleType.JVM, new FileNode("JVM"));
            rootMap.put(ModuleType.PROGRAMS, new FileNode("Programme"));
            rootMap.put(ModuleType.PROFILES, new FileNode("Profile"));

            for (InfoResponseModule module : response) {

                rootMap.get(module.getModuleType()).add(module);

            }

            for (FileNode n : rootMap.values()) {

                n.createTreeNodes(root, modulesMap, true);
            }
        }

        availableUpdatesTree.setRoot(root);
        // Each rebuild starts with an empty unselected set and a tree that is enabled but not
        // editable.
        availableUpdatesTree.setUnselectedItems(new HashSet<>());
        availableUpdatesTree.setDisable(false);
        availableUpdatesTree.setEditable(false);
        availableUpdatesTree.setCellFactory(nodeDataTreeView -> {

            CheckBoxTreeCell<CheckBoxTree.NodeData> cell = new CheckBoxTreeCell<CheckBoxTree.NodeData>() {

                @Override
                public void updateItem(CheckBoxTree.NodeData nodeData, boolean empty) {
                    super.updateItem(nodeData, empty);
                    // While an updater or JVM update is pending, every cell is disabled, so no
                    // check box can be changed.
                    if (UpdaterApp.gotUpdaterOrJvmUpdate())
                        setDisable(true);
                    // Cells are reused for different items, so the else branch must reset the
                    // colour and tooltip; without it, a cell that once showed a deletion would
                    // keep the delete colour. A node with an open-folder icon gets the folder
                    // text, and any other node gets the file text.
                    if (!empty && nodeData.isDelete()) {

                        setTextFill(CheckBoxTree.COLOR_DELETE);
                        String tooltipText = nodeData.getIcon().getIconCode().equals(FontAwesome.FOLDER_OPEN_O)?
                                "Dieser Ordner wird gelöscht, wenn alle darin enthaltenen Dateien auch gelöscht werden." :
                                "Diese Datei wird nicht mehr benötigt und sollte gelöscht werden.";
                        Tooltip tooltip = new Tooltip(tooltipText);
                        tooltip.setShowDelay(new Duration(300));
                        setTooltip(tooltip);
                    } else {

                        setTextFill(CheckBoxTree.COLOR_DEFAULT);
                        setTooltip(null);
                    }
                }
            };
            return cell;
        });
        TreeUtils.expandTreeView(availableUpdatesTree.getRoot());
    }

    /**
     * Set the modules to choose from in the panel.
     *
     * @param modules The modules in the panel.
     */
    public void setInfoResponseModules(List<InfoResponseModule> modules) {

        this.response = modules;
        initTree();
    }
}

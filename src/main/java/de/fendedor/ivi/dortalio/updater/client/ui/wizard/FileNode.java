/*
 * Builds a folder tree from the modules' slash-separated file paths and turns it into JavaFX
 * check-box tree items. Modules go in first through add, which creates one child node per path
 * segment. The caller then runs createTreeNodes on the root, which builds folder and file items
 * recursively and records every file in the caller's map. A module with size -1 counts as a
 * deletion, and a folder holding only deletions is marked as deleted itself.
 */
package de.fendedor.ivi.dortalio.updater.client.ui.wizard;

import de.fendedor.ivi.dortalio.updater.client.ui.CheckBoxTree;
import de.fendedor.ivi.dortalio.updater.client.ui.CheckBoxTree.NodeData;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.CheckBoxTreeItem.TreeModificationEvent;

import net.dortalio.updater.inforesponse.InfoResponseModule;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;

public class FileNode {
    private String name;
    /**
     * Child folders keyed by segment name, so modules that share a leading segment land in the
     * same child node.
     */
    private HashMap<String, FileNode> nodes;
    private ArrayList<InfoResponseModule> modules;

    public FileNode(String name) {
        this.name = name;
        nodes = new HashMap<String, FileNode>();
        modules = new ArrayList<InfoResponseModule>();
    }
    /**
     * Strips one segment per call: "a/b/c.jar" creates or reuses child "a", passes "b/c.jar" on,
     * and the module is finally stored in node "b" once no slash is left.
     */
    private void add(String path, InfoResponseModule m) {
        if (!path.contains("/")) {
            modules.add(m);
        } else {
            String child = path.split("/")[0];
            if(!nodes.containsKey(child)) {
                nodes.put(child, new FileNode(child));
            }
            nodes.get(child).add(path.substring(child.length()+1), m);
        }
    }
    public void add(InfoResponseModule m) {
        add(m.getFilePath(), m);
    }
    public boolean createTreeNodes(CheckBoxTreeItem<NodeData> root, HashMap<String, InfoResponseModule> modulesMap, boolean keepDirectory) {
        // A node with no files and no subfolders adds no item and reports true, so it never blocks
        // its parent from counting as fully deleted.
        if(nodes.isEmpty() && modules.isEmpty()) {
            return true;
        }
        // The hashCode suffix keeps folders that share a name apart in the NodeData id.
        String dirID = name + hashCode();
        String dirName = name;
        NodeData dirTupel = new NodeData(new FontIcon(FontAwesome.FOLDER_OPEN_O), dirName, dirID, false);
        CheckBoxTreeItem<NodeData> dmtn = new CheckBoxTreeItem<CheckBoxTree.NodeData>();
        dmtn.setValue(dirTupel);
        FontIcon foldericon = dirTupel.getIcon();
        foldericon.setIconSize(15);
        foldericon.setWrappingWidth(20);
        foldericon.setTranslateX(5);
        dmtn.setGraphic(foldericon);
        dmtn.setSelected(true);
        dmtn.addEventHandler(CheckBoxTreeItem.checkBoxSelectionChangedEvent(), this::handleTreeModificationEvent);
        root.getChildren().add(dmtn);

        boolean allDeleted = true;
        for(FileNode n: nodes.values()) {
            // The recursive call stands before && so that every child subtree is built even after
            // allDeleted has become false.
            allDeleted = n.createTreeNodes(dmtn, modulesMap, false) && allDeleted;
        }
        for(InfoResponseModule m: modules) {
            boolean isDeleteToken = (m.getSize() == -1);
            // The tab-joined path and module type form the key under which the module is put in
            // modulesMap, so a second module with the same path and type replaces the first in the
            // map.
            String id = m.getFilePath()+"\t"+m.getModuleType();
            String[] split = (m.getFilePath().split("/"));
            String moduleName = split[split.length-1];
            String ls = moduleName+"   ("+humanizeFileSize(m.getSize())+")";
            NodeData fileTupel = new NodeData(new FontIcon(FontAwesome.FILE_O), ls, id, isDeleteToken);
            modulesMap.put(id, m);
            CheckBoxTreeItem<NodeData> ti = new CheckBoxTreeItem<CheckBoxTree.NodeData>();
            ti.setValue(fileTupel);

            FontIcon fileicon = fileTupel.getIcon();
            fileicon.setIconSize(15);
            fileicon.setWrappingWidth(20);
            fileicon.setTranslateX(5);
            fileicon.setIconColor((isDeleteToken) ? CheckBoxTree.COLOR_DELETE : CheckBoxTree.COLOR_DEFAULT);
            ti.setGraphic(fileicon);
            ti.setSelected(true);
            ti.addEventHandler(CheckBoxTreeItem.checkBoxSelectionChangedEvent(), this::handleTreeModificationEvent);
            dmtn.getChildren().add(ti);
            // One file that is not a deletion makes the folder count as not deleted.
            allDeleted = (allDeleted && isDeleteToken);
        }
        // keepDirectory only shields this top item, because recursive calls always pass false; a
        // shielded folder still returns allDeleted to its caller.
        if (!keepDirectory  && allDeleted) {
            dmtn.getValue().setIsDelete(true);
            FontIcon icon = dmtn.getValue().getIcon();
            icon.setIconColor(CheckBoxTree.COLOR_DELETE);
            dmtn.setGraphic(icon);
            dmtn.getValue().addDeleteIcon();
        }
        return allDeleted;
    }

    private String humanizeFileSize(long size) {
        if(size == 0)
            return "0";
        else if(size == -1)
            return "\uD83D\uDDD1";
        else if(size >= 10e9) {
            return Math.round(size/1e9)+" GB";
        } else if(size >= 10e6) {
            return Math.round(size/1e6)+" MB";
        } else if(size >= 10e3) {
            return Math.round(size/1e3)+" kB";
        } else {
            return size+" B";
        }
    }

    /**
     * Used to react to selected checkboxes update their children.
     */
    private void handleTreeModificationEvent(TreeModificationEvent<NodeData> event) {
        CheckBoxTreeItem<NodeData> node = event.getTreeItem();
        // An indeterminate item is skipped, so a partly checked folder never forces its state onto
        // its children. The event also reaches the handlers of ancestor items, which is why the
        // changed item is read from the event.
        if (!node.isIndeterminate()) {
            CheckBoxTree.setNodeSelection(node, node.isSelected());
        }
    }
}

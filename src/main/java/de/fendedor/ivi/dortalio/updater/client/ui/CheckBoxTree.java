/*
 * Shows a hidden-root tree of check-box cells whose items carry an icon, a label and an id, and
 * tracks the ids the user has unchecked. The unchecked set is one static field shared by every
 * instance: setUnselectedItems stores it, setNodeSelection moves ids in and out of it, and
 * computeSelectedItems returns every id in the tree minus that set. The root must be set before
 * setUnselectedItems, and the set must be stored before the other two methods are used.
 */
package de.fendedor.ivi.dortalio.updater.client.ui;

import java.util.HashSet;
import java.util.Set;

import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxTreeCell;
import javafx.scene.paint.Paint;

import org.kordamp.ikonli.javafx.FontIcon;

public class CheckBoxTree extends TreeView<CheckBoxTree.NodeData>
{
	public static final Paint COLOR_DEFAULT = Paint.valueOf("#000000");
    public static final Paint COLOR_DELETE = Paint.valueOf("#808080");
    public static final String DELETE_ICON = "\uD83D\uDDD1"; //Icon Löschen in JavaFx
    
    private static Set<String> unselectedItems;
    
	public static class NodeData
	{
		private final FontIcon icon;
		private String label;
		private final String id;
		private boolean isDelete;
		
		/**
		 * isDelete is unboxed here, so it must not be null; it selects the grey or black icon
		 * color.
		 */
		public NodeData(FontIcon icon, String label, String id, Boolean isDelete)
		{
			super();
			this.icon = icon;
			this.label = label;
			this.id = id;
			this.isDelete = isDelete;
			this.icon.setIconColor(isDelete.booleanValue() ? COLOR_DELETE : COLOR_DEFAULT);
		}
		
		public FontIcon getIcon()
		{
			return icon;
		}
		
		public String getLabel()
		{
			return label;
		}
		
		public String getId()
		{
			return id;
		}
		
		public boolean isDelete()
		{
			return isDelete;
		}
		
		public void setIsDelete(boolean isDelete)
		{
			this.isDelete = isDelete;
			icon.setIconColor(isDelete ? COLOR_DELETE : COLOR_DEFAULT);
		}
		
		/**
		 * Appends on every call, so calling it twice adds the marker twice.
		 */
		public void addDeleteIcon()
		{
			label += " ("+DELETE_ICON+")";
		}
		
		@Override
		public String toString()
		{
		return label;
	}
	}
    @SuppressWarnings("unchecked")
	public CheckBoxTree()
    {
    	setShowRoot(false);
    	getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    	setCellFactory(CheckBoxTreeCell.<CheckBoxTree.NodeData>forTreeView());
    }
    
    /**
     * Keeps only ids that occur in the current tree, changing the caller's set in place and
     * storing that same object: with tree ids {a, b} and input {b, z}, the stored set is {b}.
     */
    public void setUnselectedItems(Set<String> unselectedItems)
    {
    	Set<String> availableItems = new HashSet<>();
    	addNodeIds(getRoot(), availableItems);
    	unselectedItems.retainAll(availableItems);
		CheckBoxTree.unselectedItems = unselectedItems;
	}
    
    public Set<String> getUnselectedItems()
    {
		return unselectedItems;
	}

    /**
     * The hidden root's id is collected as well, so it appears in the result unless it is
     * unselected; a root with no value contributes an empty-string id.
     */
    public Set<String> computeSelectedItems()
    {
    	Set<String> items = new HashSet<>();
    	addNodeIds(getRoot(), items);
    	items.removeAll(getUnselectedItems());
		return items;
	}
    
	private void addNodeIds(TreeItem<NodeData> node, Set<String> ids) 
	{
		ids.add(getNodeId(node));
		for (int i=0; i<node.getChildren().size(); i++) 
		{
			TreeItem<NodeData> child = node.getChildren().get(i);
			addNodeIds(child, ids);
		}
	}

	private static String getNodeId(TreeItem<NodeData> node) 
	{
		NodeData data = getNodeData(node);
		if (data == null) return "";
		return data.getId();
	}

	/**
	 * Returns true only when the stored state changed: unchecking an id that is already unchecked,
	 * or checking one that is already checked, returns false and leaves the set unchanged.
	 */
	public static boolean setNodeSelection(TreeItem<NodeData> node, boolean selected) 
	{
		String id = getNodeId(node);
		
		if (unselectedItems.contains(id)) 
		{
			if (!selected) return false;
			unselectedItems.remove(id);
		}
		else 
		{
			if (selected) return false;
			unselectedItems.add(id);
		}
		return true;
	}

	private static NodeData getNodeData(TreeItem<NodeData> node) {
		if (node == null) return null;
		return node.getValue();
	}
}

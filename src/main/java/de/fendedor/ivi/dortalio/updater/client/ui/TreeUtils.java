package de.fendedor.ivi.dortalio.updater.client.ui;

import javafx.scene.control.TreeItem;

/**
 * Helpers for tree views.
 */
public class TreeUtils
{
	/**
	 * Expands the item and all its descendants.
	 */
	public static void expandTreeView(TreeItem<?> item)
	{
		if (item == null) {
			return;
		}
		item.setExpanded(true);
		for (TreeItem<?> child : item.getChildren()) {
			expandTreeView(child);
		}
	}
}

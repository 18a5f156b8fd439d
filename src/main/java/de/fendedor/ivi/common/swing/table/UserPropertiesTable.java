/*
 * Shows a map of custom properties in a JTable whose model, a UserPropertiesTableModelAndHandler,
 * also serves as String renderer, key listener and source of sort values.
 */
package de.fendedor.ivi.common.swing.table;

import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * Eine Tabelle, die die benutzerdefinierte Eigenschaften(custom properties, user defined properties) darstellt.
 */
public class UserPropertiesTable extends JTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Erstellt eine neue Tabelle.
	 * 
	 */
	public UserPropertiesTable(Map<String, String> customProperties) {
		// Ohne passendes Modell würde JTable ein Standardmodell setzen, das setModel ablehnt.
		super(new UserPropertiesTableModelAndHandler(null, customProperties));

		// The model handed to super has no table reference; this second instance, bound to this
		// table, replaces it.
		UserPropertiesTableModelAndHandler tableModelNutzerEigenschaften = new UserPropertiesTableModelAndHandler(this,
				customProperties);

		this.setModel(tableModelNutzerEigenschaften);
		this.setDefaultRenderer(String.class, tableModelNutzerEigenschaften);

		this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		this.addKeyListener(tableModelNutzerEigenschaften);

		this.setRowSorter(new ComparableTableRowSorter<UserPropertiesTableModelAndHandler>(
				tableModelNutzerEigenschaften));
	}

	@Override
	public UserPropertiesTableModelAndHandler getModel() {
		// Returns null rather than throwing when the held model is of another type.
		if (!(super.getModel() instanceof UserPropertiesTableModelAndHandler))
			return null;

		return (UserPropertiesTableModelAndHandler) super.getModel();
	}

	@Override
	public void setModel(TableModel dataModel) {
		// Any other model type, including null, is refused with an IllegalArgumentException.
		if (!(dataModel instanceof UserPropertiesTableModelAndHandler))
			throw new IllegalArgumentException();

		super.setModel(dataModel);
	}

}

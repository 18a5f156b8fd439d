/*
 * A list selection model that ignores requests to set the selection interval, anchor or lead while
 * its editable flag is false, so the current selection stays as it is. Selection calls that are
 * not overridden here still pass through.
 */
package de.fendedor.ivi.common.swing;

import javax.swing.DefaultListSelectionModel;

public class UneditableListSelectionModel extends DefaultListSelectionModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts true, so a new model acts like its parent until setEditable(false).
	 */
	private boolean editable = true;

	@Override
	public void setSelectionInterval(int index0, int index1) {
		if (!editable) {
			return;
		}
		super.setSelectionInterval(index0, index1);
	}

	@Override
	public void setAnchorSelectionIndex(final int anchorIndex) {
		if (!editable) {
			return;
		}
		super.setAnchorSelectionIndex(anchorIndex);
	}

	@Override
	public void setLeadSelectionIndex(final int leadIndex) {
		if (!editable) {
			return;
		}
		super.setLeadSelectionIndex(leadIndex);
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(final boolean editable) {
		this.editable = editable;
	}
}

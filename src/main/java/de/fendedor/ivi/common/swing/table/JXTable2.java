package de.fendedor.ivi.common.swing.table;

import de.fendedor.ivi.common.swing.SwingTools;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JXTable2 extends JXRowSpanTable {

	private static final long serialVersionUID = 1L;

	private final TablePacker packer;

	private final PackCaller packCaller = new PackCaller();

	/**
	 * Falls dieses Attribut true ist, wird beim Anzeigen des Fensters die scroll pane so gewählt, dass ihre Größe der der Tabelle und der
	 * Scrollbars entspricht, und pack() auf das Fenster aufgerufen. -> keine Leerbereiche mehr.
	 */
	private final boolean fitScrollPaneToTableSize;

	private boolean doPack = true;

	/**
	 * if true => pack updates columnWidth when tableChanged is called
	 */
	private boolean packOnDataChanged;

	private boolean wasTableEmpty;

	public JXTable2(TableModel tableModel, int maxColWidth, boolean packOnDataChanged) {

		this(tableModel, maxColWidth, packOnDataChanged, TablePacker.RowsIncluded.VISIBLE_ROWS, false);
	}

	public JXTable2(TableModel tableModel, int maxColWidth, boolean packOnDataChanged,
			TablePacker.RowsIncluded rowsIncluded, boolean fitScrollPaneToTableSize) {

		this(tableModel, maxColWidth, packOnDataChanged, rowsIncluded, fitScrollPaneToTableSize,
				TablePacker.DistributeExtraWidth.ALL_COLUMNS, null);
	}

	public JXTable2(TableModel tableModel, int maxColWidth, boolean packOnDataChanged,
			TablePacker.RowsIncluded rowsIncluded, boolean fitScrollPaneToTableSize,
			TablePacker.DistributeExtraWidth distributeExtraWidth, Collection<Integer> columnsToOmit) {

		super(tableModel);

		wasTableEmpty = tableModel.getRowCount() == 0;
		this.packOnDataChanged = packOnDataChanged;
		this.fitScrollPaneToTableSize = fitScrollPaneToTableSize;

		tableModel.addTableModelListener(packCaller);
		addComponentListener(packCaller);

		packer = new TablePacker(rowsIncluded, distributeExtraWidth, maxColWidth, columnsToOmit);
		// With auto resize off, JTable does not redistribute the widths the packer sets.
		super.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		TableColumnModel model = this.getColumnModel();
		// Only columns present now get the listener. Columns added later are not watched for
		// renderer changes.
		for (int col = 0; col < model.getColumnCount(); col++)
			model.getColumn(col).addPropertyChangeListener(packCaller);

		pack();
	}

	@Override
	public void addNotify() {

		super.addNotify();
		Container p = getParent();

		// not only call "pack()" when changing the size of the table, while resizing the
		// window, but also when scrollpane is not filled by the table, for example
		// when the frame was shrinked
		if (p instanceof JViewport) {
			p.getParent().addComponentListener(packCaller);
		} else {
			addComponentListener(packCaller);
		}

		if (fitScrollPaneToTableSize) {
			// Without a window yet, the scroll pane is not fitted to the table.
			Window w = SwingTools.getWindowForComponent(this);
			if (w != null)
				w.addComponentListener(packCaller);
		}

		pack();
	}

	/**
	 * Wenn die TableColumns kleiner werden sollen, als besitzt mit {@code setPreferredWidth} gesetzt wurde, dann muss in einer ScrollPane diese
	 * Methode überschreiben werden.
	 */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		return false;

	}

	@Override
	public void doLayout() {

		pack();

		super.doLayout();
	}

	private void pack() {

		if (doPack && isVisible()) {

			if (this.getParent() instanceof JViewport) {

				JViewport sp = (JViewport) this.getParent();

				// Widens the table to at least the viewport width before packing, so the packer
				// distributes the visible width.
				if (this.getWidth() < sp.getWidth())
					this.setSize(sp.getWidth(), this.getHeight());
			}

			packer.pack(JXTable2.this);

			doPack = false;

		}
	}

	private class PackCaller implements TableModelListener, ComponentListener, PropertyChangeListener {

		@Override
		public void tableChanged(TableModelEvent e) {

			// Sets doPack without packing. The next doLayout or resize carries it out. A first row
			// of -1 marks a header or structure change. Without packOnDataChanged, plain data
			// changes repack only when the table goes from empty to filled.
			if (packOnDataChanged || e.getFirstRow() == -1) {
				doPack = true;
			} else if (wasTableEmpty && JXTable2.this.getModel().getRowCount() > 0) {
				doPack = true;
			}

			// Updated after every event, so the empty-to-filled change triggers a pack only once.
			wasTableEmpty = JXTable2.this.getModel().getRowCount() == 0;
		}

		@Override
		public void componentShown(ComponentEvent e) {

			// Only the window's shown event fits the scroll pane and packs the window. Shown
			// events from other sources fall back to a normal pack.
			if (fitScrollPaneToTableSize && e.getSource() instanceof Window) {

				Window w = (Window) e.getSource();
				Container p = JXTable2.this.getParent();

				if (p != null) {
					p = p.getParent();
					if (p != null && p instanceof JScrollPane) {

						JScrollPane sp = (JScrollPane) p;

						// Table width plus the scroll pane's width outside the viewport border
						// bounds, which covers scrollbars and borders; the height is kept. For
						// example, table 400, scroll pane 320, viewport bounds 300 gives 420.
						Dimension dim = new Dimension(JXTable2.this.getWidth()
								+ (sp.getWidth() - sp.getViewportBorderBounds().width), p.getHeight());

						p.setSize(dim);
						p.setPreferredSize(dim);

						w.pack();
					}
				}
			} else
				pack();
		}

		@Override
		public void componentResized(ComponentEvent e) {

			// A resize of the enclosing scroll pane forces a repack so columns refit the viewport.
			// Other resizes only carry out a pending request.
			if (e.getSource() instanceof JScrollPane && JXTable2.this.getParent() instanceof JViewport) {
				doPack = true;
			}

			pack();
		}

		@Override
		public void componentMoved(ComponentEvent e) {

			// nothing to do
		}

		@Override
		public void componentHidden(ComponentEvent e) {

			// nothing to do
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			// Calls pack without setting doPack, so only a request already pending is carried out.
			if ("cellRenderer".equals(evt.getPropertyName()))
				pack();
		}
	}
}

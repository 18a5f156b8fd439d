package de.fendedor.ivi.common.swing.table;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Setzt die bevorzugte Breite jeder Spalte auf die breiteste ihrer Zellen und ihres Kopfes.
 */
public class TablePacker {

	public enum RowsIncluded {
		/** Only the rows in the visible part of the table; all rows while none is visible. */
		VISIBLE_ROWS
	}

	public enum DistributeExtraWidth {
		/** Spare width of the viewport is spread evenly over all packed columns. */
		ALL_COLUMNS
	}

	private final RowsIncluded rowsIncluded;

	private final DistributeExtraWidth distributeExtraWidth;

	/**
	 * -1 means no cap.
	 */
	private final int maxColWidth;

	/**
	 * Model indices of the columns whose width is left alone.
	 */
	private final Collection<Integer> columnsToOmit;

	public TablePacker(RowsIncluded rowsIncluded, DistributeExtraWidth distributeExtraWidth, int maxColWidth,
			Collection<Integer> columnsToOmit) {

		this.rowsIncluded = rowsIncluded;
		this.distributeExtraWidth = distributeExtraWidth;
		this.maxColWidth = maxColWidth;
		this.columnsToOmit = columnsToOmit == null ? Collections.<Integer> emptySet() : columnsToOmit;
	}

	public void pack(JTable table) {

		int firstRow = 0;
		int lastRow = table.getRowCount() - 1;
		Rectangle r = table.getVisibleRect();
		// While nothing of the table is visible, all rows count.
		if (rowsIncluded == RowsIncluded.VISIBLE_ROWS && !r.isEmpty()) {
			// rowAtPoint gives -1 below the last row, which keeps the bound.
			int first = table.rowAtPoint(new Point(0, r.y));
			int last = table.rowAtPoint(new Point(0, r.y + r.height - 1));
			if (first != -1)
				firstRow = first;
			if (last != -1)
				lastRow = last;
		}

		TableColumnModel columnModel = table.getColumnModel();
		int totalWidth = 0;
		int packedColumns = 0;
		for (int col = 0; col < columnModel.getColumnCount(); col++) {

			TableColumn column = columnModel.getColumn(col);
			if (columnsToOmit.contains(column.getModelIndex())) {
				totalWidth += column.getPreferredWidth();
				continue;
			}

			int width = 0;
			TableCellRenderer headerRenderer = column.getHeaderRenderer();
			if (headerRenderer == null && table.getTableHeader() != null)
				headerRenderer = table.getTableHeader().getDefaultRenderer();
			if (headerRenderer != null) {
				Component c = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false,
						-1, col);
				width = c.getPreferredSize().width;
			}
			for (int row = firstRow; row <= lastRow; row++) {
				Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
				width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
			}
			if (maxColWidth != -1 && width > maxColWidth)
				width = maxColWidth;

			// The column may raise the width to its minimum width.
			column.setPreferredWidth(width);
			totalWidth += column.getPreferredWidth();
			packedColumns++;
		}

		if (distributeExtraWidth == DistributeExtraWidth.ALL_COLUMNS && packedColumns > 0
				&& table.getParent() instanceof JViewport) {
			// For example, 100 spare pixels over three columns give 33, 33 and 34.
			int extra = table.getParent().getWidth() - totalWidth;
			for (int col = 0; col < columnModel.getColumnCount() && extra > 0; col++) {
				TableColumn column = columnModel.getColumn(col);
				if (!columnsToOmit.contains(column.getModelIndex())) {
					int share = extra / packedColumns;
					column.setPreferredWidth(column.getPreferredWidth() + share);
					extra -= share;
					packedColumns--;
				}
			}
		}
	}
}

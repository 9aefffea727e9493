/*
 * Stateless helpers the triage viewer calls on its frames and tables. getDialogOwnerFrame searches
 * the open AWT frames by component name. The two column lookups share findColumn, which takes the
 * column count and a name function, so models and views are searched the same way. resizeColumn
 * moves itself onto the event dispatch thread before touching a table. It asks each column's
 * header renderer and the first rows' cell renderers for their preferred widths.
 * setHeaderRendererForTable installs CGHHeaderRenderer on every column. On the landing page it
 * also adds the tooltip listener.
 */
package com.telvizo.cgh.ui.util;

import java.awt.Component;
import java.awt.Frame;
import java.util.List;
import java.util.function.IntFunction;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import com.telvizo.cgh.ui.components.graphicComponents.CGHHeaderRenderer;
import com.telvizo.genepanel.ui.viewer.adapter.ColumnHeaderToolTips;

/**
 * View helpers shared by the triage viewer: the frame that owns dialogs and messages, column
 * lookups by name, column sizing and header renderers.
 */
public final class SureCallViewUtils {

	/** Extra pixels added to a column's content width. */
	private static final int COLUMN_MARGIN = 10;

	/** How many rows are measured when a column is fitted to its content. */
	private static final int MAX_ROWS_MEASURED = 100;

	private SureCallViewUtils() {
	}

	/**
	 * Finds the open frame with the given component name ("TriageFrame" is the triage viewer,
	 * "mainFrame" the application's main frame), to own dialogs and message boxes.
	 * 
	 * @param frameName
	 *            the frame's component name
	 * @return the frame, a showing one before a hidden one; null when there is none, in which case
	 *         the message boxes have no owner
	 */
	public static JFrame getDialogOwnerFrame(String frameName) {
		// A showing frame is returned at once; otherwise the last displayable (not disposed) match
		// is kept. Example: a hidden "mainFrame" then a showing one gives the showing one.
		JFrame found = null;
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof JFrame && frameName != null && frameName.equals(frame.getName())
					&& frame.isDisplayable()) {
				found = (JFrame) frame;
				if (frame.isShowing()) {
					return found;
				}
			}
		}
		return found;
	}

	/**
	 * Finds a column of a table model by its name.
	 * 
	 * @param model
	 *            the table model (may be a wrapper; its own column indexes are used)
	 * @param columnName
	 *            the column name; an exact match is preferred to one that differs in case only
	 * @return the model column index, or -1 when the model has no such column
	 */
	public static int getColumnIndexForModel(TableModel model, String columnName) {
		return model == null ? -1 : findColumn(model.getColumnCount(), model::getColumnName, columnName);
	}

	/**
	 * Finds a column of a table view by its name.
	 * 
	 * @param table
	 *            the table
	 * @param columnName
	 *            the column name; an exact match is preferred to one that differs in case only
	 * @return the view column index, or -1 when the table shows no such column
	 */
	public static int getTableIndexForColumnName(JTable table, String columnName) {
		return table == null ? -1 : findColumn(table.getColumnCount(), table::getColumnName, columnName);
	}

	private static int findColumn(int columnCount, IntFunction<String> columnNames, String columnName) {
		if (columnName == null) {
			return -1;
		}
		// An exact match anywhere wins over an earlier case-only match. With columns
		// "gene","Gene": "Gene" gives 1; "GENE" gives 0, the first case-insensitive match.
		int caseInsensitiveMatch = -1;
		for (int i = 0; i < columnCount; i++) {
			String name = columnNames.apply(i);
			if (columnName.equals(name)) {
				return i;
			}
			if (caseInsensitiveMatch == -1 && columnName.equalsIgnoreCase(name)) {
				caseInsensitiveMatch = i;
			}
		}
		return caseInsensitiveMatch;
	}

	/**
	 * Fits each column of the table to its header and content (the first rows are measured), and
	 * hides the named columns. Called off the event dispatch thread (tabs load in the background),
	 * it runs later on that thread, as every change of a shown table must.
	 * 
	 * @param table
	 *            the table
	 * @param hiddenColumns
	 *            columns to hide, by name or by model index; null hides none
	 */
	public static void resizeColumn(final JTable table, final List<?> hiddenColumns) {
		if (table == null) {
			return;
		}
		if (!SwingUtilities.isEventDispatchThread()) {
			// Returns at once and does the work later, so the caller cannot rely on the new widths
			// right after the call.
			SwingUtilities.invokeLater(() -> resizeColumn(table, hiddenColumns));
			return;
		}
		TableColumnModel columnModel = table.getColumnModel();
		JTableHeader header = table.getTableHeader();
		// Only the first 100 rows are measured; longer values further down may be cut.
		int rowsMeasured = Math.min(table.getRowCount(), MAX_ROWS_MEASURED);
		for (int col = 0; col < columnModel.getColumnCount(); col++) {
			TableColumn column = columnModel.getColumn(col);
			// Hidden columns match by view column name or by a boxed Integer model index.
			// List.contains uses equals, so a Long or a String holding a number does not match.
			if (hiddenColumns != null && (hiddenColumns.contains(table.getColumnName(col))
					|| hiddenColumns.contains(Integer.valueOf(column.getModelIndex())))) {
				// Minimum width is set to 0 first: TableColumn raises a new maximum to at least
				// the minimum, so a maximum of 0 would not stick otherwise.
				column.setMinWidth(0);
				column.setMaxWidth(0);
				column.setPreferredWidth(0);
				continue;
			}

			int width = 0;
			TableCellRenderer headerRenderer = column.getHeaderRenderer();
			if (headerRenderer == null && header != null) {
				headerRenderer = header.getDefaultRenderer();
			}
			if (headerRenderer != null) {
				// Row -1 is the header row; the header value is measured like a cell.
				Component component = headerRenderer.getTableCellRendererComponent(table,
						column.getHeaderValue(), false, false, -1, col);
				width = component.getPreferredSize().width;
			}
			for (int row = 0; row < rowsMeasured; row++) {
				// prepareRenderer fills the renderer with the cell's real value, so its preferred
				// width reflects the content.
				Component component = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
				width = Math.max(width, component.getPreferredSize().width);
			}
			// Example: widest content 90 pixels, intercell spacing 1: the column gets 90 + 1 + 10
			// = 101.
			width += table.getIntercellSpacing().width + COLUMN_MARGIN;
			// Widths are clamped to the column's maximum, so the maximum is lifted first. This
			// also brings back a column hidden by an earlier call with maximum 0.
			if (column.getMaxWidth() < width) {
				column.setMaxWidth(Integer.MAX_VALUE);
			}
			column.setPreferredWidth(width);
			// setWidth applies the width now; the preferred width is what later layouts start
			// from.
			column.setWidth(width);
		}
		if (header != null) {
			header.resizeAndRepaint();
		}
	}

	/**
	 * Gives every column of the table the triage header renderer.
	 * 
	 * @param table
	 *            the table
	 * @param isAIOSummaryTriageLandingPageEnabled
	 *            true on the summary (AIO) landing page, where the header shows each column's
	 *            description as its tooltip
	 */
	public static void setHeaderRendererForTable(JTable table, boolean isAIOSummaryTriageLandingPageEnabled) {
		if (table == null) {
			return;
		}
		TableColumnModel columnModel = table.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			// Each column gets its own renderer instance, replacing any header renderer it had.
			columnModel.getColumn(i).setHeaderRenderer(new CGHHeaderRenderer(isAIOSummaryTriageLandingPageEnabled));
		}
		if (isAIOSummaryTriageLandingPageEnabled && table.getTableHeader() != null) {
			// Each call adds another listener to the header.
			table.getTableHeader().addMouseMotionListener(new ColumnHeaderToolTips());
		}
	}
}

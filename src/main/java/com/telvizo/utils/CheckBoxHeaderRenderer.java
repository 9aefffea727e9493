/*
 * Draws a table column header as a centred check box, and on a single click over that column flips
 * the box and writes the new Boolean into every editable cell of the column. The tick state is
 * kept in a static map keyed by the job set through setJobId. When no job is set, or the job has
 * no entry yet, the instance's own field is used instead. The click listener is attached lazily
 * from getTableCellRendererComponent, once per header object, so the header must be painted before
 * clicks have any effect.
 */
package com.telvizo.utils;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A column header with a check box. Clicking it ticks or clears the box and sets every editable
 * cell of the column to the same value. The box's state is kept for the current job.
 */
public class CheckBoxHeaderRenderer extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = 2796180342017446870L;

	/** The job of the tables whose headers are shown. */
	private static String jobId;

	/** The state of the header boxes, by job. */
	private static final Map<String, Boolean> SELECTED_BY_JOB = new HashMap<String, Boolean>();

	private final JTable table;
	private final String selectToolTip;
	private final String deselectToolTip;
	private JTableHeader listenedHeader;
	/**
	 * Fallback state, used when no job entry applies; every click updates it, even when a job is
	 * set.
	 */
	private boolean selected;

	/**
	 * @param table
	 *            the table whose column the header belongs to
	 */
	public CheckBoxHeaderRenderer(JTable table) {
		this(table, null, null);
	}

	/**
	 * @param table
	 *            the table whose column the header belongs to
	 * @param selectToolTip
	 *            the tool tip while the box is clear
	 * @param deselectToolTip
	 *            the tool tip while the box is ticked
	 */
	public CheckBoxHeaderRenderer(JTable table, String selectToolTip, String deselectToolTip) {
		this.table = table;
		this.selectToolTip = selectToolTip;
		this.deselectToolTip = deselectToolTip;
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(true);
	}

	/**
	 * Sets the job whose tables the header boxes belong to.
	 */
	public static void setJobId(String id) {
		jobId = id;
	}

	/**
	 * A job entry wins over the field. For example, after one click under job "A" the map holds
	 * A=true. Switching to job "B", which has no entry, returns the field, and that still holds
	 * true from the last click.
	 */
	private boolean isBoxSelected() {
		if (jobId != null && SELECTED_BY_JOB.containsKey(jobId)) {
			return SELECTED_BY_JOB.get(jobId);
		}
		return selected;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Uses the header of the table given to the constructor, not the table passed in to this
		// call.
		JTableHeader header = this.table.getTableHeader();
		if (header != null) {
			// Comparing with the last header seen keeps one listener per header object; a
			// replacement header gets a listener of its own.
			if (header != listenedHeader) {
				header.addMouseListener(new HeaderClickListener());
				listenedHeader = header;
			}
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		boolean boxSelected = isBoxSelected();
		setSelected(boxSelected);
		setToolTipText(boxSelected ? deselectToolTip : selectToolTip);
		return this;
	}

	/**
	 * Toggles the box when its header is clicked, and sets the column's editable cells.
	 */
	private class HeaderClickListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			JTableHeader header = (JTableHeader) e.getSource();
			int column = header.columnAtPoint(e.getPoint());
			// The listener sits on the whole header, so it ignores gaps between columns (-1),
			// double clicks, and columns whose header renderer is not this instance.
			if (column < 0 || e.getClickCount() != 1
					|| table.getColumnModel().getColumn(column).getHeaderRenderer() != CheckBoxHeaderRenderer.this) {
				return;
			}
			// Toggles from the effective state, job entry or field, so the box always flips from
			// what was last drawn.
			selected = !isBoxSelected();
			if (jobId != null) {
				SELECTED_BY_JOB.put(jobId, selected);
			}
			// Cells that are not editable keep their value, so the column can end up mixed even
			// while the box is ticked.
			for (int row = 0; row < table.getRowCount(); row++) {
				if (table.isCellEditable(row, column)) {
					table.setValueAt(Boolean.valueOf(selected), row, column);
				}
			}
			// Repainting makes the renderer read the new state back through isBoxSelected.
			header.repaint();
		}
	}
}

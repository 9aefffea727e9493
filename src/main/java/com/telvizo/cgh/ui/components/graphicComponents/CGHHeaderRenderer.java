/*
 * Extends HeaderRenderer to draw header cells in bold. It chooses per table where the tooltip
 * comes from: on the summary (AIO) landing page the renderer sets none, leaving the header's own
 * tooltip. Elsewhere the renderer's tooltip is the column name.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

import com.telvizo.cgh.util.HeaderRenderer;

/**
 * Header renderer of the triage tables: bold, centred column names. On the summary (AIO) landing
 * page the header's own tooltip (the column description set by ColumnHeaderToolTips) is shown;
 * elsewhere the renderer shows the column name as its tooltip, so a name cut short by a narrow
 * column can still be read.
 */
public class CGHHeaderRenderer extends HeaderRenderer {

	private static final long serialVersionUID = -6250236958081004457L;

	/** True on the summary (AIO) landing page. */
	private final boolean isAIOSummaryTriageLandingPageEnabled;

	/**
	 * @param isAIOSummaryTriageLandingPageEnabled
	 *            true for the tables of the summary (AIO) landing page
	 */
	public CGHHeaderRenderer(boolean isAIOSummaryTriageLandingPageEnabled) {
		super();
		this.isAIOSummaryTriageLandingPageEnabled = isAIOSummaryTriageLandingPageEnabled;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The parent sets the header's font on every call, so bolding it here never piles up
		// across calls.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setFont(getFont().deriveFont(Font.BOLD));
		if (isAIOSummaryTriageLandingPageEnabled) {
			// Clearing the renderer's tooltip leaves the header component's own tooltip to be
			// shown.
			setToolTipText(null);
		} else {
			setToolTipText(value == null ? null : value.toString());
		}
		return this;
	}
}

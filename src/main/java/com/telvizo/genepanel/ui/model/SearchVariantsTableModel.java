/*
 * Wraps a SampleSearchTableModel in a JIDE SortableTableModel so the search results can be sorted.
 * No cell styling is applied.
 */
package com.telvizo.genepanel.ui.model;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.StyleModel;

import java.util.Map;

public class SearchVariantsTableModel extends SortableTableModel implements StyleModel
{

	private static final long serialVersionUID = -8080617190717176307L;

	public SearchVariantsTableModel(String sampleId, Map<Object, Object> searchParams) throws Exception
    {
	    // Building the inner model runs the whole database search before this constructor returns.
	    super(new SampleSearchTableModel(sampleId, searchParams));
    }

	@Override
	public CellStyle getCellStyleAt(int rowIndex, int columnIndex) {
		// No per-cell style is given, and isCellStyleOn reports styling as off.
		return null;
	}

	@Override
	public boolean isCellStyleOn() {
		return false;
	}

}

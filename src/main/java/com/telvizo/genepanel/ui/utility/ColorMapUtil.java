/*
 * Returns the cell colour map of a named triage column from a table model, or null when the column
 * is absent or has no map, so callers must handle null.
 */
package com.telvizo.genepanel.ui.utility;

import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.tables.TriageCellColorMap;
import com.telvizo.genepanel.ui.tables.TriageColumn;

import java.util.Map;

public class ColorMapUtil {

    public static Map<String, TriageCellColorMap<String, String>> getColorMapForColumn(SureCallTableModel tableModel, String columnNameConstant) {
        TriageColumn triageColumn = tableModel.getTriageColumn(columnNameConstant);
        if (triageColumn != null && triageColumn.getCellColorMap() != null) {
            return triageColumn.getCellColorMap();
        } else {
            return null;
        }
    }
}

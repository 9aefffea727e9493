/*
 * A scroll pane that wraps a TriageTable and acts as a triage component by handing load and clean
 * to the table's underlying SureCallTableModel. The constructor unwraps that model once. setTable
 * and setModel each change only their own field, so the two can fall out of step unless both are
 * called. load works in a fixed order: it loads the model, then places the sorter's checkbox on
 * the suppress column, then resizes the invisible columns. init does nothing, and getMainPanel
 * returns null.
 */
package com.telvizo.genepanel.ui.viewer;

import com.telvizo.cgh.ui.components.graphicComponents.GPRScrollPane;
import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.genepanel.action.factory.ActionFactory;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.chain.Context;

public class SCTriageTabbedPane extends GPRScrollPane implements ISCTriageComponent
{
	private static final long serialVersionUID = 8712004102702730582L;
	
	private TriageTable table;
	private SureCallTableModel model;
	private HashMap<String, Object> map = new HashMap<String, Object>();
	private ActionFactory actionFactory;
	
	public SCTriageTabbedPane(TriageTable table)
	{
		super(table);
		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		this.table = table;
		// Unwraps any sorter or filter wrappers to reach the SureCallTableModel that load and
		// clean work on.
		model = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(
			table.getModel(), SureCallTableModel.class);
	}
	
	public TriageTable getTable()
	{
		return table;
	}
	
	/**
	 * The model field is not derived again here.
	 */
	public void setTable(TriageTable table)
	{
		this.table = table;
	}
	
	public SureCallTableModel getModel()
	{
		return model;
	}
	
	public void setModel(SureCallTableModel model)
	{
		this.model = model;
	}
	
	@Override
	public void load()
	{
		// The model is loaded first because the suppress-column lookup and the invisible-column
		// list depend on its columns.
		model.load();
        // If the table has no sorter model, the checkbox location is left unset and only the
        // column resize runs.
        if(getTable().getTableModelWithSorter() != null){
        	int suppressColumnIndex = SureCallViewUtils.getColumnIndexForModel(table.getModel(), TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());
        	getTable().getTableModelWithSorter().setCheckBoxLoc(suppressColumnIndex);

        }
		SureCallViewUtils.resizeColumn(table, model.getTriageColumns().getInvisibleColumns() );
	}
	
	@Override
	public void init(Context context)
	{
		
	}
	
	@Override
	public void clean()
	{
		model.clean();
	}
	
	@Override
	public JComponent getMainPanel()
	{
		// Returns null; the scroll pane itself is the component to add.
		return null;
	}
	
	public HashMap<String, Object> getMap()
	{
		return map;
	}
	
	public void setMap(HashMap<String, Object> map)
	{
		this.map = map;
	}
	
	@Override
	public void setActionFactory(ActionFactory actionFactory)
	{
		this.actionFactory = actionFactory;
	}
	
	@Override
	public ActionFactory getActionFactory()
	{
		return actionFactory;
	}
}

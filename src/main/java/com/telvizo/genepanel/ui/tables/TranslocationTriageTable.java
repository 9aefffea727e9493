/*
 * Greys out suppressed rows in a translocation triage table and holds the job arguments set on it.
 * The table keeps the unwrapped model, so each rendered cell's view row is mapped to a model row
 * and the Suppress column is read there. The setter stores the job arguments and the getter
 * returns them.
 */
package com.telvizo.genepanel.ui.tables;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TableModelWithSorter;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.ISureCallJobArgumentsSetter;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.table.TableCellRenderer;

public class TranslocationTriageTable extends TriageTable implements ISureCallJobArgumentsSetter{
	private SureCallTableModel vcfModel;
	private SureCallJobArguements sureCallJobArguments;

	public TranslocationTriageTable(SureCallTableModel tableModel) {
		super(new TableModelWithSorter(tableModel));			
		this.vcfModel=tableModel;
		
		
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component component = super.prepareRenderer(renderer, row, column);
		int actualRow=TableModelWrapperUtils.getActualRowAt(getModel(), row);
		int suppressColumn=SureCallViewUtils.getColumnIndexForModel(vcfModel, TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());
		
		Boolean suppressValue = false;
		
		if (suppressColumn !=-1) {
			// A row counts as suppressed only when the cell's text parses as true. A missing
			// column or any other value leaves the superclass rendering unchanged.
			suppressValue=Boolean.valueOf(String.valueOf(vcfModel.getValueAt(actualRow, suppressColumn)));
		}
		
		if(suppressValue)	{
			component.setBackground(Color.white);
			component.setForeground(lightGray);
			return component;
		}
		
		return component;
	}

	@Override
	public void setSureCallJobArguments(SureCallJobArguements jobArguments) {
		this.sureCallJobArguments=jobArguments;
		
	}

	public SureCallJobArguements getSureCallJobArguments() {
		return this.sureCallJobArguments;
	}
	
	public SureCallTableModel getSureCallTableModel() {
		return vcfModel;
	}
	
}

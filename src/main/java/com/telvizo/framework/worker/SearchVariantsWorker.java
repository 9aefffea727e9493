/*
 * Runs a variant search from a chain context and shows the hits in a dedicated search tab of the
 * triage panel. doJob builds that tab the first time, and finds it again by its title after that.
 * It then copies the search criteria from the context into an argument map for
 * searchVariantsAndLoadInTriage. That method builds a result table and replaces any earlier result
 * scroll pane and Open Triage button in the search panel with new ones. It records them in the
 * tabbed pane's map so the next search can remove them. The fields carry the job arguments, tab
 * panel, pane and action map from doJob into that method, so doJob must run first.
 */
package com.telvizo.framework.worker;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRScrollPane;
import com.telvizo.framework.command.Work;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.factory.ActionFactory;
import com.telvizo.genepanel.ui.model.SearchVariantsTableModel;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TriageTabData;
import com.telvizo.genepanel.ui.panel.SearchVariantPanel;
import com.telvizo.genepanel.ui.tables.SearchVariantTable;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.viewer.SCTriageTabbedPane;
import com.telvizo.genepanel.ui.viewer.SCTriageTablePanel;
import com.telvizo.genepanel.utility.GPRException;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.SortableTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import org.apache.commons.chain.Context;

public class SearchVariantsWorker extends Work{
	
	/**
	 * Set in doJob and read in searchVariantsAndLoadInTriage; they hold whatever the last doJob
	 * call stored.
	 */
	SureCallJobArguements sureCallJobArgs;
	SCTriageTablePanel tabPanel;
	SCTriageTabbedPane newPane = null;
	Map<Object,Object> actionMap;
	
	public boolean doJob(Context ctx){
		sureCallJobArgs = (SureCallJobArguements) ctx.get("sureCallJobArgs");
		tabPanel = (SCTriageTablePanel)ctx.get("tabPanel");
		// The tab title comes from the message bundle and doubles as the lookup key: indexOfTab
		// gives -1 when no search tab exists yet, which selects the create branch.
		String nameTab = Messages.getMessage(151369);
		if(tabPanel.getAllTabbedPane().indexOfTab(nameTab) == -1) {
			// The model is taken from the Spring application context by a fixed bean name and
			// tagged with the tab data before the table is built on it.
			SureCallTableModel model = (SureCallTableModel)MainApp.getSpringAppContext().getBean("SCTABLE_MODEL_SEARCH");
			TriageTabData tabData = new TriageTabData();
			tabData.setTabDisplayName(nameTab);
			tabData.setTabKey("Search");
			model.setTriageTabData(tabData);
			newPane = new SCTriageTabbedPane(new TriageTable(model));
			
			// The search panel is built from these context entries, copied under the same keys; a
			// key missing from the context becomes a null value here.
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("chr", ctx.get("chr"));
			map.put("start", ctx.get("start"));
			map.put("stop", ctx.get("stop"));
			map.put("isSignedOff", ctx.get("isSignedOff"));
			map.put("isSimpleSearch", ctx.get("isSimpleSearch"));
			map.put("sureCallJobArgs", ctx.get("sureCallJobArgs"));
			map.put("tabPanel", ctx.get("tabPanel"));
			map.put("helper", ctx.get("helper"));
			map.put("splitPane", ctx.get("splitPane"));
			map.put("actionFactory", ctx.get("actionFactory"));
			ActionFactory actionFactory = (ActionFactory)ctx.get("actionFactory");
			actionMap = actionFactory.getActionMap();
			SearchVariantPanel searchPanel = new SearchVariantPanel(map,false);
			// A null "resultPanel" tells searchVariantsAndLoadInTriage that there are no earlier
			// results to remove.
			newPane.getMap().put("searchVariantPanel", searchPanel);
			newPane.getMap().put("resultPanel",null);
			// The tabs, tables and models lists grow together as the tab is added to the tabbed
			// pane. Later lookups read the tabs list at the tabbed pane's index, so the list
			// positions must stay aligned with the tab indexes.
			tabPanel.getTabData().getTabs().add(newPane);
			tabPanel.getTabData().getTables().add(newPane.getTable());
			tabPanel.getTabData().getTableModels().add(newPane.getModel());
			tabPanel.getTabChangeObserver().add(searchPanel);
			tabPanel.getAllTabbedPane().add(nameTab, searchPanel);
			// Brings the new search tab to the front.
			tabPanel.getAllTabbedPane().setSelectedIndex(tabPanel.getAllTabbedPane().indexOfComponent(searchPanel));
			JSplitPane splitPane = (JSplitPane)ctx.get("splitPane");
	}
		else {
			// Reuse branch: the existing pane is found by taking the tab's tabbed-pane index as a
			// position in the tabs list.
			newPane = (SCTriageTabbedPane)tabPanel.getTabData().getTabs().get(tabPanel.getAllTabbedPane().indexOfTab(nameTab));
		}
		
		// Search criteria are copied from the context under the same keys, so a key the context
		// lacks is passed on as null.
		Map<Object, Object> args = new HashMap<Object, Object>();
		args.put(new String("IntervalStart"), ctx.get("IntervalStart"));
		args.put(new String("IntervalEnd"), ctx.get("IntervalEnd"));
		args.put("SEARCH_VARIANT_ONLY_IN_SIGNOFF_RECORD", ctx.get("SEARCH_VARIANT_ONLY_IN_SIGNOFF_RECORD"));
		args.put("CHROM", ctx.get("CHROM"));
		args.put("suppressed", ctx.get("suppressed"));
		
		args.put(new String("noCategory"), ctx.get("noCategory"));
		args.put(new String("snp"), ctx.get("snp"));
		args.put(new String("indel"), ctx.get("indel"));
		args.put(new String("cnv"), ctx.get("cnv"));
		args.put(new String("loh"), ctx.get("loh"));
		args.put(new String("allCategory"), ctx.get("allCategory"));
		
		args.put("indelOverlap", ctx.get("indelOverlap"));
		args.put("cnvOverlap", ctx.get("cnvOverlap"));
		args.put("lohOverlap", ctx.get("lohOverlap"));
		
		args.put("selectedCategorization", ctx.get("selectedCategorization"));
		args.put("excludeCategoryCriteria", ctx.get("excludeCategoryCriteria"));
		
		args.put("isSimpleSearch", ctx.get("isSimpleSearch"));
		args.put("actionFactory", ctx.get("actionFactory"));
		ActionFactory actionFactory = (ActionFactory)ctx.get("actionFactory");
		// Read again on every call because the reuse branch never sets actionMap; the search
		// method takes the OpenTriage action from it.
		actionMap = actionFactory.getActionMap();
		args.put("SCTriageTabbedPane", newPane);
		args.put("splitPane", ctx.get("splitPane"));

		args.put("sureCallJobArgs", ctx.get("sureCallJobArgs"));
		// On failure, the search method leaves its message in this same map under ERROR_MSG, which
		// becomes the worker's error message.
		boolean result = searchVariantsAndLoadInTriage(args);
		if(!result){
			setErrorMsg((String) args.get("ERROR_MSG"));
		}
		return result;
	}
	
	/**
	 * Returns true once the result table is shown. Any exception, including an empty result,
	 * selects the search tab, puts a generic message under ERROR_MSG in tableData and returns
	 * false.
	 */
	public boolean searchVariantsAndLoadInTriage(final Map<Object, Object> tableData) {
		// The sample id comes from the second registered table model when ANALYSIS_TYPE is "CNV",
		// and from the first model otherwise, including when the property is absent.
		Object currentAnalysisVal = sureCallJobArgs.getJobArguements().getJobProperties().get("ANALYSIS_TYPE");
		String currentAnalysisType = currentAnalysisVal ==null? null : currentAnalysisVal.toString();
  		String sampleId = currentAnalysisType!=null && currentAnalysisType.equals("CNV")?
  				((SureCallTableModel)tabPanel.getTabData().getTableModels().get(1)).getTriageTabData().getSampleId() : 
  					((SureCallTableModel)tabPanel.getTabData().getTableModels().get(0)).getTriageTabData().getSampleId();
		
  		JideTable resultTable;
  		
  		try{
  		
  			// The model is built from the sample id and the criteria map; its row count decides
  			// below whether anything is shown.
  			final SearchVariantsTableModel searchVariantsTableModel = new SearchVariantsTableModel(sampleId, tableData);
  			resultTable = new SearchVariantTable(searchVariantsTableModel);
  			((SortableTable)resultTable).setOptimized(true);
  			((SortableTable)resultTable).setToolTipText(null);
  			final GPRButton btnOpenTriage = new GPRButton("Open_Triage");
  			btnOpenTriage.setAction((Action)actionMap.get("OpenTriage"));
  			resultTable.setName("Search_Results");
		    resultTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		    // A double click fires the Open Triage button, so it runs the same OpenTriage action;
		    // other clicks go to the default handling.
		    resultTable.addMouseListener(new MouseAdapter() {
		      @Override
		      public void mouseClicked(MouseEvent e) {
		        if (e.getClickCount() == 2) {
		        	btnOpenTriage.doClick();
		          } else {
		            super.mouseClicked(e);
		          }
		        }
		      });
		    newPane.getMap().put("searchModel", searchVariantsTableModel);
			newPane.getMap().put("searchResultTable", resultTable);
			// i is the search tab's index in the tabbed pane and is used as a position in the tabs
			// list, relying on the two staying aligned.
			int i = tabPanel.getAllTabbedPane().indexOfTab(Messages.getMessage(151369));
			SearchVariantPanel currPanel = ((SearchVariantPanel)((SCTriageTabbedPane)tabPanel.getTabData().getTabs().get(i)).getMap().get("searchVariantPanel"));
			// The scroll pane and button from the previous search, or null when no results have
			// been shown yet.
			GPRScrollPane scrollPane = (((SCTriageTabbedPane)tabPanel.getTabData().getTabs().get(i)).getMap().get("resultPanel") == null)? 
					null :((GPRScrollPane)((SCTriageTabbedPane)tabPanel.getTabData().getTabs().get(i)).getMap().get("resultPanel"));
			GPRButton btTriage = (((SCTriageTabbedPane)tabPanel.getTabData().getTabs().get(i)).getMap().get("btnOpenTriage") == null)? 
					null :((GPRButton)((SCTriageTabbedPane)tabPanel.getTabData().getTabs().get(i)).getMap().get("btnOpenTriage"));
			// With no rows, any earlier results are removed and their map entries cleared, so old
			// hits don't stay on screen. The exception then sends control to the catch, which
			// reports the failure.
			if (resultTable.getRowCount() == 0) {
				if(currPanel != null && scrollPane != null) {
					currPanel.getSearchResultsTableCollapsiblePane().remove(scrollPane);
					currPanel.getSearchResultsTableCollapsiblePane().remove(btTriage);
				((SCTriageTabbedPane)tabPanel.getTabData().getTabs().get(i)).getMap().put("resultPanel", null);
				((SCTriageTabbedPane)tabPanel.getTabData().getTabs().get(i)).getMap().put("btnOpenTriage", null);
				}
				 throw new GPRException(new Exception("No entries"));
			    }
			// The check after the selection succeeds only when the search tab exists.
			tabPanel.getAllTabbedPane().setSelectedIndex(tabPanel.getAllTabbedPane().indexOfTab(Messages.getMessage(151369)));
			if(tabPanel.getAllTabbedPane().getSelectedIndex() == tabPanel.getAllTabbedPane().indexOfTab(Messages.getMessage(151369))) {
				// The previous table and button come out before the new ones go in, so the
				// collapsible pane never holds two result sets.
				if(currPanel != null && scrollPane != null) {
					currPanel.getSearchResultsTableCollapsiblePane().remove(scrollPane);
					currPanel.getSearchResultsTableCollapsiblePane().remove(btTriage);
					}
			    GPRScrollPane tablePanel = new GPRScrollPane(resultTable);
			    ((SCTriageTabbedPane)tabPanel.getTabData().getTabs().get(i)).getMap().put("resultPanel", tablePanel);
			    ((SCTriageTabbedPane)tabPanel.getTabData().getTabs().get(i)).getMap().put("btnOpenTriage", btnOpenTriage);
			    // The table fills row 0 in both directions with weight 1.0 by 3.0. The button sits
			    // in row 1 with zero weights, so it keeps its preferred height, anchored east.
			    currPanel.getSearchResultsTableCollapsiblePane().setLayout(new GridBagLayout());
			    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 3.0,
			    		GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0);
			    currPanel.getSearchResultsTableCollapsiblePane().add(tablePanel, gbc);
			    GridBagConstraints gb = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			    		GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(5, 0, 5, 5), 0, 0);
			    currPanel.getSearchResultsTableCollapsiblePane().add(btnOpenTriage, gb);
			}
			// Revalidate and repaint so that the swapped components show at once.
			if(tabPanel.getAllTabbedPane().indexOfTab(Messages.getMessage(151369)) != -1){
				currPanel.getSearchResultsTableCollapsiblePane().revalidate();
				currPanel.getSearchResultsTableCollapsiblePane().repaint();
			}
			return true;
	    }
  		catch (Exception e) {
  			// Shows the search tab even on failure, so the empty or failed result is seen where it
  			// was requested.
  			tabPanel.getAllTabbedPane().setSelectedIndex(tabPanel.getAllTabbedPane().indexOfTab(Messages.getMessage(151369)));
	  		tableData.put("ERROR_MSG", Messages.getMessage(151371));
	  		return false;
  		}
	}
}

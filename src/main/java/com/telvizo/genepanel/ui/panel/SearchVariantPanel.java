/*
 * Builds a vertical panel with two collapsible panes styled the same way: the top one holds the
 * search criteria panel and the lower one is for the results table. The constructor reads the
 * simple-search flag from the shared map and hands the same map to the criteria panel. tabChanged
 * later reads the split pane from that map. On each tab change it either restores or shrinks both
 * panes' minimum heights and moves the split divider, depending on whether the tab's model has any
 * triage columns.
 */
package com.telvizo.genepanel.ui.panel;

import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.messages.Messages;
import com.telvizo.genepanel.ui.viewer.ISCTriageTabChangeObserver;
import com.telvizo.genepanel.ui.viewer.TabDataHolder;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyVetoException;
import java.util.HashMap;

import javax.swing.JSplitPane;

/**
 * 
 * This class provides the panel that holds the search criteria panel and the results table.
 * 
 * 
 */
public class SearchVariantPanel extends GPRPanel implements ISCTriageTabChangeObserver {

    private CollapsiblePane searchCirteriaCollapsiblePane;
    private CollapsiblePane searchResultsTableCollapsiblePane;
    private boolean isSimpleSearch;
    
    private SearchCriteriaPanel criteriaPanel;
    private HashMap<String, Object>  map;

    /**
     * @return the searchResultsTableCollapsiblePane
     */
    public CollapsiblePane getSearchResultsTableCollapsiblePane() {
        return searchResultsTableCollapsiblePane;
    }

    /**
     * @param searchResultsTableCollapsiblePane
     *            the searchResultsTableCollapsiblePane to set
     */
    public void setSearchResultsTableCollapsiblePane(CollapsiblePane searchResultsTableCollapsiblePane) {
        this.searchResultsTableCollapsiblePane = searchResultsTableCollapsiblePane;
    }

    private static final long serialVersionUID = 1L;
    
    private static final int MINIMUM_WIDTH = 100;
    private static final int MINIMUM_HEIGHT_SRCP = 100;

    

    public SearchCriteriaPanel getCriteriaPanel() {
		return criteriaPanel;
	}

	public void setCriteriaPanel(SearchCriteriaPanel criteriaPanel) {
		this.criteriaPanel = criteriaPanel;
	}

	/**
	 * Replaces the results pane with a new one; within this class only init adds it to the panel,
	 * so a later call leaves the old pane on screen unless the caller swaps it.
	 */
	public void createNewSearchResultsTableCollapsiblePane() {
		this.searchResultsTableCollapsiblePane = new CollapsiblePane(
				Messages.getMessage(151996));
		this.searchResultsTableCollapsiblePane.setMinimumSize(new Dimension(MINIMUM_WIDTH, MINIMUM_HEIGHT_SRCP));
		AgilentLafControl.get().setStyle(this.searchResultsTableCollapsiblePane, ":agilentlaf:Primary");
        this.searchResultsTableCollapsiblePane.setStyle(0);
        this.searchResultsTableCollapsiblePane.setContentAreaFilled(false);
		this.searchResultsTableCollapsiblePane.addCollapsiblePaneListener(new CollapsiblePaneListener() {

			@Override
			public void paneExpanded(CollapsiblePaneEvent event) {
			}

			@Override
			public void paneExpanding(CollapsiblePaneEvent event) {
				// Hiding the first child while collapsing and showing it while expanding toggles
				// the content; getComponents()[0] needs the pane to have at least one child, else
				// it throws.
				searchResultsTableCollapsiblePane.getComponents()[0].setVisible(true);
			}

			@Override
			public void paneCollapsed(CollapsiblePaneEvent event) {

			}

			@Override
			public void paneCollapsing(CollapsiblePaneEvent event) {
				searchResultsTableCollapsiblePane.getComponents()[0].setVisible(false);
			}
		});
	}

    public SearchVariantPanel(HashMap<String, Object> map, boolean isSimpleSearch) {
        super(true, new GridBagLayout());
        this.map = map;
        // The flag comes from the map's isSimpleSearch entry, which must be a Boolean; a missing
        // entry throws on unboxing.
        this.isSimpleSearch = (Boolean) map.get("isSimpleSearch");
        init();
    }

    private void init() {

        this.searchCirteriaCollapsiblePane = new CollapsiblePane(
                Messages.getMessage(151997));
        AgilentLafControl.get().setStyle(searchCirteriaCollapsiblePane, ":agilentlaf:Primary");
        this.searchCirteriaCollapsiblePane.setStyle(0);
        this.searchCirteriaCollapsiblePane.setContentAreaFilled(false);
        this.searchCirteriaCollapsiblePane.setCollapsible(true);
        try {
            this.searchCirteriaCollapsiblePane.setCollapsed(false);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
        
        // The criteria panel receives the same map instance, so both share its entries.
        this.criteriaPanel = new SearchCriteriaPanel( map);
        // The criteria pane starts with the 320-pixel minimum from getMinimumHeightForSCCP.
        searchCirteriaCollapsiblePane.setMinimumSize(new Dimension(MINIMUM_WIDTH, getMinimumHeightForSCCP()));
        searchCirteriaCollapsiblePane.setLayout(new GridBagLayout());
        searchCirteriaCollapsiblePane.add(criteriaPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // One constraints object is reused: the criteria pane takes row 1 with weighty 1.0 and
        // horizontal fill. The results pane then takes row 2 with weighty 51.0 and fill on both
        // axes, so about 51 of every 52 spare pixels go to the results.
        GridBagConstraints c = new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0);
       
			add(this.searchCirteriaCollapsiblePane, c);

      
        createNewSearchResultsTableCollapsiblePane(); 
        	    c.gridy = c.gridy + 1;
            c.weighty = (c.weighty + 50.0);
            c.fill = GridBagConstraints.BOTH;
        	add(this.searchResultsTableCollapsiblePane, c);

    }



	@Override
	public void tabChanged(TabDataHolder holder) {
		// With no triage columns, both panes get their full minimum heights (320 and 100) and the
		// divider goes to proportional location 1.0. Otherwise both may shrink to 1 pixel and the
		// divider goes to 0.25. The map's splitPane entry must be a JSplitPane.
		if (holder.getModel().getTriageColumns().getTriageAllColumns().size() == 0) {
			this.searchCirteriaCollapsiblePane.setMinimumSize(new Dimension(MINIMUM_WIDTH, getMinimumHeightForSCCP()));
			this.searchResultsTableCollapsiblePane.setMinimumSize(new Dimension(MINIMUM_WIDTH, MINIMUM_HEIGHT_SRCP));
			((JSplitPane)map.get("splitPane")).setDividerLocation(1.0);
		} else {
			this.searchCirteriaCollapsiblePane
					.setMinimumSize(new Dimension(MINIMUM_WIDTH,1));
			this.searchResultsTableCollapsiblePane.setMinimumSize(new Dimension(MINIMUM_WIDTH, 1));
			((JSplitPane)map.get("splitPane")).setDividerLocation(0.25);
		}

	}

    /**
     * Fixed at 320 pixels; init and tabChanged both call it, so they use the same height.
     */
    private int getMinimumHeightForSCCP() {
        return 320;
    }

    

}

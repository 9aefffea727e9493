package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.ui.menu.SubMenuPane;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.viewer.SCTriageTablePanel;
import com.telvizo.genepanel.utility.Messages;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JSplitPane;

import org.apache.commons.chain.Context;

/**
 * Responsible for performing changes in GUI to hide MutationTable.
 * 
 */
public class HideMutationTableWorker extends Work {

	/**
	 * Divider position as a fraction of the pane height, kept while the table is hidden; 0 or less
	 * means the table is shown.
	 */
	volatile double previousDividerLocation;
	private SubMenuPane minMaxViewer = null;
	private JSplitPane splitPane = null;
	private List<SubMenuPane> showHideMenu = null;

	private ImageIcon minimizeViewerIcon = null;
	private ImageIcon maximizeViewerIcon = null;
	private String minimizeViewer = null;
	private String maximizeViewer = null;
	private SCTriageTablePanel panel = null;
/**
 * Hides the mutation table, or shows it again if it was hidden.
 *
 * @param context
 * @return
 * @see com.telvizo.framework.command.Work#doJob(org.apache.commons.chain.Context)
 */
	public boolean doJob(Context context) {
		
		setMinimizeViewerIcon(new ImageIcon(
				com.telvizo.cgh.ui.components.GPRIcon.class
						.getResource(getMinimizeViewer())));
		setMaximizeViewerIcon(new ImageIcon(
				com.telvizo.cgh.ui.components.GPRIcon.class
						.getResource(getMaximizeViewer())));
		// The context must hold a Double here; a missing value fails when unboxed.
		previousDividerLocation = (Double) context
				.get("previousDividerLocation");
		setMinMaxViewer((SubMenuPane)context.get("minMaxViewer"));
		setSplitPane((JSplitPane) context.get("splitPane"));
		setPanel((SCTriageTablePanel) context.get("panel"));
		setShowHideMenu( (List<SubMenuPane>)context.get("showHideMenu"));

		// Not hidden yet, so hide it
		if (0 >= previousDividerLocation) {
			getMinMaxViewer().setIcon(getMaximizeViewerIcon());
			getMinMaxViewer().setText(
					Messages
							.getMessage(151742));
			
			// Pixel position turned into a fraction, e.g. a divider at 90 in a pane 600 high gives
			// 0.15.
			previousDividerLocation = getSplitPane().getDividerLocation() / (double) getSplitPane().getHeight();

			// A divider near the bottom would restore with the top area almost gone, so 0.15 is
			// remembered instead.
			if (previousDividerLocation > .85) {
				previousDividerLocation = .15;
			}
			// 0.05 leaves a thin strip at the top; the divider is then disabled so it cannot be
			// dragged while the table is hidden.
			getSplitPane().setDividerLocation(0.05);
			getSplitPane().revalidate();
			// Element 0 of showHideMenu belongs to this table; the menu item and every tab's table
			// are changed only when a panel is present.
			if (null != getPanel()) {
				getPanel().setVisible(false);
				( getShowHideMenu().get(0)).setEnabled(false);
				
				for (TriageTable table : getPanel().getTabData().getTables()) {
					table.setVisible(false);
				}
			}
			getSplitPane().setEnabled(false);
		} else {
			// The split pane is enabled again only when a panel is present.
			if (null != getPanel()) {
				getSplitPane().setEnabled(true);
				( getShowHideMenu().get(0)).setEnabled(true);
				getPanel().setVisible(true);
				for (TriageTable table : getPanel().getTabData().getTables()) {
					table.setVisible(true);
				}
				( getShowHideMenu().get(0)).setEnabled(true);

			
				
			}
			getMinMaxViewer().setIcon(getMinimizeViewerIcon());
			getMinMaxViewer().setText(
					Messages
							.getMessage(151741));

			
			// Restores the saved fraction, then -1 marks the table as shown for the next call.
			getSplitPane().setDividerLocation(previousDividerLocation);
			getSplitPane().revalidate();
			
			previousDividerLocation = -1;
		}

		// Written back so the next call sees the toggled state.
		context.put("previousDividerLocation", previousDividerLocation);

		return true;
	}

	/**
	 * Gets the splitPane.
	 * 
	 * @return the splitPane.
	 */
	public JSplitPane getSplitPane() {
		return splitPane;
	}

	/**
	 * Sets splitPane.
	 * 
	 * @param splitPane
	 *            The splitPane to set.
	 */
	public void setSplitPane(JSplitPane splitPane) {
		this.splitPane = splitPane;
	}

	/**
	 * Gets the minimizeViewerIcon.
	 * 
	 * @return the minimizeViewerIcon.
	 */
	public ImageIcon getMinimizeViewerIcon() {
		return minimizeViewerIcon;
	}

	/**
	 * Sets minimizeViewerIcon.
	 * 
	 * @param minimizeViewerIcon
	 *            The minimizeViewerIcon to set.
	 */
	public void setMinimizeViewerIcon(ImageIcon minimizeViewerIcon) {
		this.minimizeViewerIcon = minimizeViewerIcon;
	}

	/**
	 * Gets the maximizeViewerIcon.
	 * 
	 * @return the maximizeViewerIcon.
	 */
	public ImageIcon getMaximizeViewerIcon() {
		return maximizeViewerIcon;
	}

	/**
	 * Sets maximizeViewerIcon.
	 * 
	 * @param maximizeViewerIcon
	 *            The maximizeViewerIcon to set.
	 */
	public void setMaximizeViewerIcon(ImageIcon maximizeViewerIcon) {
		this.maximizeViewerIcon = maximizeViewerIcon;
	}

	/**
	 * Gets the minMaxViewer.
	 * 
	 * @return the minMaxViewer.
	 */
	public SubMenuPane getMinMaxViewer() {
		return minMaxViewer;
	}

	/**
	 * Sets minMaxViewer.
	 * 
	 * @param minMaxViewer
	 *            The minMaxViewer to set.
	 */
	public void setMinMaxViewer(SubMenuPane minMaxViewer) {
		this.minMaxViewer = minMaxViewer;
	}

	/**
	 * Gets the minimizeViewer.
	 * 
	 * @return the minimizeViewer.
	 */
	public String getMinimizeViewer() {
		return minimizeViewer;
	}

	/**
	 * Sets minimizeViewer.
	 * 
	 * @param minimizeViewer
	 *            The minimizeViewer to set.
	 */
	public void setMinimizeViewer(String minimizeViewer) {
		this.minimizeViewer = minimizeViewer;
	}

	/**
	 * Gets the maximizeViewer.
	 * 
	 * @return the maximizeViewer.
	 */
	public String getMaximizeViewer() {
		return maximizeViewer;
	}

	/**
	 * Sets maximizeViewer.
	 * 
	 * @param maximizeViewer
	 *            The maximizeViewer to set.
	 */
	public void setMaximizeViewer(String maximizeViewer) {
		this.maximizeViewer = maximizeViewer;
	}

	/**
	 * Gets the showHideMenu.
	 * @return  the showHideMenu.
	 */
	public List<SubMenuPane> getShowHideMenu() {
		return showHideMenu;
	}

	/**
	 * Sets showHideMenu.
	 * @param showHideMenu The showHideMenu to set.
	 */
	public void setShowHideMenu(List<SubMenuPane> showHideMenu) {
		this.showHideMenu = showHideMenu;
	}

	/**
	 * Gets the panel.
	 * @return  the panel.
	 */
	public SCTriageTablePanel getPanel() {
		return panel;
	}

	/**
	 * Sets panel.
	 * @param panel The panel to set.
	 */
	public void setPanel(SCTriageTablePanel panel) {
		this.panel = panel;
	}
}

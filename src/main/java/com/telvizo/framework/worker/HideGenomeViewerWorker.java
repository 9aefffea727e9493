package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.ui.menu.SubMenuPane;
import com.telvizo.genepanel.utility.Messages;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JSplitPane;

import org.apache.commons.chain.Context;

/**
 * Responsible for performing changes in GUI to hide GenomeViewer.
 * 
 */
public class HideGenomeViewerWorker extends Work {

	/**
	 * Divider position as a fraction of the pane height, kept while the viewer is hidden; 0 or
	 * less means the viewer is shown.
	 */
	volatile double previousDividerLocation;
	private SubMenuPane minMaxViewer = null;
	private JSplitPane splitPane = null;
	JMenu genomeViewerOriginalMenu = null;
	private ImageIcon minimizeViewerIcon = null;
	private ImageIcon maximizeViewerIcon = null;
	private String minimizeViewer = null;
	private String maximizeViewer = null;
	private List<SubMenuPane> showHideMenu = null;
	/**
	 * Hides the genome viewer, or shows it again if it was hidden.
	 * 
	 * @param context
	 * @return
	 * @see com.telvizo.framework.command.Work#doJob(org.apache.commons.chain.Context)
	 */
	public boolean doJob(final Context context) {

		// minimizeViewer and maximizeViewer must hold icon resource paths before doJob runs.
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
		genomeViewerOriginalMenu = (JMenu) context
				.get("genomeViewerOriginalMenu");
		setShowHideMenu(( List<SubMenuPane>)context.get("showHideMenu"));

		// Not hidden yet, so hide it
		if (0 >= previousDividerLocation) {
			getMinMaxViewer().setIcon(getMaximizeViewerIcon());
			getMinMaxViewer().setText(
					Messages
							.getMessage(150539));

			// Pixel position turned into a fraction, e.g. a divider at 450 in a pane 600 high
			// gives 0.75.
			previousDividerLocation = (getSplitPane().getDividerLocation() / (double) getSplitPane()
					.getHeight());

			// A divider already near the bottom would restore to almost nothing, so 0.5 is
			// remembered instead.
			if (previousDividerLocation > .95) {
				previousDividerLocation = .50;
			}
			// 1.0 puts the divider at the bottom edge, giving all the space to the top component.
			getSplitPane().setDividerLocation(1.0);
			getSplitPane().revalidate();
			// Element 1 of showHideMenu belongs to this viewer, so the list needs at least two
			// items whenever the original menu is present.
			if (null != genomeViewerOriginalMenu) {
				genomeViewerOriginalMenu.setEnabled(false);
				( getShowHideMenu().get(1)).setEnabled(false);
				
			}
			getSplitPane().getBottomComponent().setVisible(false);
		} else {
			if (null != genomeViewerOriginalMenu) {
				genomeViewerOriginalMenu.setEnabled(true);
				( getShowHideMenu().get(1)).setEnabled(true);
				
			}
			getMinMaxViewer().setIcon(getMinimizeViewerIcon());
			getMinMaxViewer().setText(
					Messages
							.getMessage(150538));
			
			// Restores the saved fraction, then -1 marks the viewer as shown for the next call.
			getSplitPane().setDividerLocation(previousDividerLocation);
			getSplitPane().revalidate();
			getSplitPane().getBottomComponent().setVisible(true);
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
}

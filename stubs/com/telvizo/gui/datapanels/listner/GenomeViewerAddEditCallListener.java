/*
 * Stand-in for the copy-number view's add/edit call listener
 * (com.telvizo.gui.datapanels.listner, part of a renderer that is not rebuilt): instead of a
 * region drawn with the mouse it takes the region the view shows (or the call to edit) and opens
 * the add/edit call dialog for it; "Back" in the dialog leaves the region selected with the
 * add/edit call popup on the view.
 */
package com.telvizo.gui.datapanels.listner;

import com.telvizo.app.CytoSeqMainPanel;
import com.telvizo.framework.command.CommandContext;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.viewer.IGenomeDisplay;
import com.telvizo.genepanel.ui.viewer.SureCallGenomeBrowser;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.gui.GenomicLocationController;
import com.telvizo.gui.datapanels.entity.Interval;
import com.telvizo.gui.util.CytoSeqUtil;

import java.util.HashMap;
import java.util.Map;

import org.jdesktop.application.Task;

/**
 * Opens the add/edit call dialog ("addCallDialog" command) from the copy-number view.
 */
public class GenomeViewerAddEditCallListener {

	private IGenomeDisplay genomeDisplay;
	private boolean aberrationAddCall = true;
	private Interval editCallInterval;

	/**
	 * @param genomeDisplay
	 *            the display of the current tab
	 */
	public void setIGenomeDisplay(IGenomeDisplay genomeDisplay) {
		this.genomeDisplay = genomeDisplay;
	}

	/**
	 * @param aberrationAddCall
	 *            true for an aberration (gain/loss) call, false for an LOH call
	 */
	public void setAberrationAddCall(boolean aberrationAddCall) {
		this.aberrationAddCall = aberrationAddCall;
	}

	/**
	 * @param editCallInterval
	 *            the call to edit
	 */
	public void setEditCallInterval(Interval editCallInterval) {
		this.editCallInterval = editCallInterval;
	}

	/**
	 * Opens the dialog adding a call over the region the view shows.
	 *
	 * @return the dialog's task, or null when the display is not a copy-number view
	 */
	public Task<?, ?> callAddCall() {
		SureCallGenomeBrowser browser = getBrowser();
		if (browser == null) {
			return null;
		}
		Object[] location = GenomicLocationController.getInstance().getCurrentLocation();
		return createAddCallTask(browser, (String) location[0], location[1], location[2]);
	}

	/**
	 * Opens the dialog editing the call set with {@link #setEditCallInterval(Interval)}.
	 *
	 * @return the dialog's task, or null when there is no call to edit
	 */
	public Task<?, ?> callEditCall() {
		if (editCallInterval == null) {
			return null;
		}
		SureCallGenomeBrowser browser = getBrowser();
		Map<String, Object> dataMap = createDataMap(browser);
		dataMap.put("type", "Edit");
		dataMap.put("EDIT_CALL_FROM", "GENOME_VIEWER");
		dataMap.put("chr", editCallInterval.getChr());
		dataMap.put("start", Double.valueOf(editCallInterval.getStart()));
		dataMap.put("stop", Double.valueOf(editCallInterval.getStop()));
		dataMap.put("ORIGINAL_CHR", editCallInterval.getChr());
		dataMap.put("ORIGINAL_START", Double.valueOf(editCallInterval.getStart()));
		dataMap.put("ORIGINAL_STOP", Double.valueOf(editCallInterval.getStop()));
		dataMap.put("copynumner", Double.valueOf(Double.isNaN(editCallInterval.getCopyNumber()) ? 2
				: editCallInterval.getCopyNumber()));
		if (aberrationAddCall) {
			String type = editCallInterval.getType();
			boolean gain = "AMP".equalsIgnoreCase(type) || Messages.getMessage(152073).equals(type);
			dataMap.put("INTERVAL_TYPE", gain ? "AMP" : "DEL");
		}
		if (browser != null) {
			browser.getCytoSeqMainPanel().setSelectedRegion(editCallInterval);
		}
		return getAndWatch(dataMap, browser == null ? null : browser.getCytoSeqMainPanel());
	}

	private Task<?, ?> createAddCallTask(SureCallGenomeBrowser browser, String chr, Object start, Object stop) {
		Map<String, Object> dataMap = createDataMap(browser);
		dataMap.put("chr", chr);
		dataMap.put("start", start);
		dataMap.put("stop", stop);
		if (chr != null && start != null && stop != null) {
			try {
				double from = Double.parseDouble(start.toString());
				double to = Double.parseDouble(stop.toString());
				browser.getCytoSeqMainPanel().setSelectedRegion(new Interval(chr, from, to));
			} catch (NumberFormatException e) {
				// the dialog reports the region
			}
		}
		return getAndWatch(dataMap, browser.getCytoSeqMainPanel());
	}

	/**
	 * The display handed in, or else the browser of the view the genomic location controller
	 * serves (an edit is started without handing in a display).
	 */
	private SureCallGenomeBrowser getBrowser() {
		if (genomeDisplay instanceof SureCallGenomeBrowser) {
			return (SureCallGenomeBrowser) genomeDisplay;
		}
		CytoSeqMainPanel panel = GenomicLocationController.getInstance().getCytoSeqMainPanel();
		if (panel != null && panel.getParent() instanceof SureCallGenomeBrowser) {
			return (SureCallGenomeBrowser) panel.getParent();
		}
		return null;
	}

	/**
	 * The values the dialog reads: job, table, model, view, the AIO flag and, for LOH, the call
	 * type.
	 */
	private Map<String, Object> createDataMap(SureCallGenomeBrowser browser) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("sureCallTriageFrame", MainApp.triageFrame);
		if (browser != null) {
			dataMap.put("jobArguements", browser.getJobArguments());
			dataMap.put("tableModel", browser.getCurrentTableModel());
			dataMap.put("table", browser.getCurrentTable());
			dataMap.put("cytoSeqMainPanel", browser.getCytoSeqMainPanel());
			if (browser.getCurrentTableModel() instanceof SureCallTableModel) {
				SureCallTableModel model = (SureCallTableModel) browser.getCurrentTableModel();
				if (model.getTriageTabData() != null
						&& AnalysisType.AIO.equals(model.getTriageTabData().getAnalysisType())) {
					dataMap.put("IS_AIO", Boolean.TRUE);
				}
			}
		}
		if (!aberrationAddCall) {
			dataMap.put("callType", "LOH");
		}
		return dataMap;
	}

	/**
	 * Gets the dialog's task. When the dialog closes with "Back", the region it held stays
	 * selected and the add/edit call popup offers to open the dialog again; otherwise the
	 * selection is dropped.
	 */
	private Task<?, ?> getAndWatch(final Map<String, Object> dataMap, final CytoSeqMainPanel panel) {
		final CommandTask task = MostUsedBeans.getCommandManager().getCommandTask("addCallDialog", dataMap);
		if (task == null || panel == null) {
			return task;
		}
		task.setPostCommandAction(new PostCommandAction() {
			@Override
			public boolean execute() {
				CommandContext context = task.getCommandContext();
				if (Boolean.TRUE.equals(context.get("isBackAddCall"))) {
					final String chr = (String) dataMap.get("chr");
					final Object start = context.get("start");
					final Object stop = context.get("stop");
					Interval region = null;
					try {
						region = new Interval(chr, Double.parseDouble(String.valueOf(start)),
								Double.parseDouble(String.valueOf(stop)));
					} catch (NumberFormatException e) {
						CytoSeqUtil.clearSelectedRegionIfAny(panel, true);
						return true;
					}
					final SureCallGenomeBrowser browser = getBrowser();
					CytoSeqUtil.showAddEditCallPopup(panel, region, new Runnable() {
						@Override
						public void run() {
							Task<?, ?> next = browser == null ? null : createAddCallTask(browser, chr, start, stop);
							if (next != null) {
								next.getContext().getTaskService().execute(next);
							}
						}
					});
				} else {
					CytoSeqUtil.clearSelectedRegionIfAny(panel, true);
				}
				return true;
			}
		});
		return task;
	}
}

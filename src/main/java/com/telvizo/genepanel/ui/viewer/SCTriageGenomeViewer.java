package com.telvizo.genepanel.ui.viewer;

import com.telvizo.app.CytoSeqMainPanel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.embedigv.MyIGV;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.factory.ActionFactory;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.genome.viewer.SCGenomeDisplay;
import com.telvizo.genepanel.ui.highlight.VcfRegionForHighlight;
import com.telvizo.genepanel.ui.model.SampleTriageTabData;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TriageTabData;
import com.telvizo.genepanel.ui.model.entry.AIOSummaryEntry;
import com.telvizo.genepanel.ui.model.loader.SummaryFileIterator;
import com.telvizo.genepanel.ui.tables.CytoSeqTableType;
import com.telvizo.genepanel.ui.tables.TranslocationTriageTable;
import com.telvizo.genepanel.ui.tables.VcfTriageTable;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.utility.FileAlreadyLoadedException;
import com.telvizo.genepanel.utility.GPRException;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.ISureCallJobArgumentsSetter;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.gui.datapanels.renderer.AberrationDataRenderer;
import com.telvizo.gui.datapanels.renderer.LOHRenderer;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;
import org.broad.igv.track.Track;
import org.broad.igv.ui.IGVContentPane;
import org.broad.igv.util.ResourceLocator;

/**
 * The Class SCTriageGenomeViewer contains various genomic component.
 */

public class SCTriageGenomeViewer extends GPRPanel implements ISCTriageComponent, ISCTriageRowChangeObserver,
		ISCTriageTabChangeObserver
{

	private static final long serialVersionUID = 1L;
	/**
	 * Object of the application logger
	 */
	private static final Logger objLogger = Logger.getLogger(SCTriageGenomeViewer.class.toString());

	/* Variables */
	/** The SureCall job arguments. */
	private SureCallJobArguements sureCallJobArguements;
	/** The genome view list. */
	private List<ISCGenomeView> genomeViewList;

	/** The old tab data holder. */
	private TabDataHolder oldTabDataHolder;

	private TabDataHolder oldCNVTabDataHolder;
	/** The sample design. */
	private List<String> sampleDesign = new ArrayList<String>();

	/** The summary file entries. */
	private ArrayList<AIOSummaryEntry> summaryFileEntries = null;

	/** The track design list consisting of all track names. */
	private List<String> sampleTrackList = new ArrayList<String>();

	/** The track designs recieved as search results. */
	private List<String> searchTrackList = new ArrayList<String>();

	/**
	 * Instance of actionFactory
	 */
	private ActionFactory actionFactory;

	/** Instance of viewer menu object */
	private Object showHideViewerMenu;

	/**
	 * @return the oldCNVTabDataHolder
	 */
	public TabDataHolder getOldCNVTabDataHolder()
	{
		return oldCNVTabDataHolder;
	}

	/**
	 * @param oldCNVTabDataHolder the oldCNVTabDataHolder to set
	 */
	public void setOldCNVTabDataHolder(final TabDataHolder oldCNVTabDataHolder)
	{
		this.oldCNVTabDataHolder = oldCNVTabDataHolder;
	}

	/**
	 * Gets the sample design.
	 *
	 * @return the sample design
	 */
	public List<String> getSampleDesign()
	{
		return sampleDesign;
	}

	/**
	 * Sets the sample design.
	 *
	 * @param sampleDesign the new sample design
	 */
	public void setSampleDesign(final List<String> sampleDesign)
	{
		this.sampleDesign = sampleDesign;
	}

	/**
	 * Gets the old tab data holder.
	 *
	 * @return the old tab data holder
	 */
	public TabDataHolder getOldTabDataHolder()
	{
		return oldTabDataHolder;
	}

	/**
	 * Sets the old tab data holder.
	 *
	 * @param oldTabDataHolder
	 *            the new old tab data holder
	 */
	public void setOldTabDataHolder(final TabDataHolder oldTabDataHolder)
	{
		this.oldTabDataHolder = oldTabDataHolder;
	}

	/**
	 * Gets the SureCall job arguments.
	 *
	 * @return the SureCall job arguments
	 */
	public SureCallJobArguements getSureCallJobArguements()
	{
		return sureCallJobArguements;
	}

	/**
	 * Sets the SureCall job arguments.
	 *
	 * @param sureCallJobArguements
	 *            the SureCall job arguments to set
	 */
	public void setSureCallJobArguements(final SureCallJobArguements sureCallJobArguements)
	{
		this.sureCallJobArguements = sureCallJobArguements;
	}

	/**
	 * Gets the genome view list.
	 *
	 * @return the genome view list
	 */
	public List<ISCGenomeView> getGenomeViewList()
	{
		return this.genomeViewList;
	}

	/**
	 * Sets the genome view list.
	 *
	 * @param genomeViewList
	 *            the new genome view list
	 */
	public void setGenomeViewList(final List<ISCGenomeView> genomeViewList)
	{
		this.genomeViewList = genomeViewList;
	}

	/*
	 * (non-Javadoc)
	 * @see com.telvizo.genepanel.ui.viewer.ISCTriageTabChangeObserver#tabChanged(com.telvizo
	 * .genepanel .ui.viewer.TabDataHolder)
	 */
	@Override
	public void tabChanged(final TabDataHolder holder)
	{

		final SureCallTableModel model = holder.getModel();
		final int index = holder.getIndex();
		ISCGenomeView view = null;

		final String jobFolder = TriageUtil.getJobFolder(this.sureCallJobArguements);

		// The Search tab shows no viewer. It empties the panel and returns before either
		// previous-tab holder is updated.
		if (model.getTriageTabData().getTabKey().equals("Search"))
		{
			this.removeAll();
			this.updateUI();
			return;
		}
		else if (model.getTriageTabData().getTabKey().equals("SearchSpawnedCNVTab"))
		{
			/** Object of the GenomicRegionsPanel **/
			view = getISCCytoSeqGenomeDisplay();
			// With no non-IGV view in the list, a display is fetched from the Spring context and
			// initialised before use.
			if(view == null)
			{
				view = (ISCGenomeView)MainApp.getSpringAppContext().getBean("SureCallGenomeDisplay");
				((SCGenomeDisplay)view).getGenomeView().executeCommand("CALL_INIT");
			}

			// This tab is drawn from its own job folder and arguments, not the viewer's
			// sureCallJobArguements.
			showCustomData(holder.getModel().getTriageTabData().getJobFolderPath(), ((SampleTriageTabData)holder.getModel().getTriageTabData()).getSureCallJobArguments().getJobArguements(), ((SCGenomeDisplay)view).getGenomeView());

			// Visible and Invisible the Call Menus
			visibleInvisibleCallMenus(view, false);

		}
		else if (model.getTriageTabData().getTabKey().equals("SearchSpawnedTab"))
		{
			view = getISCIGVGenomeDisplay();
		}
		else if (model.getTriageTabData().getAnalysisType().equals(AnalysisType.CYTOSEQ))
		{
			final IGenomeDisplay cytoSeqGenomeDisplay = getCytoSeqGenomeDisplay();
			cytoSeqGenomeDisplay.clearHighlights();

			// Highlights are cleared and the view re-initialised before the job's data files are
			// loaded again.
			cytoSeqGenomeDisplay.executeCommand("CALL_INIT");

			showCustomData(jobFolder, sureCallJobArguements.getJobArguements(), cytoSeqGenomeDisplay);
			// For CYTOSEQ the tab index is used directly as an index into genomeViewList.
			view = genomeViewList.get(holder.getIndex());

			// Visible and Invisible the Call Menus
			visibleInvisibleCallMenus(view, true);

		}
		else if (model.getTriageTabData().getAnalysisType().equals(AnalysisType.AIO))
		{
			final IGenomeDisplay cytoSeqGenomeDisplay = getCytoSeqGenomeDisplay();

			cytoSeqGenomeDisplay.clearHighlights();

			cytoSeqGenomeDisplay.executeCommand("CALL_INIT");

			showCustomData(jobFolder, sureCallJobArguements.getJobArguements(), cytoSeqGenomeDisplay);

			// AIO tab mapping: index 0 gets no view here, index 1 uses genomeViewList[0], and any
			// higher index uses genomeViewList[1].
			if(index != 0)
			{
				if (index > 1)
				{
					view = genomeViewList.get(1);
				}
				else
				{
					view = genomeViewList.get(0);
				}

				// Visible and Invisible the Call Menus
				visibleInvisibleCallMenus(view, false);
			}


			if (getShowHideViewerMenu() != null)
			{
				final AbstractButton showHideViewerMenu = (AbstractButton) getShowHideViewerMenu();
				// The menu is clicked only when its label is message 150538 on tab 0, or 150539 on
				// any other tab. A repeated tab change that finds the label already matching the
				// tab leaves it unclicked.
				if (index == 0 && showHideViewerMenu.getText().equals(Messages.getMessage(150538)))
				{
					showHideViewerMenu.doClick();
				}
				else if (index != 0 && showHideViewerMenu.getText().equals(Messages.getMessage(150539)))
				{
					showHideViewerMenu.doClick();
				}
			}
		}
		else
		{
			view = genomeViewList.get(0);
		}

		IGenomeDisplay display = null;
		if (view != null && view instanceof SCGenomeDisplay)
		{
			display = ((SCGenomeDisplay) view).getGenomeView();
		}

		// Each view loads only once. A failed load fires "Failed" on the holder, and the tab
		// switch still goes on.
		if (view != null && !view.isLoaded())
		{
			if(!view.load(holder))
			{
				holder.getChangeMap().firePropertyChange("Failed",true);
			}
		}

		if (display != null)
		{
			holder.setGenomeDisplay(display);
		}

		if (display != null)
		{
			display.setTabKey(holder.getModel().getTriageTabData().getTabKey());
			if (display instanceof MyIGV)
			{
				// Moves the new table's selection to the row nearest the locus the previous IGV
				// tab was showing, so the position carries across tabs.
				if ((null != oldTabDataHolder) && (null != oldTabDataHolder.getGenomeDisplay()))
				{
					final String locus = oldTabDataHolder.getGenomeDisplay().getCurrentLocation();
					TriageUtil.selectNearestRowForLocus(holder.getTable(), locus, false, true, false);
					model.populateDesignTracks((SCGenomeDisplay) view);
				}

			}

			if (display instanceof SureCallGenomeBrowser)
			{
				if ((null != oldCNVTabDataHolder) && (null != oldCNVTabDataHolder.getGenomeDisplay()))
				{
					final String locus = oldCNVTabDataHolder.getGenomeDisplay().getCurrentLocation();
					TriageUtil.selectNearestRowForLocus(holder.getTable(), locus, false, true, false);
				}
			}

			if (display instanceof MyIGV)
			{
				final String tabKey = holder.getModel().getTriageTabData().getTabKey();
				// Soft-clipped reads are shown, and previous/next navigation hidden, only on the
				// two translocation tabs.
				final boolean translocationTab = tabKey.equals("Translocation") || tabKey.equals("AIOTranslocation");
				final MyIGV igv = (MyIGV) display;
				igv.applyPreference("SAM.SHOW_SOFT_CLIPPED", String.valueOf(translocationTab));
				igv.isHidePrevNextOption(translocationTab);
			}
		}

		// Strips every earlier display from the panel, so only the current one occupies grid cell
		// (0,0).
		Arrays.asList(getComponents()).stream()
				.forEach(component -> {
					if (component instanceof IGVContentPane || component instanceof IGenomeDisplay)
					{
						this.remove(component);
					}
				});

		if (display != null)
		{
			// Relies on the GridBagLayout set in init(). Weights of 1.0 and BOTH make the display
			// fill the panel.
			this.add(display.getContentPane(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
					GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
		this.updateUI();
		if (null != display)
		{
			// reinitIGV must run before the clones below. It reads oldTabDataHolder as the
			// previous tab to decide which files to replace. It also sets that field to the live
			// holder, which the clone on the next lines then overwrites.
			this.reinitIGV(holder, display);
			if (display instanceof MyIGV)
			{
				this.setOldTabDataHolder((TabDataHolder) holder.clone());
			}

			if (display instanceof SureCallGenomeBrowser)
			{
				this.setOldCNVTabDataHolder((TabDataHolder) holder.clone());
			}

			// Set the current genome display footer label text in the action helper.
			getActionFactory().getHelper().setFooterLabel(display.getFooterLabel());

			TriageUtil.displayTypeCount(model);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.telvizo.genepanel.ui.viewer.ISCTriageRowChangeObserver#rowSelectionChanged
	 * (com.telvizo .genepanel.ui.viewer.TabDataHolder)
	 */
	@SuppressWarnings("boxing")
	@Override
	public void rowSelectionChanged(final TabDataHolder holder)
	{

		final SureCallTableModel model = holder.getModel();

		// The current tab's display is the default. The branches below replace it or, for the AIO
		// summary tab, set it to null so no location update happens.
		IGenomeDisplay genomeDisplay = this.actionFactory.getHelper().getCurrentTabHolder().getGenomeDisplay();
		if (model.getTriageTabData().getAnalysisType() != null)
		{
			if (model.getTriageTabData().getAnalysisType().equals(AnalysisType.CYTOSEQ))
			{

				if (model.getTriageTabData().getTabKey().equals("SearchSpawnedCNVTab"))
				{
					setSelectionActionForOneSeqGenomeBrowser(holder, genomeDisplay);
				}
				else if (!model.getTriageTabData().getTabKey().equals("SearchSpawnedTab")
						&& !model.getTriageTabData().getTabKey().equals("Summary"))
				{
					// CYTOSEQ picks the view by tab index, while AIO below always uses
					// genomeViewList[1].
					final ISCGenomeView view = genomeViewList.get(holder.getIndex());
					if (view instanceof SCGenomeDisplay)
					{
						genomeDisplay = ((SCGenomeDisplay) view).getGenomeView();
					}
				}
			}

			else if (model.getTriageTabData().getAnalysisType().equals(AnalysisType.AIO))
			{

				if (model.getTriageTabData().getTabKey().equals("SearchSpawnedCNVTab"))
				{
					setSelectionActionForOneSeqGenomeBrowser(holder, genomeDisplay);

				}

				else if (!model.getTriageTabData().getTabKey().equals("SearchSpawnedTab"))
				{
					if (model.getTriageTabData().getTabKey().equals("SUMMARY"))
					{
						// Single cytoseq view
						genomeDisplay = null;
					}
					else if (!model.getTriageTabData().getTabKey().equals("CYTO_CNV"))
					{

						final ISCGenomeView view = genomeViewList.get(1);
						if (view instanceof SCGenomeDisplay)
						{
							genomeDisplay = ((SCGenomeDisplay) view).getGenomeView();
						}
					}
				}

			}
		}

		if (genomeDisplay != null)
		{
			this.updateLocation(holder, genomeDisplay);
		}
	}

	/**
	 * Sets the selection action for one seq genome browser.
	 *
	 * @param holder the holder
	 * @param genomeDisplay the genome display
	 */
	private void setSelectionActionForOneSeqGenomeBrowser(final TabDataHolder holder, IGenomeDisplay genomeDisplay)
	{
		// Registers an action only once per browser, so repeated row changes don't stack
		// listeners.
		if (genomeDisplay instanceof SureCallGenomeBrowser)
		{
			// if selection action already added properly doen't add it again.
			if (genomeDisplay.getSelectionAction() != null)
			{
				return;
			}

			// Register the Selection Action
			genomeDisplay.registerSelectionAction(this.addListenersToGenomeDisplay(holder));
		}
	}

	/**
	 * Calls Sub-routines load
	 */
	@Override
	public void load()
	{
	}

	/**
	 * Calls Sub-routines init(Context context)
	 */
	@Override
	public void init(final Context context)
	{

		final TabDataHolder holder = (TabDataHolder) context.get("TAB_DATA_HOLDER");

		// Register the Selection Action
		final IGenomeDisplay.SelectionAction action = this.addListenersToGenomeDisplay(holder);
		setShowHideViewerMenu(context.get("HIDE_VIEWER_MENU"));

		genomeViewList.stream().forEach(view -> {
			// Job arguments are handed over before view.init, so init can use them.
			// sureCallJobArguements must be set before this method runs.
			if (view instanceof ISureCallJobArgumentsSetter)
			{
				((ISureCallJobArgumentsSetter) view).setSureCallJobArguments(this.sureCallJobArguements);
			}

			view.init(context);

			if (view instanceof SCGenomeDisplay)
			{
				final IGenomeDisplay genomeView = ((SCGenomeDisplay) view).getGenomeView();

				genomeView.registerSelectionAction(action);
				genomeView.setJobArguments(this.sureCallJobArguements.getJobArguements());
			}
		});

		this.setLayout(new GridBagLayout());

	}

	/**
	 * Calls clear method for clearing data in genome view list
	 */
	@Override
	public void clean()
	{
		// Each view is cleared before the list is dropped. After this, methods reading
		// genomeViewList need setGenomeViewList again.
		genomeViewList.stream().forEach(view -> view.clear());

		genomeViewList.clear();
		genomeViewList = null;
		summaryFileEntries = null;

	}

	/**
	 * Gets the main panel.
	 *
	 * @return the main panel
	 */
	@Override
	public JComponent getMainPanel()
	{
		return null;
	}

	/**
	 * Update location.
	 *
	 * @param holder
	 *            the holder
	 * @param genomeDisplay
	 *            the genome display
	 */
	private void updateLocation(final TabDataHolder holder, final IGenomeDisplay genomeDisplay)
	{
		MainApp.triageFrame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		final int selectedRow = holder.getTable().getSelectedRow();
		if (genomeDisplay != null)
		{
			genomeDisplay.enableDisablePreviousFeatureButton(true);
			genomeDisplay.enableDisableNextFeatureButton(true);

			// First row disables Previous, and last row disables Next. With one row both are
			// disabled. With an empty table getSelectedRow() is -1, which equals rowCount - 1, so
			// Next is disabled.
			if (selectedRow == 0)
			{
				genomeDisplay.enableDisablePreviousFeatureButton(false);
			}

			if (holder.getTable().getRowCount() - 1 == selectedRow)
			{
				genomeDisplay.enableDisableNextFeatureButton(false);
			}
			if (0 <= selectedRow)
			{

				if (genomeDisplay instanceof MyIGV)
				{

					showInIGV(holder, genomeDisplay);
				}
				else
				{
					showInCytoSeq(holder, genomeDisplay);
				}
			}
		}

		MainApp.triageFrame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Show in cyto seq.
	 *
	 * @param holder
	 *            the holder
	 * @param genomeDisplay
	 *            the genome display
	 */
	private void showInCytoSeq(final TabDataHolder holder, final IGenomeDisplay genomeDisplay)
	{

		// A gene selected on the summary tab arrives through this system property. While it is set
		// it takes precedence over the table selection.
		final String selectedGeneFromSummaryTab = System.getProperty("SELECTED_GENE_FROM_SUMMARY_TAB");
		final AIOSummaryEntry geneDetail = getGeneCoOrdinatesForVariant(holder, selectedGeneFromSummaryTab);

		System.out.println("@Am#showInCytoSeq geneDetail " + geneDetail);
		if (selectedGeneFromSummaryTab != null)
		{

			if (geneDetail != null)
			{
				final String locusForNearestTable = geneDetail.getChr() + ":" + geneDetail.getStart() + "-" + geneDetail.getStop();
				TriageUtil.selectNearestRowForLocus(holder.getTable(), locusForNearestTable, false, true, false, selectedGeneFromSummaryTab, true);

				System.out.println("Showing Gene Start Stop " + geneDetail.getChr() + ":" + geneDetail.getStart() + "-" + geneDetail.getStop());

				final int[] geneStartStopWithFlank = GenePanelUtility.getStartStopWithFlank(geneDetail.getChr(), String.valueOf(geneDetail.getStart()),
						String.valueOf(geneDetail.getStop()));
				System.out.println("Gene Start Stop WithFlank " + geneDetail.getChr() + ":" + geneStartStopWithFlank[0] + "-" + geneStartStopWithFlank[1]);
				final String variantStartStop = new String();
				genomeDisplay.highlight(geneDetail.getChr(), geneStartStopWithFlank[0], geneStartStopWithFlank[1], variantStartStop, 0);
			}

		}
		else
		{

			// Only the first selected location is highlighted.
			final Iterator<String> locations = this.getSelectedLocations(holder.getTable(), holder.getLastSelectedLocus()).iterator();
			if (locations.hasNext())
			{
				final String locus = locations.next();
				// Expects "chr:start-stop" with ':' before '-'. For "7:100-200" the flank is
				// computed with "7", while the highlight uses "chr7".
				final int chrEndIndex = locus.indexOf(":");
				final int stopIndex = locus.indexOf("-");
				if (chrEndIndex > 0 && stopIndex > chrEndIndex)
				{
					String chrom = locus.substring(0, chrEndIndex);
					if (chrom == null || chrom.equalsIgnoreCase("null"))
					{
						return;
					}
					final String start = locus.substring(chrEndIndex + 1, stopIndex);
					final String stop = locus.substring(stopIndex + 1);
					final String chromToSend = chrom;
					if (!chrom.startsWith("chr"))
					{
						chrom = "chr" + chrom;
					}
					try
					{
						final int[] geneStartStopWithFlank = GenePanelUtility.getStartStopWithFlank(chromToSend, start, stop);
						final String variantStartStop = new String();
						genomeDisplay.highlight(chrom, geneStartStopWithFlank[0], geneStartStopWithFlank[1], variantStartStop, 0);

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			}

		}

	}

	/**
	 * Gets the gene co ordinates for variant.
	 *
	 * @param holder
	 *            the holder
	 * @param selectedGeneName
	 *            the selected gene name
	 * @return the gene co ordinates for variant
	 */
	private AIOSummaryEntry getGeneCoOrdinatesForVariant(final TabDataHolder holder, final String selectedGeneName)
	{
		AIOSummaryEntry geneDetail = null;
		final AnalysisType jobType = holder.getModel().getTriageTabData().getAnalysisType();
		if (jobType != null && jobType.equals(AnalysisType.AIO))
		{

			final JideTable table = holder.getTable();

			// VCF tables take the gene from the impacted-gene column instead of the generic gene
			// column. A result of -1 means no gene column, and null is returned.
			int colIndexOfGene = TriageUtil.getGenesColIndex(table);
			if (table instanceof VcfTriageTable)
			{
				colIndexOfGene = SureCallViewUtils.getTableIndexForColumnName(table, TriageColumnsManager.TriageColumnNames.IMPACTED_GENE_COLUMN.getDisplayName());
			}

			final String jobFolderPath = holder.getModel().getSureCallJobArgs().getJobArguements().getJobFolder();
			System.out.println("In getGeneCoOrdinatesForVariant genesColIndex:" + colIndexOfGene + ", jobFolder:" + jobFolderPath);
			if (colIndexOfGene != -1)
			{
				if (jobFolderPath != null)
				{
					final File summaryFile = new File(jobFolderPath, "Summary.txt");
					final String summaryFilePath = summaryFile.getAbsolutePath();

					// String.valueOf turns a null cell into the text "null", hence the "null"
					// check below. A gene passed in from the summary tab overrides the cell value.
					String geneNamesInTable = String.valueOf(table.getValueAt(table.getSelectedRow(), colIndexOfGene));
					if (selectedGeneName != null)
					{
						geneNamesInTable = selectedGeneName;
					}

					if (geneNamesInTable == null || geneNamesInTable.equalsIgnoreCase("null"))
					{
						return geneDetail;
					}

					try
					{
						// The cell may list several genes separated by commas. The first one with
						// an entry in Summary.txt wins, so for "A,B" gene B is used only if A has
						// none.
						final String[] geneNames = geneNamesInTable.split(",");

						for (final String gene : geneNames)
						{
							geneDetail = getGeneDetailFor(gene, summaryFilePath);
							if (geneDetail != null)
							{
								return geneDetail;
							}
						} // for

					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			} // if

		}
		return geneDetail;

	}

	/**
	 * Gets the gene detail for entered gene name.
	 *
	 * @param geneName
	 *            the gene name
	 * @param summaryFilePath
	 *            the summary file path
	 * @return the gene detail for
	 */
	private AIOSummaryEntry getGeneDetailFor(final String geneName, final String summaryFilePath)
	{
		AIOSummaryEntry geneDetail = null;
		List<AIOSummaryEntry> lstAioSummaryEntry = this.getSummaryFileEntries(summaryFilePath);

		for (AIOSummaryEntry entry : lstAioSummaryEntry)
		{
			// Names match ignoring case, and the first matching entry in file order is returned.
			if (entry.getGeneName().equalsIgnoreCase(geneName))
			{
				return entry;
			}
		}

		return geneDetail;
	}

	/**
	 * Gets the summary file entries.
	 *
	 * @param filePath
	 *            The Summary Input File
	 * @return the summary file entries
	 */
	public ArrayList<AIOSummaryEntry> getSummaryFileEntries(final String filePath)
	{
		// Summary.txt is read once and cached. Later calls ignore filePath while the cache is
		// non-empty, an empty result is re-read on every call, and clean() drops the cache.
		if (this.summaryFileEntries == null || this.summaryFileEntries.size() <= 0)
		{
			this.summaryFileEntries = new ArrayList<AIOSummaryEntry>();
			final SummaryFileIterator iterator = new SummaryFileIterator(filePath);
			StreamSupport.stream(((Iterable<AIOSummaryEntry>) () -> iterator).spliterator(), false)
					.forEach(e -> this.summaryFileEntries.add(e));
		}
		return this.summaryFileEntries;
	}

	/**
	 * Gets Selected Locus
	 *
	 * @param table
	 *            the table
	 * @param lastSelectedLocus
	 *            the last selected locus
	 * @return the selected locations
	 */
	public Set<String> getSelectedLocations(final JideTable table, final String lastSelectedLocus)
	{
		Set<String> locations = new HashSet<String>();
		// A HashSet collapses duplicate loci and does not keep selection order. The "first"
		// location taken by callers is whichever the set yields first.
		for (final int rowNum : table.getSelectedRows())
		{

			locations.add(TriageUtil.getLocationsForRow(lastSelectedLocus, rowNum, table));

		}
		return locations;
	}

	/**
	 * Show in IGV.
	 *
	 * @param holder
	 *            the holder
	 * @param genomeDisplay
	 *            the genome display
	 */
	public void showInIGV(final TabDataHolder holder, final IGenomeDisplay genomeDisplay)
	{

		final String geneName = System.getProperty("SELECTED_GENE_FROM_SUMMARY_TAB");

		final AIOSummaryEntry geneDetail = getGeneCoOrdinatesForVariant(holder, geneName);

		System.out.println("@Am#showInIGV geneDetail " + geneDetail);
		if (geneName != null)
		{
			if (geneDetail == null)
			{
				return;
			}
			final int expansionFactor = 0;
			if (holder.getTable() instanceof TranslocationTriageTable)
			{
				if (holder.getModel().getTriageTabData().getAnalysisType().equals(AnalysisType.AIO))
				{
				}
			}

			final String locytId = geneDetail.getChr() + ":" + geneDetail.getStart() + "-" + geneDetail.getStop();
			final int selectedRow = TriageUtil.selectNearestRowForLocus(holder.getTable(), locytId, false, true, false, geneName, false);

			String finalLocus = locytId;
			if (holder.getTable() instanceof TranslocationTriageTable)
			{
				finalLocus = TriageUtil.getLocationsForRow(finalLocus, selectedRow, holder.getTable());
			}

			final String finalLocusVarified = finalLocus;
			// The zoom is queued on the event thread, so it runs after the current row-selection
			// handling has finished.
			SwingUtilities.invokeLater(new Runnable()
			{

				@Override
				public void run()
				{
					genomeDisplay.zoomToLocus(finalLocusVarified);
				}
			});
		}
		else
		{
			final int selectedRow = holder.getTable().getSelectedRow();
			if (genomeDisplay != null)
			{
				genomeDisplay.enableDisablePreviousFeatureButton(true);
				genomeDisplay.enableDisableNextFeatureButton(true);

				if (selectedRow == 0)
				{
					genomeDisplay.enableDisablePreviousFeatureButton(false);
				}
				if (holder.getTable().getRowCount() - 1 == selectedRow)
				{
					genomeDisplay.enableDisableNextFeatureButton(false);
				}
			}

			if (0 <= selectedRow)
			{
				if (holder.getTable().getRowCount() > 0)
				{
					if ((null != holder.getModel().getAllEntries()) && (holder.getModel().getAllEntries().size() > 0))
					{
						final Set<String> selectedLocations = this.getSelectedLocations(holder.getTable(), holder.getLastSelectedLocus());

						// For the IGV CNV tab, widen the last selected locus by 15% of its length on each side,
						// as these loci carry no boundary of their own.
						if(((MyIGV)genomeDisplay).getTabKey().equalsIgnoreCase("CNV"))
						{
							String[] tempLocus = holder.getLastSelectedLocus().split(":");
							String chrNo = tempLocus[0];
							tempLocus = tempLocus[1].split("-");

							// Worked example for the widening: "chr1:1000-2000" gives an offset of
							// round(1000 * 0.15) = 150, so IGV zooms to "chr1:850-2150". The locus
							// must have the form chr:start-stop with integer bounds, or parsing
							// throws.
							long beg = Integer.valueOf(tempLocus[0]).intValue();
							long stop = Integer.valueOf(tempLocus[1]).intValue();

							long offSet = Math.round((stop - beg) * 0.15);

							final String offSetLocus = chrNo + ":" + String.valueOf(beg - offSet) + "-" + String.valueOf(stop + offSet);

							selectedLocations.clear();
							selectedLocations.add(offSetLocus);

						}

						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								// With several rows selected this zooms to whichever location the
								// HashSet yields first.
								genomeDisplay.zoomToLocus((String) selectedLocations.toArray()[0]);
							}
						});
					}
				}
			}

		}

	}

	/**
	 * Reinit igv.
	 *
	 * @param holder
	 *            the holder
	 * @param igvDisplay
	 *            the igv display
	 * @return true, if successful
	 */
	public boolean reinitIGV(final TabDataHolder holder, final IGenomeDisplay igvDisplay)
	{

		boolean loaded = false;

		final SureCallTableModel model = holder.getModel();
		final JideTable table = holder.getTable();


		igvDisplay.setCurrentTableModel(model);

		final String tabKey = holder.getModel().getTriageTabData().getTabKey();

		// update the current table
		igvDisplay.setCurrentTable(table);

		igvDisplay.setJobArguments(this.sureCallJobArguements.getJobArguements());

		igvDisplay.setTabKey(tabKey);

		final List<String> fileList = new ArrayList<String>();

		// File swapping happens only when a previous IGV tab exists and the current display is
		// MyIGV. On the first IGV tab nothing is loaded here, and the method returns false.
		if (null != this.oldTabDataHolder && holder.getGenomeDisplay() instanceof MyIGV)
		{

			if (tabKey.equalsIgnoreCase("SearchSpawnedCNVTab") || tabKey.equalsIgnoreCase("SearchSpawnedTab"))
			{
				// Don't replace VCF.
			}

			loaded = true;


			final TriageTabData newSpawnedTabData = holder.getModel().getTriageTabData();
			final TriageTabData oldTabData = this.oldTabDataHolder.getModel().getTriageTabData();


			final String newFile;
			final String oldFile;
			try
			{
				// Leaving a CYTO_CNV tab removes the loaded files first, so nothing from that tab
				// is left for the replace calls below.
				if(oldTabData.getTabKey().equals("CYTO_CNV"))
				{
					holder.getGenomeDisplay().removeFiles(true, true);
				}
				
			}
			catch (GPRException e)
			{
				e.printStackTrace();
			}

			// this is : Triage VCF Of New Tab
			newFile = newSpawnedTabData.getInputFile();
			// fileList gathers every path of both tabs: VCFs, BAMs, other tracks and design
			// tracks. getActualTrackList later spares every track whose path is in this list.
			fileList.add(newFile);
			// This is Triage VCF Of Old Tab
			oldFile = oldTabData.getInputFile().endsWith(".vcf")?oldTabData.getInputFile():null;
			fileList.add(oldFile);

			final String newBamFile = newSpawnedTabData.igvData.getBamFilePath();
			fileList.add(newBamFile);
			final String oldBamFile = oldTabData.igvData.getBamFilePath();
			fileList.add(oldBamFile);

			// The VCF is handled first. Its success flag passes through loadBamInIGV unchanged,
			// unless both the BAM replace and its recovery fail.
			loaded = loadBamInIGV(holder, newBamFile, oldBamFile, replaceVCFFileInIGV(igvDisplay, newFile, oldFile));

			loadTrackInIGV(holder, fileList, newSpawnedTabData, oldTabData);

			if(igvDisplay instanceof MyIGV)
			{
				// The model is unwrapped from any JIDE wrapper before the highlight regions are
				// built. All earlier IGV highlights are replaced.
				final List<VcfRegionForHighlight> regionsForHighlight = TriageUtil.createRegionOfInterests((SureCallTableModel) TableModelWrapperUtils.getActualTableModel(holder.getModel(), SureCallTableModel.class));

				MyIGV.getInstance().clearHighlights();

				for (VcfRegionForHighlight regionForHighlight : regionsForHighlight)
				{
					MyIGV.getInstance().addRegionForHighlight(regionForHighlight);
				}

				this.oldTabDataHolder = holder;
			}

		}


		return loaded;
	}

	/**
	 * Checks if is search tab change.
	 *
	 * @param newTabKey the new tab key
	 * @param oldTabKey the old tab key
	 * @return true, if is search tab change
	 */
	private boolean isSearchTabChange(final String newTabKey, final String oldTabKey)
	{
		if(newTabKey.equals("SearchSpawnedTab") || 
				newTabKey.equals("SearchSpawnedCNVTab") ||
				oldTabKey.equals("SearchSpawnedTab") ||
				oldTabKey.equals("SearchSpawnedCNVTab"))
		{
			return true;
		}

		return false;
	}


	/**
	 * Load track in IGV.
	 *
	 * @param holder tab holder
	 * @param files List of files
	 * @param newSpawnedTabData the new spawned tab data
	 * @param oldTabData the old tab data
	 */
	@SuppressWarnings("resource")
	private void loadTrackInIGV(final TabDataHolder holder, final List<String> files, final TriageTabData newSpawnedTabData, final TriageTabData oldTabData)
	{
		String newTrack;
		String oldTrack;

		// other tracks
		newTrack = newSpawnedTabData.igvData.getOtherTracks();
		files.add(newTrack);

		oldTrack = oldTabData.igvData.getOtherTracks();
		files.add(oldTrack);

		handleTrackLoading(newTrack, oldTrack, holder);

		// design tracks
		final List<String> designListForNewTab = holder.getModel().getDesignList();

		files.addAll(designListForNewTab);

		final List<String> designListForOldTab = this.oldTabDataHolder.getModel().getDesignList();
		files.addAll(designListForOldTab);

		// Design tracks are paired by position. With 3 old and 2 new, index 2 pairs null with
		// old[2], which removes that old track. With 2 old and 3 new, new[2] pairs with null and
		// is loaded.
		for (int designCounter = 0; designCounter < designListForOldTab.size() || designCounter < designListForNewTab.size(); designCounter++)
		{
			newTrack = designListForNewTab.size() <= designCounter ? null : designListForNewTab.get(designCounter);
			oldTrack = designListForOldTab.size() <= designCounter ? null : designListForOldTab.get(designCounter);
			handleTrackLoading(newTrack, oldTrack, holder);
		}

		// for RegionsBelowThreshold.bed
		if (oldTabData.igvData.getRegionsBelowThresholdTrackPath() == null && newSpawnedTabData.igvData.getRegionsBelowThresholdTrackPath() == null)
		{
			// Both old and new path is null, no need / issue with loading tracks
			newSpawnedTabData.igvData.setRegionsBelowThresholdTrackPath(null);
		}
		else
		{
			final String sample_Name = newSpawnedTabData.getSampleId();
			final String sample_Folder = newSpawnedTabData.getJobFolderPath();
			// The stored path is rebuilt from the job folder and sample id, for example
			// "<folder>/S1_RegionsBelowThreshold.bed". It is set to null when that file is absent,
			// so the old track is then removed instead of replaced.
			newTrack = sample_Folder + File.separator + sample_Name + "_RegionsBelowThreshold.bed";

			if (!new File(newTrack).exists())
			{
				newTrack = null;
			}

			newSpawnedTabData.igvData.setRegionsBelowThresholdTrackPath(newTrack);
			handleTrackLoading(newTrack, oldTabData.igvData.getRegionsBelowThresholdTrackPath(), holder);
		}

		// for ExonsBelowThreshold.bed
		if (oldTabData.igvData.getExonsBelowThresholdPath() == null && newSpawnedTabData.igvData.getExonsBelowThresholdPath() == null)
		{
			// Both old and new path is null, no need / issue with loading tracks
			newSpawnedTabData.igvData.setExonsBelowThresholdPath(null);
		}
		else
		{
			final String sample_Name = newSpawnedTabData.getSampleId();
			final String sample_Folder = newSpawnedTabData.getJobFolderPath();
			newTrack = sample_Folder + File.separator + sample_Name + "_ExonsBelowThreshold.bed";
			if (!new File(newTrack).exists())
			{
				newTrack = null;
			}

			newSpawnedTabData.igvData.setExonsBelowThresholdPath(newTrack);
			handleTrackLoading(newTrack, oldTabData.igvData.getExonsBelowThresholdPath(), holder);
		}

		// Remove OR Replace search track list.
		if(newSpawnedTabData.getTabKey().equals("SearchSpawnedTab"))
		{
			replaceTracks(true, files, holder);
		}
		else if(!newSpawnedTabData.getTabKey().equals("SearchSpawnedTab") && oldTabData.getTabKey().equals("SearchSpawnedTab"))
		{
			replaceTracks(false, files, holder);
		}

	}

	/**
	 * Load bam in IGV.
	 *
	 * @param holder the holder
	 * @param newBamFile the new bam file
	 * @param oldBamFile the old bam file
	 * @param loaded the vcf loaded
	 * @return true, if successful
	 */
	private boolean loadBamInIGV(final TabDataHolder holder, final String newBamFile, final String oldBamFile, boolean loaded)
	{
		try
		{
			// Both present: replace. New missing: drop all BAMs. Old missing: load the new one,
			// except for CYTOSEQ and AIO.
			if(null != newBamFile && null != oldBamFile)
			{
				objLogger.debug("IGV : Replacing New BAM with Old BAM : "+ newBamFile+" -> "+oldBamFile);

				holder.getGenomeDisplay().replaceFile(newBamFile, oldBamFile, FileType.BAM);
			}
			else if(null == newBamFile)
			{
				objLogger.debug("IGV : Removing existing loaded bam as the new BAM to be loaded is null");
				holder.getGenomeDisplay().removeFiles(false, true);
			}

			else if(null == oldBamFile)
			{
				if (!holder.getModel().getTriageTabData().getAnalysisType().equals(AnalysisType.CYTOSEQ) && !holder.getModel().getTriageTabData().getAnalysisType().equals(AnalysisType.AIO))
				{
					// Not loaded for CYTOSEQ and AIO analyses.
					objLogger.debug("IGV : Loading New BAM as the Old BAM was null. New BAM : "+newBamFile);
					holder.getGenomeDisplay().loadFile(newBamFile, FileType.BAM);
				}
			}
		}
		catch (final GPRException e1)
		{
			// Recovery path: all BAMs are removed, and the new one is reloaded only if an old one
			// was expected. A second failure shows an error dialog and returns false.
			try
			{
				//replacement failed or old bam could not be found, just remove the new bam without bothering about that old loaded file.
				objLogger.error("IGV : There is exception loading/replacing bam file : "+oldBamFile +"\nRemoving any bam file loaded in IGV as the tab is changed and we dont need old loaded bam files");
				holder.getGenomeDisplay().removeFiles(false, true);
				if(null != oldBamFile)
				{
					objLogger.error("IGV : The Bam file for the previous tab is not null, yet it is not loaded. Old BAM"+oldBamFile+
							"\nThis failed the replace operation.\nLoading the new BAM file : "+newBamFile);
					holder.getGenomeDisplay().loadFile(newBamFile, FileType.BAM);
				}
			}
			catch (final GPRException e2)
			{
				e1.printStackTrace();

				JOptionPane.showMessageDialog(null, Messages.applyPattern(151438, new Object[] { newBamFile }), Messages.getMessage(150198),
						JOptionPane.ERROR_MESSAGE);
				loaded = false;
			}

		}

		return loaded;

	}


	/**
	 * Replace vcf file in IGV.
	 *
	 * @param igvDisplay the igv display
	 * @param newVCFFile the new vcf file
	 * @param oldVCFFile the old vcf file
	 */
	private boolean replaceVCFFileInIGV(final IGenomeDisplay igvDisplay, final String newVCFFile, final String oldVCFFile)
	{

		boolean loaded = true;
		try
		{
			if (null != newVCFFile && null != oldVCFFile && oldVCFFile.endsWith(".vcf") && newVCFFile.endsWith(".vcf"))
			{
				igvDisplay.replaceFile(newVCFFile, oldVCFFile, FileType.VCF);
			}
			else if (null != newVCFFile && newVCFFile.endsWith(".vcf"))
			{
				if (null == oldVCFFile || !oldVCFFile.endsWith(".vcf"))
				{
					if (null != newVCFFile && newVCFFile.endsWith(".vcf"))
					{
						try
						{
							igvDisplay.loadFile(newVCFFile, FileType.VCF);
						}
						catch(final FileAlreadyLoadedException ex)
						{
							System.err.println("VCF File '" + newVCFFile + "' Already Loaded ");
						}
					}
				}
			}
			else
			{
				igvDisplay.removeFiles(true, false);

				if (null != newVCFFile && newVCFFile.endsWith(".seg"))
				{
					try
					{
						if(new File(newVCFFile+"_IGV.seg").exists())
						{
							igvDisplay.loadFile(newVCFFile+"_IGV.seg", FileType.SEG);
						}
						else
						{
							igvDisplay.loadFile(newVCFFile, FileType.SEG);
						}
					}
					catch(final FileAlreadyLoadedException ex)
					{
						System.err.println("SEG File '" + newVCFFile + "' Already Loaded ");
					}
				}
			}
		}
		catch (GPRException | RuntimeException e)
		{
			e.printStackTrace();

			JOptionPane.showMessageDialog(null, Messages.applyPattern(151438, new Object[] { newVCFFile }), Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);

			loaded = false;
		}
		return loaded;
	}


	/**
	 * Replace or remove or load track file.
	 * File to be loaded could be null, call the track loading accordingly.
	 *
	 * @param newTrackPathStr the path of the new track file to be loaded in IGV, can be null
	 * @param oldTrackPathStr the old track
	 * @param holder the holder
	 * @return true, if successful
	 */
	private boolean handleTrackLoading(String newTrackPathStr, String oldTrackPathStr, final TabDataHolder holder)
	{

		try
		{

			if (newTrackPathStr != null)
			{

				final File newTrackPath = new File(newTrackPathStr);

				// Prefer the .gz version of track files larger than 50 MB when it exists.
				if(newTrackPath.exists() && newTrackPath.length() > 50*1000*1000 && new File(newTrackPath.getAbsolutePath()+".gz").exists())
				{
					newTrackPathStr = new File(newTrackPath.getAbsolutePath()+".gz").getAbsolutePath();
				}
			}
			

			// Both present: replace. New missing: remove the old track by name. Old missing: load
			// the new one under the condition below.
			if (newTrackPathStr != null && oldTrackPathStr != null)
			{
				objLogger.debug("IGV : Replacing New track with Old track : " + newTrackPathStr + " -> " + oldTrackPathStr);

				holder.getGenomeDisplay().replaceFile(newTrackPathStr, oldTrackPathStr, FileType.Track);
			}
			else if (newTrackPathStr == null)
			{
				if (oldTrackPathStr != null)
				{
					final List<Track> existingTracks = ((MyIGV) holder.getGenomeDisplay()).getAllTracks(false);
					// Old tracks are matched by file name against the loaded track names, trimmed
					// and ignoring case. "/a/b/design.bed" matches a track named "design.bed".
					// Every track with that name is removed.
					final String trackName = oldTrackPathStr.substring(oldTrackPathStr.lastIndexOf(File.separator) + 1);

					for (final Track loadedTrack : existingTracks)
					{
						if(loadedTrack.getName().trim().equalsIgnoreCase(trackName))
						{
							//if tracks are removed, that remove track from view
							final List<Track> trackToBeRemoved = new ArrayList<>();
							trackToBeRemoved.add(loadedTrack);
							((MyIGV) holder.getGenomeDisplay()).removeTracks(trackToBeRemoved);

							if (holder.getModel().getDesignList().contains(loadedTrack.getId()) && holder.getGenomeDisplay().isAlreadyLoaded(loadedTrack.getId()))
							{
								holder.getGenomeDisplay().loadFile(loadedTrack.getId(), FileType.Track);
							}
						}
					}

				}

				objLogger.debug("IGV : Removing existing loaded bam as the new Track to be loaded is null");

			}

			else if (oldTrackPathStr == null)
			{
				objLogger.debug("IGV : Loading New BAM as the Old track was null. New BAM : " + newTrackPathStr);
				if (!holder.getGenomeDisplay().isAlreadyLoaded(newTrackPathStr) && !newTrackPathStr.equals(""))
				{
					holder.getGenomeDisplay().loadFile(newTrackPathStr, FileType.Track);
				}

			}
		}
		catch (final GPRException e1)
		{
			try
			{

				objLogger.error("IGV : There is exception loading/replacing track file : " + oldTrackPathStr + "\nRemoving any track file loaded in IGV as the tab is changed and we dont need old loaded track files");
				// Recovery loads the new track only when an old one was expected. A second failure
				// shows an error dialog and returns false.
				if (oldTrackPathStr != null)
				{
					objLogger.error("IGV : The track file for the previous tab is not null, yet it is not loaded. Old track" + oldTrackPathStr + "\nThis failed the replace operation.\nLoading the new track file : " + newTrackPathStr);
					holder.getGenomeDisplay().loadFile(newTrackPathStr, FileType.Track);
				}
			}
			catch (final GPRException e2)
			{
				e1.printStackTrace();

				JOptionPane.showMessageDialog(null, Messages.applyPattern(151438, new Object[] { newTrackPathStr }), Messages.getMessage(150198),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

		}

		return true;
	}

	/**
	 * Replace tracks.
	 *
	 * @param searchTrackDesign the search track design
	 * @param files the files
	 * @param holder the holder
	 */
	private void replaceTracks(final boolean searchTrackDesign, final List<String> files, final TabDataHolder holder)
	{

		final Set<String> commonTrackNames = new HashSet<String>();
		final List<Track> actualTrackList = getActualTrackList(files, commonTrackNames, holder);

		if(searchTrackDesign)
		{
			// Get all track options. Remove all other tracks and add common name track into IGV
			sampleTrackList = new ArrayList<String>(commonTrackNames);

		}

		((MyIGV) holder.getGenomeDisplay()).removeTracks(actualTrackList);

		List<String> trackListToAdd = null;
		if (searchTrackDesign)
		{
			trackListToAdd = searchTrackList;
		}
		else
		{
			trackListToAdd = sampleTrackList;
		}
		for (final String trackFile : trackListToAdd)
		{
			try
			{
				holder.getGenomeDisplay().loadFile(trackFile, FileType.Track);
			}
			catch (final GPRException e1)
			{
				JOptionPane.showMessageDialog(null, Messages.applyPattern(151438, new Object[] { trackFile }), Messages.getMessage(150198),
						JOptionPane.ERROR_MESSAGE);
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Gets the IGV genome display.
	 *
	 * @return the IGV genome display
	 */
	public IGenomeDisplay getIGVGenomeDisplay()
	{
		// Requires at least one IGV view; get(0) throws on an empty result. With several, the
		// first in list order wins.
		final IGenomeDisplay genomeDisplay = genomeViewList.stream().map(view -> {
			if (view instanceof SCGenomeDisplay)
			{
				final IGenomeDisplay display = ((SCGenomeDisplay) view).getGenomeView();
				if (display instanceof MyIGV)
				{
					return display;
				}
			}
			return null;
		}).filter(e -> e != null).collect(Collectors.toList()).get(0);

		return genomeDisplay;

	}

	/**
	 * Gets the cyto seq genome display.
	 *
	 * @return the cyto seq genome display
	 */
	public IGenomeDisplay getCytoSeqGenomeDisplay()
	{
		// Nulls are not filtered here, so only the first list entry counts. This returns null when
		// that entry is an IGV view or not an SCGenomeDisplay.
		final IGenomeDisplay genomeDisplay = genomeViewList.stream().map(view -> {
			if (view instanceof SCGenomeDisplay)
			{
				final IGenomeDisplay display = ((SCGenomeDisplay) view).getGenomeView();
				if (!(display instanceof MyIGV))
				{
					return display;
				}
			}
			return null;
		}).collect(Collectors.toList()).get(0);

		return genomeDisplay;

	}

	/**
	 * Gets the IGV genome display.
	 *
	 * @return the IGV genome display
	 */
	public ISCGenomeView getISCIGVGenomeDisplay()
	{
		final ISCGenomeView genomeDisplay = genomeViewList.stream().map(view -> {
			if (view instanceof SCGenomeDisplay)
			{
				final IGenomeDisplay display = ((SCGenomeDisplay) view).getGenomeView();
				if (display instanceof MyIGV)
				{
					return view;
				}
			}
			return null;
		}).filter(e -> e != null).collect(Collectors.toList()).get(0);

		return genomeDisplay;

	}

	/**
	 * Gets the cyto seq genome display.
	 *
	 * @return the cyto seq genome display
	 */
	public ISCGenomeView getISCCytoSeqGenomeDisplay()
	{
		// As above, only the first list entry counts, and the result is null when it is an IGV
		// view.
		final ISCGenomeView genomeDisplay = genomeViewList.stream().map(view -> {
			if (view instanceof SCGenomeDisplay)
			{
				final IGenomeDisplay display = ((SCGenomeDisplay) view).getGenomeView();
				if (!(display instanceof MyIGV))
				{
					return view;
				}
			}
			return null;
		}).collect(Collectors.toList()).get(0);

		return genomeDisplay;

	}

	/**
	 * Gets the actual common track list that needs to be replaced.
	 *
	 * @param files the search tracks out of search results
	 * @param nonIntersectionTrackList the names of tracks (common intersection) which are not opened up during search
	 * @param holder the holder
	 * @return the actual track list
	 */
	private List<Track> getActualTrackList(final List<String> files, final Set<String> nonIntersectionTrackList, final TabDataHolder holder)
	{
		final List<Track> trackList = ((MyIGV) holder.getGenomeDisplay()).getAllTracks(false);

		final List<Track> actualTrackList = new ArrayList<>();

		for (final Track track : trackList)
		{
			final ResourceLocator resourceLocator = track.getResourceLocator();

			try
			{
				// A track is removed only if its path is not among the two tabs' files and
				// contains "_sorted". A track whose locator or path throws is skipped and kept.
				if (files.indexOf(resourceLocator.getPath()) == -1)
				{
					if (resourceLocator.getPath().contains("_sorted"))
					{
						nonIntersectionTrackList.add(resourceLocator.getPath());
						actualTrackList.add(track);
					}
				}
			}
			catch (final Exception e)
			{
				continue;
			}
		}

		return actualTrackList;

	}

	/**
	 * Shows the custom data related to the current sample.
	 *
	 * @param jobFolder
	 *            the job folder
	 * @param jobArguments
	 *            the job arguments
	 * @param genomeDisplay
	 *            the genome display
	 */

	protected void showCustomData(final String jobFolder, final JobArguments jobArguments, final IGenomeDisplay genomeDisplay)
	{

		final HashMap<String, String> dataFileMap = new HashMap<>(6);
		final String clonePropertiesFileName = "clone.properties";

		// Check if multi clone is provided by checking the existence of clone properties file
		final File clonePropertiesFile = new File(jobFolder, clonePropertiesFileName);

		// clone.properties in the job folder marks multi-clone data. Without it the fixed
		// single-panel files are used.
		if (clonePropertiesFile.exists())
		{
			try
			{
				setDataFileForMultiPanel(jobFolder, dataFileMap, clonePropertiesFileName);
			}
			catch (final Exception e)
			{
				// Falling back after a failed multi-panel read keeps any keys already written,
				// such as "no_of_clones" or numbered panel keys. The single-panel call overwrites
				// only the four base keys.
				e.printStackTrace();

				setDataFileForSinglePanel(jobFolder, dataFileMap);
			}

		}
		else
		{
			setDataFileForSinglePanel(jobFolder, dataFileMap);
		}

			
		if (genomeDisplay != null)
		{
			// Data files load first, then the view is reset, then the design tracks for triage are
			// added.
			genomeDisplay.loadFile(dataFileMap);
			genomeDisplay.executeCommand("RESET_GENOMIC_VIEW");

			final ArrayList<String> designTrackListToShowInTriage = GenePanelUtility.getDesignTrackListToShowInTriage(jobArguments);
			genomeDisplay.loadFile(designTrackListToShowInTriage, GenePanelUtility.createFileTypeArray(designTrackListToShowInTriage, FileType.Track));

		}

	}

	/**
	 * This Method will set converted data related to the multi panel sample
	 *
	 * @param jobFolder
	 *            the job folder
	 * @param dataFileMap
	 *            the data file map
	 * @param clonePropertiesFileName
	 *            the clone properties file name
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws FileNotFoundException
	 *             the file not found exception
	 */
	private void setDataFileForMultiPanel(final String jobFolder, final HashMap<String, String> dataFileMap, final String clonePropertiesFileName) throws IOException, FileNotFoundException
	{
		final Properties properties = new Properties();

		properties.load(new FileInputStream(new File(jobFolder, clonePropertiesFileName)));
		// this will be multi clone data
		final int noOfClones = Integer.parseInt(properties.getProperty("no_of_clones"));
		dataFileMap.put("no_of_clones", noOfClones + "");
		for (int index = 0; index < noOfClones; index++)
		{
			this.addFileInMap(dataFileMap, properties, "LOG_RATIO", jobFolder, index, "SCATTER_PLOT");
			// The SEGMENTS file feeds both the aberration and the LOH panels.
			this.addFileInMap(dataFileMap, properties, "SEGMENTS", jobFolder, index, "ABERRATION_DATA");
			this.addFileInMap(dataFileMap, properties, "SEGMENTS", jobFolder, index, "LOH");
			this.addFileInMap(dataFileMap, properties, "SNP_OUTPUT", jobFolder, index, "B-ALLELE");
		}
	}

	/**
	 * This Method will set Data File related to the single Panel.
	 *
	 * @param jobFolder
	 *            the job folder
	 * @param dataFileMap
	 *            the data file map
	 */
	private void setDataFileForSinglePanel(final String jobFolder, final HashMap<String, String> dataFileMap)
	{
		final String logRatiosFilePath = new File(jobFolder, "logratios.txt").getAbsolutePath();
		String segmentFilePath = new File(jobFolder, "ltempSeg0.txt").getAbsolutePath();

		//populate the ltempSeg file with output file path also. 
		//check if new file exists and its valid, before updating above variable.
		if(sureCallJobArguements != null &&
				sureCallJobArguements.getOutputCNVList() != null &&
				sureCallJobArguements.getOutputCNVList().get(0) != null &&
				!sureCallJobArguements.getOutputCNVList().get(0).isEmpty())
		{
			segmentFilePath = sureCallJobArguements.getOutputCNVList().get(0);
		}
		final File segmentFile = new File(segmentFilePath);
		String segmentsFilePath = new File(jobFolder, "segments.txt").getAbsolutePath();
		final File clonePropertiesFile = new File(jobFolder, "clone.properties");

		// The output segment file replaces segments.txt only when it exists, is non-empty and
		// clone.properties exists. Without a clone file this method is reached only from the else
		// branch in showCustomData, so the override then applies only after a failed multi-panel
		// read. LOH always reads segments.txt.
		if (segmentFile.exists())
		{
			if (segmentFile.length() != 0)
			{
				if (clonePropertiesFile.exists())
				{
					segmentsFilePath = segmentFile.getAbsolutePath();
				}
			}
		}
		final String snpOutputFilePath = new File(jobFolder, "SNPOutPut.txt").getAbsolutePath();
		final String lohSegmentsFilePath = new File(jobFolder, "segments.txt").getAbsolutePath();
		dataFileMap.put("SCATTER_PLOT", logRatiosFilePath);
		dataFileMap.put("ABERRATION_DATA", segmentsFilePath);
		dataFileMap.put("B-ALLELE", snpOutputFilePath);
		dataFileMap.put("LOH", lohSegmentsFilePath);

	}

	/**
	 * This method will add data in data map related to the multi panel.
	 *
	 * @param dataFileMap
	 *            the data file map
	 * @param propertiesFileObj
	 *            the properties file obj
	 * @param fileType
	 *            the file type
	 * @param jobFolder
	 *            the job folder
	 * @param panelNumber
	 *            the panel number
	 * @param dataType
	 *            the data type
	 */

	private void addFileInMap(final HashMap<String, String> dataFileMap, final Properties propertiesFileObj, final String fileType, final String jobFolder, final int panelNumber, final String dataType)
			{

		// Property keys are 1-based while panel numbers are 0-based. Panel 0 reads "1_LOG_RATIO"
		// and stores it under the plain key "SCATTER_PLOT". Panel 2 reads "3_SEGMENTS" and stores
		// it under "2_ABERRATION_DATA". A missing key adds nothing for that panel.
		final String fileName = propertiesFileObj.getProperty((panelNumber + 1) + "_" + fileType);
		if (fileName != null)
		{
			if (panelNumber == 0)
			{
				dataFileMap.put(dataType, new File(jobFolder, fileName).getAbsolutePath());
			}
			else
			{
				dataFileMap.put(panelNumber + "_" + dataType, new File(jobFolder, fileName).getAbsolutePath());
			}
		}

	}

	/**
	 * Adds the listeners to GenomeDisplay.
	 *
	 * @param holder
	 *            the holder
	 * @return the selection action
	 */
	public IGenomeDisplay.SelectionAction addListenersToGenomeDisplay(final TabDataHolder holder)
	{
		// Add Listeners to the GenomeDisplay
		final IGenomeDisplay.SelectionAction selectAction = new IGenomeDisplay.SelectionAction()
		{
			int selectedRowNumber = 0;
			String currentChromosomeStartStop = new String();

			@Override
			public void act()
			{
				holder.getTable().clearSelection();
			}

			/**
			 * @param location
			 *            the location
			 */
			@Override
			public void act(final String location)
			{
				final SortableTable table = (SortableTable) holder.getTable();
				String trackFileName = location;

				// If the request is coming from the highlighted segment (translocation regions, check for '->')
				if (location.startsWith("S->"))
				{
					trackFileName = location.substring(IGenomeDisplay.actionLocusPrefixLength);
					if (0 <= table.getSelectedRow())
					{
						TriageUtil.getPositionColIndex(table);
						final int startSepLoc = trackFileName.indexOf(':');
						final int endSepLoc = trackFileName.indexOf('-');
						Integer.parseInt(trackFileName.substring(startSepLoc + 1, endSepLoc));
						Integer.parseInt(trackFileName.substring(endSepLoc + 1));
					}
				}

				else if (location.startsWith("P->"))
				{
					// The prefix is cut by actionLocusPrefixLength. P-> selects with different
					// flags than Z-> and N->.
					trackFileName = location.substring(IGenomeDisplay.actionLocusPrefixLength);

					this.selectedRowNumber = TriageUtil.selectNearestRowForLocus(holder.getTable(), trackFileName, true, false, true);
				}
				else if (location.startsWith("Z->"))
				{
					trackFileName = location.substring(IGenomeDisplay.actionLocusPrefixLength);

					this.selectedRowNumber = TriageUtil.selectNearestRowForLocus(holder.getTable(), trackFileName, false, true, true);
				}
				else if (location.startsWith("N->"))
				{
					trackFileName = location.substring(IGenomeDisplay.actionLocusPrefixLength);

					this.selectedRowNumber = TriageUtil.selectNearestRowForLocus(holder.getTable(), trackFileName, false, true, true);
				}
				else
				{
					// Highlight in IGV due to Click on the probe Tracks
					this.selectedRowNumber = TriageUtil.selectNearestRowForLocus(holder.getTable(), location, false, true, true);

				}
				try
				{
					if(holder.getModel().getTableType() instanceof CytoSeqTableType)
					{
						final JideTable jideTableObj = holder.getTable();

						if (jideTableObj != null)
						{
							final Set<String> selectedLocations = TriageUtil.getSelectedLocations(jideTableObj, holder.getLastSelectedLocus());
							if (selectedLocations != null)
							{
								final Iterator<String> selectedLocationsIterator = selectedLocations.iterator();
								if (selectedLocationsIterator != null && selectedLocationsIterator.hasNext())
								{

									this.setCurrentChrStartStop(selectedLocationsIterator.next());
								}
							}

						}

					}
				}
				catch(final Exception ep)
				{
					ep.printStackTrace();
				}
			}

			@Override
			public boolean isEndLocation()
			{
				boolean isEndLocation = false;

				// True on the first or the last row. With a single row, index 0 is both.
				if (((holder.getTable().getRowCount() - 1) == this.selectedRowNumber) || this.selectedRowNumber == 0)
				{
					isEndLocation = true;
				}
				return isEndLocation;
			}

			/**
			 * Sets the current start Stop criteria.
			 *
			 * @param currentChromosomeStartStop the current start Stop criteria
			 */
			private void setCurrentChrStartStop(final String currentChromosomeStartStop)
			{
				this.currentChromosomeStartStop = currentChromosomeStartStop;
			}

			/**
			 * Gets the current start Stop criteria.
			 *
			 * @return the current start Stop criteria
			 */
			public String getCurrentChrStartStop()
			{
				return this.currentChromosomeStartStop;
			}
		};

		return selectAction;
	}



	/**
	 * <code>visibleInvisibleCallMenus</code><br>
	 * <br>
	 * Description : Function will visible and invisible call menus
	 *
	 * @param isVisible the is visible
	 */
	private void visibleInvisibleCallMenus(final ISCGenomeView view, final boolean isVisible)
	{
		// The view must be an SCGenomeDisplay or the cast throws. Only SureCallGenomeBrowser
		// displays have call menus to toggle.
		if (!(((SCGenomeDisplay) view).getGenomeView() instanceof SureCallGenomeBrowser))
		{
			return;
		}

		final CytoSeqMainPanel cytoSeqMainPanel = ((SureCallGenomeBrowser) ((SCGenomeDisplay) view).getGenomeView()).getCytoSeqMainPanel();
		cytoSeqMainPanel.getAberrationRenderer().forEach((AberrationDataRenderer renderer) -> renderer.visibleInvisibleCallMenus(isVisible));
		cytoSeqMainPanel.getLOHRenderer().forEach((LOHRenderer renderer) -> renderer.visibleInvisibleCallMenus(isVisible));

	}

	/**
	 * Used to set action factory instance.
	 *
	 * @param actionFactory the new action factory
	 */
	@Override
	public void setActionFactory(final ActionFactory actionFactory)
	{
		this.actionFactory = actionFactory;
	}

	/**
	 * Used to get the actionFactory instance.
	 *
	 * @return the action factory
	 */
	@Override
	public ActionFactory getActionFactory()
	{
		return this.actionFactory;
	}

	/**
	 * Gets the show hide viewer menu.
	 *
	 * @return the showHideViewerMenu
	 */
	public Object getShowHideViewerMenu()
	{
		return showHideViewerMenu;
	}

	/**
	 * Sets the show hide viewer menu.
	 *
	 * @param showHideViewerMenu
	 *            the showHideViewerMenu to set
	 */
	public void setShowHideViewerMenu(final Object showHideViewerMenu)
	{
		this.showHideViewerMenu = showHideViewerMenu;
	}
}

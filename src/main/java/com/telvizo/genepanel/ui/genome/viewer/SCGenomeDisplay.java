/*
 * Embeds a genome browser view in a triage tab, loading the genome file, the tab's result file,
 * BAM files and design tracks into an IGenomeDisplay, then highlighting regions of interest and
 * choosing a start locus. Callers supply the frame, tab holder and job properties through init or
 * the setters, plus the job arguments and the view, before calling load. load does the full work
 * only when the view is a MyIGV. In that case instantiateGenomeDisplay resolves every file,
 * reports progress through "Completed" or "Failed" events, and attaches a listener that checks
 * typed locations against the design intervals after a pause. clear flushes the view and drops all
 * references.
 */
package com.telvizo.genepanel.ui.genome.viewer;

import com.telvizo.cgh.ui.components.graphicComponents.SCBalloonTipBox;
import com.telvizo.cgh.ui.components.graphicComponents.help.ContextHelper;
import com.telvizo.embedigv.MyIGV;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.design.GPRDesign;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.TriageTabType;
import com.telvizo.genepanel.ui.dialog.GPRFrame;
import com.telvizo.genepanel.ui.highlight.VcfRegionForHighlight;
import com.telvizo.genepanel.ui.menu.MenuPane;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.FileType;
import com.telvizo.genepanel.ui.viewer.IGenomeDisplay;
import com.telvizo.genepanel.ui.viewer.ISCGenomeView;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.ui.viewer.TabDataHolder;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.GPRException;
import com.telvizo.genepanel.utility.ISureCallDataFile;
import com.telvizo.genepanel.utility.ISureCallJobArgumentsSetter;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.utils.ExtendedHashMap;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.chain.Context;

/**
 * Acts both as the tab's genome view and as a receiver of job arguments; the arguments must be set
 * before load, since most loading steps read them.
 */
public class SCGenomeDisplay implements ISCGenomeView,ISureCallJobArgumentsSetter{
	private SureCallJobArguements sureCallJobArguements;
	private IGenomeDisplay genomeView;
	private GPRFrame mainFrame;
	private TabDataHolder tabDataHolder;
	private Properties prop;
	private boolean isLoaded;
	private JButton bookmarkMenu;
	/**
	 * Order used when picking the first chromosome that has design intervals for the initial zoom.
	 */
	private static final String chrNames[] = { "chr1", "chr2", "chr3", "chr4",
		"chr5", "chr6", "chr7", "chr8", "chr9", "chr10", "chr11", "chr12",
		"chr13", "chr14", "chr15", "chr16", "chr17", "chr18", "chr19", "chr20",
		"chr21", "chr22", "chrX", "chrY", "chrM" };
	@Override
	public void init(Context context) {
		this.mainFrame = (GPRFrame) context.get("mainFrame");
		this.tabDataHolder = (TabDataHolder) context.get("TAB_DATA_HOLDER");
		this.prop =(Properties)context.get("jobProperties");
	}

	@Override
	public JPanel getMainPanel() {
		// No panel of its own is supplied; callers get null.
		return null;
	}
	
	

	@Override
	public boolean load(TabDataHolder tabDataHolder) {
		this.tabDataHolder = tabDataHolder;
		if(genomeView!=null){
		genomeView.setBookmarkMenu(getBookmarkMenu());	
		}
		if (genomeView instanceof MyIGV) {
		isLoaded=true;
			
			// Needs the job arguments to be set beforehand; the analysis method's parameters feed
			// the tumor-normal check during loading.
			ISureCallDataFile data = sureCallJobArguements.getJobArguements()
					.getSureCallDataFile();
			// Unwraps any sorting or filtering wrappers so the regions of interest come from the
			// underlying SureCallTableModel.
			SureCallTableModel model = (SureCallTableModel) TableModelWrapperUtils
					.getActualTableModel(this.tabDataHolder.getModel(),
							SureCallTableModel.class);
			if(genomeView!=null){
				// The tab key reaches the view before any file is loaded.
				genomeView.setTabKey(this.tabDataHolder.getModel().getTriageTabData().getTabKey());
			}
			boolean res = instantiateGenomeDisplay(
					TriageUtil.createRegionOfInterests(model),
					data.getAnalysisMethod().getParamHashMap());
			getContextHelper();
			getAndSetTriageMenuList();
			return res;
		}
		getContextHelper();
		getAndSetTriageMenuList();
		return true;
	}

	@Override
	public void clear() {
		// Resources are flushed before genomeView is nulled, because the reference is gone
		// afterwards.
		genomeView.flushResources();
		this.tabDataHolder = null;
		isLoaded=false;
		this.mainFrame=null;
		this.genomeView=null;
		this.sureCallJobArguements=null;

	}

	public IGenomeDisplay getGenomeView() {
		return genomeView;
	}

	public void setGenomeView(IGenomeDisplay genomeView) {
		this.genomeView = genomeView;
	}

	public void getDesignTracks(ArrayList<String> trackList,
			ArrayList<FileType> trackTypes, String[] trackNames,
			SureCallTableModel model,ArrayList<String> missingTracks) {
		for (String trackName : trackNames) {
			FileType fType = FileType.Track;
			String trackFilePath = trackName;
			if (trackName.startsWith("@")) {
				String key = trackName.substring(1);
				// indexOf > 0 means a leading "|" is not read as a type separator.
				if (key.indexOf("|") > 0) {
					String[] tmps = key.split("[|]");
					key = tmps[0];
					if (tmps.length > 1) {
						fType = getFileTypeFor(tmps[1]);
					}
				}
				// Job properties come first; design info from the first data file is used only
				// when the key is absent there.
				trackFilePath = prop.getProperty(key);
				if (trackFilePath == null) {
					ISureCallDataFile data = sureCallJobArguements
							.getJobArguements().getSureCallDataFile();
					HashMap parameters = data.getAnalysisMethod()
							.getParamHashMap();
					ArrayList dataList = data.getDataList();
					HashMap properties=null;
					if(dataList!=null && !dataList.isEmpty()){
						properties = ((AbstractSureCallDataFile)dataList.get(0)).getDesignInfo();
					}
					
					 if (properties == null) {
						System.err.println("Design Info is null");
					} else {
						String assay = properties.get("ASSAY").toString();
						// SureSelect assays ignore the key. They take the padded intervals file
						// only when the padding flag is true, the tab is not CNV, and a padded
						// path exists; otherwise they take the covered intervals file. Other
						// assays look the key up directly in design info.
						if (assay
								.equalsIgnoreCase("ASSAY_SURESELECT")) {
							String isPaddingRegion =  (String) parameters
									.get("REGION_PADDING_FLAG");
							// Boolean.valueOf gives true only for "true", ignoring case, so any
							// other flag text selects the unpadded file.
							if (Boolean.valueOf(isPaddingRegion.toString()
									.trim())
									&& !"CNV".equals(model
											.getTriageTabData().getTabKey())
									&& properties.get("paddedCoveredIntervalsFilePath") != null) {
								trackFilePath = properties.get(
										"paddedCoveredIntervalsFilePath")
										.toString();
							} else {
								trackFilePath = properties.get(
										"coveredIntervalsFilePath").toString();
							}
						} else {
							trackFilePath = properties.get(key) == null ? null : properties.get(key).toString();
							if (trackFilePath == null) {
								System.err
										.println("Property '"
												+ key
												+ "' not found in  JSON FILE-jobInput.json ");

							}
						}
					}
				}
			} else if(trackName.startsWith("###!!")){
				Object value = null;
				ExtendedHashMap properties = ((AbstractSureCallDataFile)sureCallJobArguements
						.getJobArguements().getSureCallDataFile().getDataList().get(0)).getDesignInfo();
				// Text after the first marker is split again: "###!!DIR###!!bed" gives ["DIR",
				// "bed"]. nameStr[0] names the design info entry that holds a directory, and
				// nameStr[1] is a file name fragment.
				String[] nameStr = trackName.substring("###!!".length()).split("###!!");
				if (nameStr != null && nameStr.length > 0) {
					boolean isObjectFound = false;
					String key = nameStr[1];
					for(Object obj: properties.values()){
						if(obj == null){
							continue;
						}
						String name = "";
						// A value whose file name has an underscore is reduced to the text after
						// the last underscore of the whole value, so "/d/a_b_cov.bed" gives
						// "cov.bed".
						if (new File(obj.toString()).getName().contains("_")) {
							String names[] = obj.toString().split("_");
							name = names[names.length - 1];
						} else {
							name = new File(obj.toString()).getName();
						}
						// Only the candidate is lowercased, not the key, so a key containing
						// capitals can never match in this pass.
						if(name!= null && name.toString().toLowerCase().contains(key)){
							trackFilePath = obj == null?key:obj.toString();
							isObjectFound = true; 
							break;
						}
					}
					
					// Fallback to a directory listing. Only here is a "|type" suffix stripped from
					// the key; the design info pass above compares the key with any suffix still
					// on it.
					if(!isObjectFound){
						File dir = new File(properties.get(nameStr[0]).toString());
						
						if(key.indexOf("|") > 0){
							String[] tmps = key.split("[|]");
							key = tmps[0];
							if (tmps.length > 1) {
								fType = getFileTypeFor(tmps[1]);
							}
						}
						final String tempFileName = key;
						if(dir.exists() && dir.isDirectory()){
						File[] files = dir.listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								// Accepts regular files whose name contains the key, excluding
								// names containing ".idx".
								if(!new File(dir + File.separator + name).isDirectory() && name.contains(tempFileName) && !name.contains(".idx")){
									return true;
								}
								return false;
							}
						});
						// When nothing matches, the design is fetched by name and genome build. A
						// design whose type is not 1 skips the track entirely, without recording
						// it as missing. Type 1 builds dir/key, which is then checked for
						// existence below.
						if(files ==null || files.length <=0){
							IGPREntityDao gPRDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("DesignDao");
							HashMap hashMap = new HashMap();
							hashMap.put("DESIGN_NAME",((AbstractSureCallDataFile)sureCallJobArguements
									.getJobArguements().getSureCallDataFile().getDataList().get(0)).getDesignInfo().get("DESIGN_NAME"));
							
							hashMap.put("GENOME_BUILD",sureCallJobArguements.getJobArguements().getGenomeBuild());
							ArrayList al=(ArrayList)gPRDao.getEntityByColumn(hashMap);
							
							// Takes the first returned design, so the query must return at least
							// one row.
							GPRDesign design=(GPRDesign)al.get(0);
							if(design.getDesignType()!=1){
							continue;
						}
						trackFilePath = new File(dir,tempFileName).getAbsolutePath();
						} else{
							trackFilePath = files[0].getAbsolutePath();
						}
						}
					}
				}
			}
			// A track is kept only if its path is non-blank and exists; the model's design list is
			// set to the same growing list after each addition.
			if(trackFilePath != null && trackFilePath.trim().length()>0 && new File(trackFilePath).exists()) {
				trackList.add(trackFilePath.trim());
				getTabDataHolder().getModel().setDesignList(trackList);
				trackTypes.add(fType);
			} else{
				// Missing tracks are reported by file name, or by the raw track name when no path
				// was resolved.
				missingTracks.add(trackFilePath == null ? trackName : new File(trackFilePath).getName());
			}
		}
	}

	/**
	 * Returns true without doing anything when no view is set. Otherwise it returns true only
	 * after every stage succeeds and "Completed" is fired; a missing genome, a failed result-file
	 * load or any other exception shows an error, fires "Failed" and returns false.
	 */
	private boolean instantiateGenomeDisplay(
			ArrayList<VcfRegionForHighlight> list,
			HashMap<String, String> paramHash) {
		String genKey;
		if (genomeView != null) {
			try {
				genKey = sureCallJobArguements.getJobArguements()
						.getGenomeReference();
				String genomeKey = genKey;
				if (null != genomeKey) {
					File gPath = new File(genomeKey);
					if (gPath.getParentFile() != null) {
						// The .genome file is searched two levels up from the reference:
						// "/ref/hg19/fasta/hg19.fa" looks in "/ref/hg19". The first entry returned
						// by listFiles is used. A reference path with no parent keeps the raw
						// path.
						File files[] = gPath.getParentFile().getParentFile()
								.listFiles(new FileFilter() {

									@Override
									public boolean accept(File path) {
										if (path.getName().endsWith(".genome")) {
											return true;
										}
										return false;
									}
								});
						if (files == null || files.length == 0) {
							genomeKey = null;
						} else {
							genomeKey = files[0].getAbsolutePath();
						}
					}
				}
				// No usable genome stops loading before any other file is opened.
				if (null == genomeKey) {
					System.err.println("genome reference path is null");
					JOptionPane
							.showMessageDialog(null, Messages.getMessage(150491),
									Messages.getMessage(150198),
									JOptionPane.ERROR_MESSAGE);
					this.tabDataHolder.getChangeMap().firePropertyChange(
							"Failed", true);
					return false;

				}
				// Both the resolved .genome path and the original reference path go to the view.
				genomeView.setGenomeFile(genomeKey, genKey);
				String ipPth = PipelineUtil
						.getProperty("LOCAL_COMMON_STORAGE_DIR");
				// The user name is appended with no separator, so the configured directory must
				// end with one.
				File mainDirectory = new File(ipPth
						+ System.getProperty("user.name"));
				genomeView.setViewComponent(mainFrame, mainDirectory);
				SureCallTableModel model = this.tabDataHolder.getModel();
				AnalysisType type = model.getTriageTabData().getAnalysisType();
				try {
					// Because the first clause requires PAIR, this branch runs for PAIR analyses
					// whose tumor-normal flag is not "true"; a missing flag parses as false. Only
					// inputs ending in ".seg" are loaded, and a sibling "_IGV.seg" file is
					// preferred. Every other analysis loads the input as VCF.
					if ("PAIR".equalsIgnoreCase(type.getAnalysisType())
							&& (!type.getAnalysisType().equalsIgnoreCase("PAIR") || !Boolean
									.parseBoolean(paramHash
											.get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG)))) {
						if (model.getInputFile().endsWith(".seg")) {
							if (new File(model.getInputFile() + "_IGV.seg")
									.exists()) {
								genomeView.loadFile(model.getInputFile()
										+ "_IGV.seg", FileType.SEG);
							}else{
								genomeView.loadFile(
										model.getInputFile(), FileType.SEG);
							}
						}

					} else {

						genomeView.loadFile(model.getInputFile(),
								FileType.VCF);
					}
				} catch (GPRException e) {
					JOptionPane.showMessageDialog(mainFrame, Messages.getMessage(150490),
							Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
					this.tabDataHolder.getChangeMap().firePropertyChange(
							"Failed", true);
					return false;
				}
				// BAMs come from the comma list in the job's "inputBamsForQC" property, falling
				// back to the model's first BAM when that list is empty.
				String bamList = (String) sureCallJobArguements
						.getJobArguements().getJobProperties()
						.get("inputBamsForQC");
				List<String> listBamFiles = PipelineUtil
						.convertStringToList(bamList);
				if(listBamFiles == null || listBamFiles.isEmpty()){
					listBamFiles = new ArrayList<String>();
					listBamFiles.add((String) model.getBamFiles().get(0));
				}
				boolean cnvOneSample = false; /* BAM files are not loaded for single-sample CNV tabs */
				if("CNV".equalsIgnoreCase(type.getAnalysisType()) && this.tabDataHolder.getModel().getTableTypeKey().equalsIgnoreCase(TriageTabType.ONESEQ_CNV.toString())){
					cnvOneSample = true;
				}
				if(!cnvOneSample){
					for (String bamName : listBamFiles) {
						if (null != bamName && !bamName.isEmpty()) {
							// A BAM whose ".bai" sibling is absent gets a warning and is skipped.
							File baiFile = new File(bamName + ".bai");
							if(!baiFile.exists()){
								JOptionPane.showMessageDialog(mainFrame, baiFile+ Messages.getMessage(151011),
										Messages.getMessage(150594),
										JOptionPane.WARNING_MESSAGE);
								continue;
							}
						}
						// Empty names are not loaded; the warning names the first data file's
						// input BAM instead. Load errors only warn, so one bad BAM does not abort
						// the tab.
						try {
							if (null != bamName && !bamName.isEmpty()) {
								genomeView.loadFile(bamName, FileType.BAM);

							} else {
								bamName = (String) ((AbstractSureCallDataFile)sureCallJobArguements
										.getJobArguements().getSureCallDataFile().getDataList().get(0))
										.getProperty("inputBAMFilePath");
								JOptionPane.showMessageDialog(mainFrame, bamName
										+ Messages.getMessage(151011),
										Messages.getMessage(150594),
										JOptionPane.WARNING_MESSAGE);
							}
						} catch (GPRException e) {
							JOptionPane.showMessageDialog(mainFrame, bamName
									+ Messages.getMessage(151011),
									Messages.getMessage(150594),
									JOptionPane.WARNING_MESSAGE);

						}catch (RuntimeException e) {
							JOptionPane.showMessageDialog(mainFrame, bamName
									+ Messages.getMessage(151011),
									Messages.getMessage(150594),
									JOptionPane.WARNING_MESSAGE);

						}
					}
				}
				ArrayList trackList = new ArrayList();
				ArrayList trackTypes = new ArrayList();
				// Track names are a comma-separated pipeline property; all missing ones go into
				// one warning, each on its own line after "-".
				String trackStr = PipelineUtil
						.getProperty("TRIAGE_TRACK_FILE_NAMES");
				if (trackStr != null && trackStr.trim().length() > 0) {
					String tracks[] = trackStr.split("[,]");
					if (tracks != null && tracks.length > 0) {
						ArrayList missingTracks =new ArrayList();
						getDesignTracks(trackList, trackTypes, tracks, model,missingTracks);
						if(missingTracks.size() > 0){
							JOptionPane.showMessageDialog(mainFrame,
									Messages.applyPattern(152590, new String[]{String.join("\n-", missingTracks)}), 
									Messages.getMessage(150594),JOptionPane.WARNING_MESSAGE);
						}
						genomeView.loadFile(trackList, trackTypes);

					}
				}
				genomeView
						.setCategories(model.getCategoryNames() != null ? model
								.getCategoryNames() : new String[0]);
				// Old highlights are cleared first so that a reload does not stack regions.
				genomeView.clearHighlights();
				for (VcfRegionForHighlight reg : list) {
					genomeView.addRegionForHighlight(reg);
				}
				// Intervals come from the first track file that exists; a FileNotFoundException
				// falls to the outer catch and fails the load.
				final Map<String, List<InnerInterval>> intervalsFromDesign = getIntervalsFromDesign(trackList);
				final JTextField locTxtField = genomeView.getLocTxtField();
				if (intervalsFromDesign != null && !intervalsFromDesign.isEmpty() && locTxtField != null) {
					// Checks typed locations against the design. Every insertion restarts a 5
					// second wait, so only the last text entered in a burst is checked; deletions
					// are ignored.
					DocumentListener locTxtFieldListener = new DocumentListener() {
						Timer timer = new Timer();
						TimerTask task;
						// We use the following two to remember where info was given last to reduce repetition
						int lastGapAt = 0;
						String lastGapChr = null;

						@Override
						public void changedUpdate(DocumentEvent e) {
						}

						@Override
						public void insertUpdate(DocumentEvent e) {
							if (task != null) {
								task.cancel();
								// purge drops the cancelled task from the timer queue so that
								// repeated typing does not build it up.
								timer.purge();
							}
							InnerInterval interval = getInterval(locTxtField.getText());
							if (interval != null) {
								scheduleTask(interval);
							}
						}

						/**
						 * Schedule a task to check if the location string is gap or not.
						 * 
						 * @param interval
						 */
						private synchronized void scheduleTask(final InnerInterval interval) {
							task = new TimerTask() {
								@Override
								public void run() {
									System.out.println("interval.chr " + interval.chr + " interval.start " + interval.start
											+ " interval.stop " + interval.stop);
									// Both ends are searched in the chromosome's sorted intervals.
									// Different results mean the span touches more than one
									// interval or gap; spans under 200 bases are then judged by
									// their midpoint, rounded up. For example, 101-250 sums to
									// 351, giving midpoint 176.
									List<InnerInterval> intervals = intervalsFromDesign.get(interval.chr);
									if (intervals != null && !intervals.isEmpty()) {
										int indexStart = findIntersectingInterval(intervals, interval.start);
										int indexStop = findIntersectingInterval(intervals, interval.stop);
										if (indexStart != indexStop) {
											// If size of tag < 200 then check if it's in a gap
											if (interval.stop - interval.start < 200) {
												int midpoint = ((interval.start + interval.stop) % 2 == 0) ? ((interval.start + interval.stop) / 2)
														: ((interval.start + interval.stop) / 2 + 1);
												int index = findIntersectingInterval(intervals, midpoint);
												if (index < 0) {
													String locText = locTxtField.getText();
													// The balloon appears only if the field still shows
													// the same interval; equals compares chromosome and
													// start only.
													if (interval.equals(getInterval(locText))) {
														SCBalloonTipBox baloon = (((AbstractSureCallDataFile)sureCallJobArguements
																.getJobArguements().getSureCallDataFile().getDataList().get(0))
																.getDesignInfo().get("ASSAY").toString().equalsIgnoreCase("ASSAY_SURESELECT"))
																? new SCBalloonTipBox(locTxtField, Messages.getMessage(152425, new String[] {
																		Messages.getMessage(152206), interval.chr + ":" + midpoint }))
																		: new SCBalloonTipBox(locTxtField, Messages.getMessage(152424,
																				new String[] { Messages.getMessage(152206), interval.chr + ":" + midpoint }));
														baloon.show();
													}
													return;
												}
											}
										} else {
											// Both ends lie in the same gap. The message is
											// suppressed unless the gap index differs from the
											// last one and the chromosome differs from the last
											// one.
											if (indexStart < 0 && indexStart != lastGapAt && !interval.chr.equals(lastGapChr)) {
												lastGapAt = indexStart;
												lastGapChr = interval.chr;
												String locText = locTxtField.getText();
												if (interval.equals(getInterval(locText))) {
													SCBalloonTipBox baloon = (((AbstractSureCallDataFile)sureCallJobArguements
															.getJobArguements().getSureCallDataFile().getDataList().get(0))
															.getDesignInfo().get("ASSAY").toString().equalsIgnoreCase("ASSAY_SURESELECT"))
															? new SCBalloonTipBox(locTxtField, Messages.getMessage(152425, new String[] {
																	Messages.getMessage(152422), locText }))
																	: new SCBalloonTipBox(locTxtField, Messages.getMessage(152424,
																			new String[] { Messages.getMessage(152422), locText }));
													baloon.show();
												}
												return;
											}
										}
									}
									// Reached when no gap message was shown; resetting lets the
									// next gap be reported again.
									lastGapAt = 0;
									lastGapChr = null;
								}
							};
							// Runs on the Timer's own thread after 5000 ms, not on the Swing event
							// thread.
							timer.schedule(task, 5000);
						}

						@Override
						public void removeUpdate(DocumentEvent e) {
						}

						// Parses "chr:start-stop" after removing commas, so "chr1:1,000-2,000"
						// gives chr1, 1000, 2000. It returns null when there is no colon after the
						// first character, no dash after the colon, or a non-numeric bound.
						private InnerInterval getInterval(String str) {
							InnerInterval interval = null;
							if (str != null) {
								int colon = str.indexOf(":");
								int dash = str.indexOf("-");
								if (colon > 0 && dash > colon) {
									try {
										interval = new InnerInterval(str.substring(0, colon), getIntFromLocStr(str.substring(colon + 1, dash)),
												getIntFromLocStr(str.substring(dash + 1)));
										return interval;
									} catch (NumberFormatException nfe) {
										// we simply do nothing
									}
								}
							}
							return null;
						}

						/**
						 * Just in case the location string has comma(s).
						 * 
						 * @param str
						 * @return
						 */
						private String getIntFromLocStr(String str) {
							String[] tmp = str.split(",");
							StringBuffer buff = new StringBuffer();
							for (int i = 0; i < tmp.length; i++) {
								buff.append(tmp[i]);
							}
							return buff.toString();
						}

						/**
						 * Find if an <code>InnerInterval</code> intersects with any of the intervals given by intervals.  The definition
						 * for intersect is that the point is inside.
						 * 
						 * @param intervals the list of the intervals of interest. This list must be sorted first
						 * @param point the point
						 * @return the index of the thing that intersects at, a negative number if not found. 
						 */
						private int findIntersectingInterval(List<InnerInterval> intervals, int point) {
							// Binary search over intervals sorted by start and not overlapping. It
							// returns the index whose inclusive range holds the point, else
							// -(insertionPoint + 1), which is always negative. With [10-20] and
							// [30-40], point 25 gives low 1, so it returns -2.
							int low = 0, high = intervals.size() - 1;
							while (low <= high) {
								int mid = (low + high) >>> 1;
								InnerInterval current = intervals.get(mid);
								if (current.getStop() < point)
									low = mid + 1;
								else if (current.getStart() <= point)
									return mid;
								else
									high = mid - 1;
							}
							return -(low + 1); // key not found.
						}
					};
					locTxtField.getDocument().addDocumentListener(locTxtFieldListener);
				}
				// An empty results table zooms to the first design interval, in chrNames order, or
				// else to the configured default location if one is set.
				if (this.tabDataHolder.getTable().getRowCount() <= 0) {
					String locus = "";
					if(intervalsFromDesign != null && !intervalsFromDesign.isEmpty()){
						for (int chrIndex = 0; chrIndex < chrNames.length; chrIndex++) {
							List<InnerInterval> interval = intervalsFromDesign.get(chrNames[chrIndex]);
							if (interval != null && !interval.isEmpty()) {
								// toString yields "chr:start-stop" with the 1-based start computed
								// when the file was read.
								locus = interval.get(0).toString();
								break;
							}
						}	
					}
					if(locus != null && !locus.isEmpty()){
						genomeView.zoomToLocus(locus);
					}
					else{
						String def_loc = PipelineUtil
								.getProperty("DEFAULT_GENOME_LOCATION");
						if (null != def_loc && !def_loc.trim().isEmpty()) {
							genomeView.zoomToLocus(def_loc);
						}
					}
					
				}
				this.tabDataHolder.getChangeMap().firePropertyChange(
						"Completed", true);
				return true;
			} catch (Exception e) {
				JOptionPane.showMessageDialog(mainFrame,
						Messages.getMessage(150491),
						Messages.getMessage(150198),
						JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
				this.tabDataHolder.getChangeMap().firePropertyChange("Failed",
						true);
			}

			return false;
		}

		return true;
	}

	/**
	 * Registers help text for the location field, the navigation panel and the popup button; the
	 * view must already exist.
	 */
	private void getContextHelper() {
		JTextField track = genomeView.getLocTxtField();
		ContextHelper.getInstance().registerCompForHelp(track,
				new String[] { 
				Messages.getMessage(152437),String.valueOf(3) });
		
		JComponent navigationPanel = genomeView.getNavigationPanel();
		ContextHelper.getInstance().registerCompForHelp(navigationPanel,
				new String[] {
				Messages.getMessage(152438)});
		JButton iGVPopupButton = genomeView.getPopupButton();
		ContextHelper.getInstance().registerCompForHelp(iGVPopupButton,
				new String[] { Messages.getMessage(152439)});

	}

	/**
	 * Maps each triage menu's text to its submenu items and gives the map to the view; this
	 * happens only when the frame is a SureCallTriageFrame. Errors are printed and never
	 * propagated.
	 */
	private void getAndSetTriageMenuList() {

		try {
			if (mainFrame != null && mainFrame instanceof SureCallTriageFrame) {
				List<MenuPane> menuList = ((SureCallTriageFrame) mainFrame)
						.getTriageMenuPanel().getMenus();
				Map<String, List<JMenuItem>> selectionMap = new HashMap<String, List<JMenuItem>>();
				for (MenuPane menuPane : menuList) {
					List<JMenuItem> subMenuList = menuPane.getSubMenus();
					selectionMap.put(menuPane.getText(), subMenuList);
				}
				genomeView.setTriageMenuMap(selectionMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public SureCallJobArguements getSureCallJobArguements() {
		return sureCallJobArguements;
	}

	public void setSureCallJobArguements(
			SureCallJobArguements sureCallJobArguements) {
		this.sureCallJobArguements = sureCallJobArguements;
	}

	public GPRFrame getMainFrame() {
		return mainFrame;
	}

	public void setMainFrame(GPRFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	public TabDataHolder getTabDataHolder() {
		return tabDataHolder;
	}

	public void setTabDataHolder(TabDataHolder tabDataHolder) {
		this.tabDataHolder = tabDataHolder;
	}

	/**
	 * Matches BAM, VCF and GENOME ignoring case; null, blank or any other text gives Track.
	 */
	private FileType getFileTypeFor(String fileType) {
		if (fileType != null && fileType.trim().length() > 0) {
			if (fileType.toUpperCase().equals("BAM")) {
				return FileType.BAM;
			} else if (fileType.toUpperCase().equals("VCF")) {
				return FileType.VCF;
			} else if (fileType.toUpperCase().equals("GENOME")) {
				return FileType.GENOME;
			}
		}
		return FileType.Track;
	}

	/**
	 * Reads only the first existing file in the list. Lines that start with "chr" are split on
	 * tabs, and each start is shifted by one: "chr1\t99\t200" becomes chr1:100-200. Each
	 * chromosome's list is sorted afterwards, which the binary search needs and which also makes
	 * the parallel stream's order irrelevant. Returns null when no listed file exists.
	 */
	private Map<String, List<InnerInterval>> getIntervalsFromDesign(ArrayList<String> list)
			throws FileNotFoundException {
		BufferedReader reader = null;
		for (String location : list) {
			File file = new File(location);
			if (file.exists()) {
				reader = new BufferedReader(new FileReader(file));
				break;
			}
		}
		if (reader != null) {
			Map<String, List<InnerInterval>> intervalsByChr = reader.lines().parallel()
					.filter(b -> { return b.trim().length() > 0 && b.startsWith("chr");})
					.map(a -> { return a.split("\t"); })
					.map(b -> { return new InnerInterval(b[0], Integer.parseInt(b[1]) + 1, Integer.parseInt(b[2])); })
					.collect(Collectors.groupingBy(InnerInterval::getChr));
			for (String chr : intervalsByChr.keySet()) {
				Collections.sort(intervalsByChr.get(chr));
			}
			return intervalsByChr;
		}
		return null;
	}
	
	@Override
	public void setSureCallJobArguments(SureCallJobArguements sureCallJobArguements){
		this.sureCallJobArguements = sureCallJobArguements;
	}
	
	/**
	 * Interval with an interned chromosome name and inclusive bounds. Ordering and equality use
	 * chromosome then start, so stop is ignored when comparing.
	 */
	final class InnerInterval implements Comparable<InnerInterval> {
		String chr;
		int start;
		int stop;
		
		public String getChr() {
			return chr;
		}

		public void setChr(String chr) {
			this.chr = chr;
		}

		public int getStart() {
			return start;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public int getStop() {
			return stop;
		}

		public void setStop(int stop) {
			this.stop = stop;
		}

		public InnerInterval(String chr, int start, int stop){
			this.chr = chr.intern();
			this.start = start;
			this.stop = stop;
		}
		
		public InnerInterval(String chr, String start, String stop) {
			this.chr = chr.intern();
			this.start = Integer.parseInt(start);
			this.stop = Integer.parseInt(stop);
		}
		
		@Override
		public String toString() {
			return chr + ":" + start + "-" + stop;
		}
		
		/**
		 * Inclusive length: 100-200 gives 101.
		 */
		public int length(){
			return stop - start + 1;
		}
		
		@Override
		public int compareTo(InnerInterval o) {
			int res = chr.compareTo(o.chr);
			if(res == 0){
				res = Integer.compare(start, o.start);
			}
			return res;
		}
		
		@Override
		public boolean equals(Object o){
			if(o == null || !(o instanceof InnerInterval)){
				return false;
			}
			return compareTo((InnerInterval) o) == 0;
		}
		
	}

	@Override
	public boolean isLoaded() {
		return isLoaded;
	}

	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	/**
	 * The button is passed to the view at each load, so it must be set before load.
	 */
	public JButton getBookmarkMenu() {
		return bookmarkMenu;
	}

	public void setBookmarkMenu(JButton bookmarkMenu) {
		this.bookmarkMenu = bookmarkMenu;
	}
}

/*
 * Builds the triage window's top bar: a logo on the west, a help icon on the east, and a menu bar
 * whose MenuPane entries come from setMenus and are laid out by init. assignActions binds Swing
 * Actions to leaf items by action name. loadMenus reads the job's analysis type, reference,
 * variant-site and translocation settings, adds a plugin menu and caches the workflow items. After
 * that, "status" and "Completed" property events and tabChanged calls decide which items are
 * visible or enabled. The expected order is setMenus, init, assignActions, loadMenus and then
 * events, because changeButtonStatus uses the items cached by loadMenus.
 */
package com.telvizo.genepanel.ui.menu;

import com.telvizo.cgh.ui.components.GPRIcon;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.embedigv.MyIGV;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.job.TriageAnalysisTabKey;
import com.telvizo.genepanel.ui.model.TriageTabData;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.ui.triagePlugins.ITriagePlugin;
import com.telvizo.genepanel.ui.triagePlugins.TriagePluginFactory;
import com.telvizo.genepanel.ui.view.HelpUIResource;
import com.telvizo.genepanel.ui.viewer.FileType;
import com.telvizo.genepanel.ui.viewer.IGenomeDisplay;
import com.telvizo.genepanel.ui.viewer.ISCTriageTabChangeObserver;
import com.telvizo.genepanel.ui.viewer.SCTriageTabbedPane;
import com.telvizo.genepanel.ui.viewer.TabDataHolder;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.GPRException;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.broad.igv.track.Track;

/**
 * Listens for job status and completion events, and is told of tab switches so it can re-apply the
 * per-tab menu rules.
 */
public class TriageMenuPane extends GPRPanel implements PropertyChangeListener, ISCTriageTabChangeObserver{
  private static final long serialVersionUID = 1L;

  private FancyMenuBar triageMenuBarLeft;

  /**
   * The map handed to assignActions, keyed by each item's action name.
   */
  private Map<Object, Object> triageActionMap;

  /**
   * The configured top-level menus; getMenu, getSubMenu and the visibility passes search only this
   * list, not the plugin menu.
   */
  private List<MenuPane> menus;

  /**
   * The workflow items from here down to upload stay null until loadMenus finds them by component
   * name; changeButtonStatus dereferences them directly.
   */
  SubMenuPane checkOut = null;

  SubMenuPane checkIn = null;

  SubMenuPane signOff = null;

  SubMenuPane unlock = null;

  SubMenuPane upload = null;
  /**
   * String form of the job's AnalysisType, or null when the job has none; compared against "CNV",
   * "AIO", "TUMOR", "TRIO" and "SINGLE_SAMPLE".
   */
  private String analysisType;
  /**
   * True when the job's SELECTED_VARIANT_SITE property holds a value other than "<NA>" or
   * "<<NA>>"; it feeds getRecordTypeValue and the "_KV" tab-key suffix.
   */
  private boolean isSiteSelectedForAnalysis;
  private boolean isTranslocationWF;
  /**
   * Set only for CNV jobs, from SELECTED_REFERENCE, using the same "<NA>" rule.
   */
  private boolean setReferenceSelectedForAnalysis;
  /**
   * Flipped by the show/hide track listener together with the matching path in the tab's igvData.
   */
  protected boolean showRegionTracks;
  protected boolean showExonTracks;
  /**
   * Data of the tab now shown, replaced on every tabChanged; the track toggle listener reads this
   * field, so it acts on the current tab.
   */
  private TriageTabData tabData;
  /**
   * Set in loadMenus and refreshed in tabChanged when the new tab carries SureCall job arguments;
   * the toggle listener reads the QC flag from it.
   */
  private JobArguments jobArguments;
  private IGenomeDisplay genomeDisplay;
  private JMenu genomeViewerMenu;

  @SuppressWarnings("LEAK_THIS")
  public TriageMenuPane() {
    // Only the logo (west) and help icon (east) are added here; the menu bar is created but joins
    // the layout only when init calls getContainerForMenu.
    super(new BorderLayout());
    setOpaque(false);

    add(getLogo(), BorderLayout.WEST);

    HelpUIResource help = new HelpUIResource(new Dimension(70, 70));
    help.getHelpLabel().setToolTipText(Messages.getMessage(152462));
    this.add(help, BorderLayout.EAST);

    setTriageMenuBarLeft(new FancyMenuBar());
    getTriageMenuBarLeft().setOpaque(false);
    this.setOpaque(false);
  }

  private GPRPanel getLogo() {
    GPRPanel containForMenu = new GPRPanel();
    BufferedImage jideImage = null;
    // The image is resolved relative to GPRIcon's package on the classpath.
    URL url = GPRIcon.class.getResource("jideIcons/surecall-logo.png");
    try {
      jideImage = ImageIO.read(url);
    } catch (IOException ex) {
      ex.printStackTrace();
    }

    containForMenu.setOpaque(false);

    // adding an empty box to create whitespace on left side the of logo
    containForMenu.add(new Box.Filler(new Dimension(10, 10), new Dimension(10, 10),
        new Dimension(10, 10)));

    ImageIcon im = new ImageIcon(jideImage);

    containForMenu.add(new JLabel(im));
    return containForMenu;
  }

  /**
   * Nests the menu bar so that a stretchable filler in the centre pushes it to the east edge of a
   * strip placed at the bottom of the wrapper; the wrapper is added with no constraint, so
   * BorderLayout puts it in the centre between logo and help icon.
   */
  private void getContainerForMenu() {
    GPRPanel containForMenu = new GPRPanel(new BorderLayout());
    containForMenu.setOpaque(false);
    // empty space around the menu bar
    Box.Filler west =
        new Box.Filler(new Dimension(10, 10), new Dimension(10, 10),
            new Dimension(10000, 10000));
    west.setOpaque(false);
    containForMenu.add(west, BorderLayout.CENTER);

    GPRPanel menuContainer = new GPRPanel(new BorderLayout());
    menuContainer.setOpaque(false);
    Box.Filler bs =
        new Box.Filler(new Dimension(10, 10), new Dimension(10, 10), new Dimension(10000, 10000));
    bs.setOpaque(false);
    menuContainer.add(bs, BorderLayout.CENTER);

    GPRPanel menuContainerParent = new GPRPanel();
    menuContainerParent.setOpaque(false);
    menuContainerParent.add(getTriageMenuBarLeft());
    menuContainer.add(menuContainerParent, BorderLayout.EAST);

    containForMenu.add(menuContainer, BorderLayout.SOUTH);

    add(containForMenu);
  }

  /**
   * setMenus must be called first, since the loop walks getMenus; each call also adds another
   * wrapper panel.
   */
  public void init() {
    getContainerForMenu();
    for (MenuPane menu : getMenus()) {
      // A non-null isLast flag selects FancyMenuBar's two-argument add with that flag; otherwise
      // the plain add is used.
      if (menu.getIsLast() != null) {
        getTriageMenuBarLeft().add(menu, menu.getIsLast().booleanValue());
      } else {
        getTriageMenuBarLeft().add(menu);
      }
    }
  }

  /**
   * Linear scan on visible text; returns the first menu whose title equals the localized string,
   * or null. Callers in this class dereference the result at once, so those titles must be
   * configured.
   */
  public MenuPane getMenu(String menuTitle) {
    for (MenuPane menu : getMenus()) {
      if (menu.getText() != null && menu.getText().equals(menuTitle)) {
        return menu;
      }
    }
    return null;
  }

  /**
   * Matches on component name, not text, across two levels: children of SubMenu groups and direct
   * items. Callers pass localized message strings, so items must be named with them; returns the
   * first match or null.
   */
  public SubMenuPane getSubMenu(String name) {
    for (MenuPane menu : this.getMenus()) {
      for (JMenuItem subMenuItem : menu.getSubMenus()) {
        if (subMenuItem instanceof SubMenu) {
          SubMenu subMenu = (SubMenu) subMenuItem;
          for (SubMenuPane subMnu : subMenu.getMenuPane()) {
            if (subMnu.getName() != null && subMnu.getName().equals(name)) {
              return subMnu;
            }
          }
        } else {
          if (subMenuItem.getName() != null && subMenuItem.getName().equals(name)) {
            return (SubMenuPane) subMenuItem;
          }
        }
      }
    }
    return null;

  }

  /**
   * For each leaf with a non-empty action name, the mapped Action is set when one exists and init
   * is then called either way; a null map leaves every item uninitialised. Direct items are cast
   * to SubMenuPane, so every non-SubMenu entry must be one.
   */
  public void assignActions(Map<Object, Object> actionMap) {
    this.triageActionMap = actionMap;

    for (MenuPane menu : this.getMenus()) {

      for (JMenuItem subMenuItem : menu.getSubMenus()) {
        if (subMenuItem instanceof SubMenu) {
          SubMenu subMenu = (SubMenu) subMenuItem;
          for (SubMenuPane subMnu : subMenu.getMenuPane()) {
            if (subMnu.getActionName() != null && !subMnu.getActionName().isEmpty()
                && triageActionMap != null) {

              if (triageActionMap.get(subMnu.getActionName()) != null) {
                subMnu.setAction((Action) this.triageActionMap.get(subMnu.getActionName()));
              }
              subMnu.init();
            }
          }
        } else {
          SubMenuPane subMenu = (SubMenuPane) subMenuItem;
          if (subMenu.getActionName() != null && !subMenu.getActionName().isEmpty()
              && triageActionMap != null) {
            if (triageActionMap.get(subMenu.getActionName()) != null) {
              subMenu.setAction((Action) this.triageActionMap.get(subMenu.getActionName()));
            }
            subMenu.init();
          }

        }

      }

    }

  }

  /** @return the TriageMenuBar */
  public FancyMenuBar getTriageMenuBarLeft() {
    return triageMenuBarLeft;
  }

  /**
   * @param triageMenuBarLeft the TriageMenuBar to set
   */
  public void setTriageMenuBarLeft(FancyMenuBar triageMenuBarLeft) {
    this.triageMenuBarLeft = triageMenuBarLeft;
  }

  public List<MenuPane> getMenus() {
    return menus;
  }

  public void setMenus(List<MenuPane> menus) {
    this.menus = menus;
  }


  /**
   * The plugin menu goes straight onto the bar, not into menus, so getMenu and the tab visibility
   * passes never touch it; nothing is added when plugins is null.
   */
  @SuppressWarnings("ResultOfObjectAllocationIgnored")
  public void createPluginsMenu(final List<ITriagePlugin> plugins,
      final SCTriageTabbedPane triageTabbedPane, List<String> jobFolderPaths) {
    if (null != plugins) {
      final MenuPane mnuPlugins =
          new MenuPane(Messages.getMessage(150891),
              "jideIcons/analysis_method.png", null, Boolean.TRUE);
      getTriageMenuBarLeft().add(mnuPlugins, true);

      for (final ITriagePlugin plugin : plugins) {
        JMenuItem pluginMenuItem = new JMenuItem(plugin.getName());
        mnuPlugins.add(pluginMenuItem);
        pluginMenuItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // With no rows selected a click does nothing.
            int[] rows = triageTabbedPane.getTable().getSelectedRows();

            if (null != rows && rows.length > 0) {
              // Rows with equal field values are merged.
              Set<Map<String, String>> selected = new HashSet<Map<String, String>>();
              String header = null;

              for (int i = 0; i < rows.length; i++) {
                // getActualRowAt maps the selected view row through the JIDE wrapper models
                // (sorting, filtering) to the underlying row before its fields are read.
                selected.add(triageTabbedPane.getModel().getAllFields(
                    TableModelWrapperUtils.getActualRowAt(triageTabbedPane.getTable().getModel(), rows[i])));
              }

              // The header passed is always null; a non-null return value is shown as an error
              // dialog.
              String result = plugin.execute(header, selected);
              if (null != result) {
                JOptionPane.showMessageDialog(null, result,
                    Messages.getMessage(150198),
                    JOptionPane.ERROR_MESSAGE);
              }
            }
          }
        });
      }
    }
  }

  /**
   * The label starts from whether the track is loaded now, then a listener on the genome viewer
   * menu (message 150537) recomputes it each time that menu opens. dataSet is captured here, so
   * the listener keeps using the tab data given at creation.
   */
  public SubMenuPane getShowHideTrackMenu(final TriageTabData dataSet, final String trackTypeName,
      String displayText1, String displayText2, final JobArguments jobArgs,
      final IGenomeDisplay igv) {


    final SubMenuPane mnuShow = new SubMenuPane(displayText1);
    // For example, track id "S1" and type "RegionsBelowThreshold.bed" give
    // "S1_RegionsBelowThreshold.bed", which is the name searched among loaded tracks.
    String name = jobArgs.getTabSpecificTrackID(dataSet.getTabDisplayName()) + "_" + trackTypeName;

    boolean trackLoaded = isTrackLoaded(name, igv);

    if (trackLoaded) {
      mnuShow.setText(displayText2);
      if (name.contains("RegionsBelowThreshold.bed")) {
      } else if (name.contains("ExonsBelowThreshold.bed")) {
      }
    } else {
      mnuShow.setText(displayText1);
      if (name.contains("RegionsBelowThreshold.bed")) {
      } else if (name.contains("ExonsBelowThreshold.bed")) {
      }
    }

    addListenerToShowHideTrack(jobArgs, dataSet, mnuShow, trackTypeName, igv);
    final String hideText = displayText2;
    final String showText = displayText1;
    getMenu(Messages.getMessage(150537)).getMenu().addPopupMenuListener(
        new PopupMenuListener() {

          @Override
          public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

            // On the tab named by message 151369 the toggle is forced to its "show" text and
            // disabled; elsewhere the name is rebuilt from the sample id.
            if (dataSet.getTabDisplayName().equals(
                Messages.getMessage(151369))) {
              mnuShow.setText(showText);
              mnuShow.setEnabled(false);
            } else {
              mnuShow.setEnabled(true);
              String trackName = dataSet.getSampleId() + "_" + trackTypeName;
              if (isTrackLoaded(trackName, igv)) {
                mnuShow.setText(hideText);
              } else {
                mnuShow.setText(showText);
              }
            }
          }

          @Override
          public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

          }

          @Override
          public void popupMenuCanceled(PopupMenuEvent e) {

          }
        });
    return mnuShow;
  }

  /**
   * igv must be a MyIGV because of the cast. A track counts as loaded only on an exact name match;
   * the loop checks every track with no early exit.
   */
  public boolean isTrackLoaded(String trackName, IGenomeDisplay igv) {
    MyIGV ig = (MyIGV) igv;
    List<Track> list = ig.getAllTracks(true);
    boolean loaded = false;
    for (Track pt : list) {
      if (pt.getName().equals(trackName)) {
        loaded = true;
      }
    }
    return loaded;
  }

  private void addListenerToShowHideTrack(final JobArguments jobArgs,
      final TriageTabData triageTabData, final JMenuItem showTrack, final String displayName,
      final IGenomeDisplay igvGenomeDisp) {
    // The click handler uses the tabData and jobArguments fields at click time rather than the
    // arguments given here, so it always acts on the current tab.
    final MyIGV igv = (MyIGV) igvGenomeDisp;
    showTrack.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {

        boolean isQCFlagEnable = false;
        String qcMetricFlag =
            (String) jobArguments.getSureCallDataFile().getAnalysisMethod().getParamHashMap()
                .get(IParameters.QC_METRIC_FLAG);
        // Boolean.parseBoolean yields true only for "true" in any case; a missing or other value
        // leaves QC off, so an error dialog is shown and nothing else happens.
        if (qcMetricFlag != null) {
          isQCFlagEnable = Boolean.parseBoolean(qcMetricFlag);
        }

        if (!isQCFlagEnable) {
          JOptionPane.showMessageDialog(null, Messages.getMessage(152137),
              Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);

          return;
        }
        // CYTO_CNV tabs have no per-sample threshold tracks, so the click is ignored there.
        if (!tabData.getTabKey().equalsIgnoreCase("CYTO_CNV")) {

          String trackName = tabData.getSampleId() + "_" + displayName;
          Track track = null;
          boolean trackLoaded = false;
          List<Track> list = igv.getAllTracks(true);
          for (Track pt : list) {
            if (pt.getName().equals(trackName)) {
              track = pt;
              trackLoaded = true;
            }
          }
          // When loaded, the click hides the track: it removes it, refreshes the viewer, and
          // clears the flag and stored path for that track type.
          if (track != null && trackLoaded) {
            List<Track> tracks = new ArrayList<Track>();
            tracks.add(track);
            igv.removeTracks(tracks);
            igv.refresh();
            if (displayName.equalsIgnoreCase("RegionsBelowThreshold.bed")) {
              showRegionTracks = false;
              tabData.igvData.setRegionsBelowThresholdTrackPath(null);
            }
            if (displayName.equalsIgnoreCase("ExonsBelowThreshold.bed")) {
              showExonTracks = false;
              tabData.igvData.setExonsBelowThresholdPath(null);
            }
          } else {
            // For example, folder "/jobs/42" and sample "S1" with ExonsBelowThreshold.bed give
            // "/jobs/42/S1_ExonsBelowThreshold.bed" on a Unix-style separator; the flag and path
            // are stored before the load is tried.
            String trackPath = tabData.getJobFolderPath() + File.separator + trackName;
            if (displayName.equalsIgnoreCase("RegionsBelowThreshold.bed")) {
              showRegionTracks = true;
              tabData.igvData.setRegionsBelowThresholdTrackPath(trackPath);
            }
            if (displayName.equalsIgnoreCase("ExonsBelowThreshold.bed")) {
              showExonTracks = true;
              tabData.igvData.setExonsBelowThresholdPath(trackPath);
            }

            try {
              igvGenomeDisp.loadFile(trackPath, FileType.Track);
            } catch (GPRException e1) {
              JOptionPane.showMessageDialog(null,
                  Messages.applyPattern(151438, new Object[] {trackName}),
                  Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      }
    });
  }

  // create the menu dynamically based on the plugins we found
  @SuppressWarnings("null")
  public void loadMenus(TabDataHolder holder, SureCallJobArguements sureCallJobArguements,
      List<String> jobFolderPaths,
      final SCTriageTabbedPane triageTabbedPane,
      IGenomeDisplay genDisp) {

    // COMMON_STORAGE_DIR must be present in the job properties, since toString is called on its
    // value; plugins are discovered under that directory.
    File thorStorgePath =
        new File(sureCallJobArguements.getJobArguements().getJobProperties()
            .get("COMMON_STORAGE_DIR").toString());
    List<ITriagePlugin> plugins = TriagePluginFactory.discoverPlugins(thorStorgePath, null);
    JobArguments jobArguments = sureCallJobArguements.getJobArguements();
    AnalysisType atype = jobArguments.getAnalysisType();
    analysisType = atype == null ? null : atype.toString();

    AbstractSureCallDataFile sureCallDatFile = null;
    sureCallDatFile = (AbstractSureCallDataFile) jobArguments.getSureCallDataFile();
    // For CNV jobs only, "<NA>" or "<<NA>>" means no reference; an absent property leaves the flag
    // unchanged.
    if (analysisType != null && analysisType.equalsIgnoreCase("CNV")) {
      String referenceSelected = (String) sureCallDatFile.getProperty("SELECTED_REFERENCE");
      if (referenceSelected != null) {
        if (referenceSelected.equalsIgnoreCase("<NA>")
            || referenceSelected.equalsIgnoreCase("<<NA>>")) {
          setReferenceSelectedForAnalysis = false;
        } else {
          setReferenceSelectedForAnalysis = true;
        }
      }
    }
    // If Variant Site is selected for analysis
    try {
      // Any exception while reading the variant-site property clears the flag after the trace is
      // printed.
      String siteSelectedForAnalysis =
          (String) sureCallDatFile.getProperty("SELECTED_VARIANT_SITE");
      if (siteSelectedForAnalysis != null) {
        if (siteSelectedForAnalysis.equalsIgnoreCase("<NA>")
            || siteSelectedForAnalysis.equalsIgnoreCase("<<NA>>")) {
          isSiteSelectedForAnalysis = false;
        } else {
          isSiteSelectedForAnalysis = true;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      isSiteSelectedForAnalysis = false;
    }

    // If Trans location is selected for analysis
    isTranslocationWF = PipelineUtil.runtransLocation(sureCallJobArguements);

    // Shared state is set before the report pass below, which reads analysisType and the two
    // workflow flags through getRecordTypeValue.
    createPluginsMenu(plugins, triageTabbedPane, jobFolderPaths);
    TriageTabData currentTabData = holder.getModel().getTriageTabData();
    genomeDisplay = genDisp;
    this.jobArguments = jobArguments;
    tabData = currentTabData;

    setReportSubMenu();

    // These lookups use component names; a missing item stays null and changeButtonStatus then
    // fails on it.
    checkOut = getSubMenu(Messages.getMessage(150359));

    checkIn = getSubMenu(Messages.getMessage(150358));

    signOff = getSubMenu(Messages.getMessage(150464));

    unlock = getSubMenu(Messages.getMessage(150708));

    upload = getSubMenu(Messages.getMessage(152512));

  }

  /**
   * Runs on the "Completed" event, once the genome display can supply its viewer menu; it needs
   * tabData, jobArguments and genomeDisplay from loadMenus.
   */
  private void initializeIGVMenus() {
    MenuPane mnu = getMenu(Messages.getMessage(150537));
    final SubMenuPane showHideTrackMenu =
        getShowHideTrackMenu(tabData, "RegionsBelowThreshold.bed",
            Messages.getMessage(151136),
            Messages.getMessage(151137), jobArguments, genomeDisplay);
    mnu.add(showHideTrackMenu);

    // Adding each toggle to the submenu list as well as to the Swing menu lets getSubMenu find it,
    // which tabChanged needs before it touches the toggles and viewer menu.
    mnu.getSubMenus().add(showHideTrackMenu);

    final SubMenuPane showHideTrackMenu1 =
        getShowHideTrackMenu(tabData, "ExonsBelowThreshold.bed",
            Messages.getMessage(151270),
            Messages.getMessage(151271), jobArguments, genomeDisplay);
    mnu.add(showHideTrackMenu1);
    mnu.getSubMenus().add(showHideTrackMenu1);

    setGenomeViewerMenu(genomeDisplay.getViewerMenu());

    mnu.add(getGenomeViewerMenu());

    // On a CYTO_CNV tab both toggles and the viewer menu start hidden.
    boolean enableTracks = !(tabData.getTabKey().equals("CYTO_CNV"));
    showHideTrackMenu.setVisible(enableTracks);
    getGenomeViewerMenu().setVisible(enableTracks);
    showHideTrackMenu1.setVisible(enableTracks);
  }

  private void setReportSubMenu() {
    showHideSubMenu(getMenu(Messages.getMessage(150544)));
  }

  /**
   * Shows an item when its supported-type list is null, empty or contains the job's record value;
   * any item that is not a SubMenu must be a SubMenuPane because of the cast.
   */
  private void showHideSubMenu(MenuPane mnReport) {
    for (int i = 0; i < mnReport.getSubMenus().size(); i++) {
      JMenuItem item = (JMenuItem) mnReport.getSubMenus().get(i);
      if (item instanceof SubMenu) {
        SubMenu subMenu = (SubMenu) item;
        List<Integer> typeList = subMenu.getSupportedAnalysisType();
        int atValue = getRecordTypeValue();
        boolean enabled = false;
        if (typeList == null || typeList.isEmpty()) {
          enabled = true;
        } else if (typeList.contains(atValue)) {
          enabled = true;
        }
        subMenu.setVisible(enabled);
      } else {
        SubMenuPane subMenu = (SubMenuPane) item;
        List<Integer> typeList = subMenu.getSupportedAnalysisType();
        int atValue = getRecordTypeValue();
        boolean enabled = false;
        if (typeList == null || typeList.isEmpty()) {
          enabled = true;
        } else if (typeList.contains(atValue)) {
          enabled = true;
        }
        subMenu.setVisible(enabled);
      }

    }
  }

  /**
   * The value is the base for analysisType plus the known-variant value when a site is selected,
   * plus the translocation value in a translocation workflow. A supported-type list must therefore
   * hold the exact sum, e.g. base + known + translocation for a job with both.
   */
  private int getRecordTypeValue() {
    int atValue = AnalysisType.getAnalysisTypeValue(analysisType);
    if (isSiteSelectedForAnalysis) {
      atValue = atValue + AnalysisType.getKnownVariantValue();
    }

    if (isTranslocationWF) {
      atValue = atValue + AnalysisType.getTranslocationValue();
    }

    return atValue;
  }

  /**
   * Everything is disabled first, then status substrings are tested in order, so a status
   * containing both "Reviewed" and "Checked In" takes the Reviewed branch. Any unmatched status
   * enables check-out and sign-off.
   */
  public void changeButtonStatus(String newValue) {
    checkIn.setEnabled(false);
    checkOut.setEnabled(false);
    signOff.setEnabled(false);
    unlock.setEnabled(false);
    getSubMenu(Messages.getMessage(152624)).setEnabled(false);
    upload.setEnabled(false);
    if (newValue.contains("Reviewed")) {
      unlock.setEnabled(true);
      upload.setEnabled(true);
    } else if (newValue.contains("Checked In")) {
      checkOut.setEnabled(true);
      signOff.setEnabled(true);
      getSubMenu(Messages.getMessage(152624)).setEnabled(false);
    } else if (newValue.contains("Checked Out")) {
      getSubMenu(Messages.getMessage(152624)).setEnabled(true);
      upload.setEnabled(true);
      signOff.setEnabled(true);
      checkIn.setEnabled(true);
    } else if (newValue.contains("Unlock")) {
      checkOut.setEnabled(true);
      checkOut.setEnabled(false);
      unlock.setEnabled(false);
    } else {
      checkOut.setEnabled(true);
      signOff.setEnabled(true);
    }
    // Upload always ends enabled exactly when sign-off is disabled, overriding the branches. For
    // example, "Checked Out" enables sign-off, so upload ends disabled; "Reviewed" leaves sign-off
    // off, so upload ends enabled.
    upload.setEnabled(!signOff.isEnabled());
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {

    // Property names match case-insensitively; a "status" event needs a non-null new value.
    if (evt.getPropertyName().equalsIgnoreCase("status")) {
      changeButtonStatus(evt.getNewValue().toString());
    }

    if (evt.getPropertyName().equalsIgnoreCase("Completed")) {

      initializeIGVMenus();
    }

  }

  public JMenu getGenomeViewerMenu() {
    return genomeViewerMenu;
  }

  public void setGenomeViewerMenu(JMenu genomeViewerMenu) {
    this.genomeViewerMenu = genomeViewerMenu;
  }

  /**
   * Refreshes the cached tab and job arguments, toggles track and export items, then re-runs type
   * visibility and finally the per-tab rules, which can override visibility set by the earlier
   * pass.
   */
  @Override
  public void tabChanged(TabDataHolder holder) {

    tabData = holder.getModel().getTriageTabData();

    if (holder.getModel().getSureCallJobArgs() != null) {
      jobArguments = holder.getModel().getSureCallJobArgs().getJobArguements();
    }

    boolean enableTracks = !(holder.getModel().getTriageTabData().getTabKey().equals("CYTO_CNV"));
    SubMenuPane showRegTracksmenu =
        getSubMenu(Messages.getMessage(151136));
    SubMenuPane showExoTracksmenu =
        getSubMenu(Messages.getMessage(151270));
    // The toggles exist only after the "Completed" event, so before it the viewer menu is left
    // alone.
    if (showRegTracksmenu != null && showExoTracksmenu != null) {
      showRegTracksmenu.setVisible(enableTracks);
      showExoTracksmenu.setVisible(enableTracks);
      getGenomeViewerMenu().setVisible(enableTracks);
    }


    // The screenshot export is enabled only on CYTO_CNV tabs; for AIO tab data both export items
    // are disabled, and both must exist then because they are dereferenced.
    boolean enableExport = tabData.getTabKey().equals("CYTO_CNV");
    boolean enableExportForTumor = false;
    if (tabData.getAnalysisType() != null
        && tabData.getAnalysisType().equals(AnalysisType.AIO)) {
      enableExportForTumor = true;
    }

    SubMenuPane exportViewerScreenshotMenu =
        getSubMenu(Messages.getMessage(152055));
    SubMenuPane exportViewerVcfMenu =
        getSubMenu(Messages.getMessage(152054));

    if (exportViewerScreenshotMenu != null) {
      exportViewerScreenshotMenu.setEnabled(enableExport);
    }
    if (enableExportForTumor) {
      exportViewerScreenshotMenu.setEnabled(false);
      exportViewerVcfMenu.setEnabled(false);
    }
    getMenus().forEach(mp -> showHideSubMenu(mp));
    enableOrDisableMainMenusForNewTab(holder.getModel().getTriageTabData().getTabKey());
  }

  /**
   * The tab key is upper-cased and mapped through getTriageTabName to the value held in each
   * menu's hide list. A listed menu is disabled and unfilled and gets no submenu pass; the menu
   * titled 150543 never gets one.
   */
  private void enableOrDisableMainMenusForNewTab(String tabName) {
    for (MenuPane menu : getMenus()) {
      List<Integer> tabTypes = menu.getHideTabType();
      boolean enabled = true;
      if (tabTypes != null && !tabTypes.isEmpty()) {
        if (tabTypes.contains(getTriageTabName(tabName.toUpperCase()))) {
          enabled = false;
        }
      }
      menu.setContentAreaFilled(enabled);
      menu.setOpaque(false);
      menu.setEnabled(enabled);
      if (enabled) {
        if (!menu.getText().equals(Messages.getMessage(150543))) {
          showHideSubMenu(tabName, menu);
        }
      }
    }

  }

  /**
   * Branches on the menu title: the genome viewer menu, menu 150536, the report menu for AIO jobs
   * outside a translocation workflow, or the generic per-item lists. Tab names here are compared
   * case-sensitively, unlike in getTriageTabName.
   */
  private void showHideSubMenu(String tabName, MenuPane menu) {
    if (menu.getText().equals(Messages.getMessage(150537))) {
      boolean enabled = !(tabName.equals("CYTO_CNV"));
      MenuElement[] subMenus = menu.getMenu().getSubElements();
      for (int i2 = 0, sz = subMenus.length; i2 < sz; ++i2) {
        // Walks the popup's real elements, which include the genome display's own menu; each must
        // be a JMenuItem because of the cast.
        JMenuItem subMenu = (JMenuItem) subMenus[i2];
        if (isHideSubMenu(subMenu.getText())) {
          subMenu.setVisible(enabled);
        }
      }
    } else if (menu.getText().equals(Messages.getMessage(150536))) {
      boolean enabled = true;
      // On search, spawned-search, CNV and Translocation tabs the listed items in this menu are
      // disabled rather than hidden.
      if ((tabName.equals("Search")) || (tabName.equals("SearchSpawnedTab"))
          || (tabName.equals("SearchSpawnedCNVTab"))
          || (tabName.equals("CNV")) || (tabName.equals("Translocation"))) {
        enabled = false;
      }
      for (JMenuItem subMenu : menu.getSubMenus()) {
        if (isHideSubMenu(subMenu.getText())) {
          subMenu.setEnabled(enabled);
        }
      }
    } else if ("AIO".equals(analysisType)
        && menu.getText().equals(Messages.getMessage(150544))
        && !isTranslocationWF) {
      // Three report items are always hidden for this job kind, and four more on the SUMMARY tab;
      // nothing here re-shows them.
      for (JMenuItem subMenu : menu.getSubMenus()) {
        if (subMenu.getText().equals(Messages.getMessage(152609))) {
          subMenu.setVisible(false);
        }
        if (subMenu.getText().equals(Messages.getMessage(151613))) {
          subMenu.setVisible(false);
        }
        if (subMenu.getText().equals(Messages.getMessage(151801))) {
          subMenu.setVisible(false);
        }
        if (tabName.equals("SUMMARY")) {
          if (subMenu.getText().equals(Messages.getMessage(150436))
              || subMenu.getText().equals(Messages.getMessage(152676))
              || subMenu.getText().equals(Messages.getMessage(150122))
              || subMenu.getText().equals(Messages.getMessage(151928))) {
            subMenu.setVisible(false);
          }
        }
      }
    } else {
      if (menu.getSubMenus() != null && menu.getSubMenus().size() > 0) {
        for (JMenuItem subMenuItem : menu.getSubMenus()) {
          if (subMenuItem instanceof SubMenu) {
            SubMenu subMenu = (SubMenu) subMenuItem;
            List<Integer> tabTypes = subMenu.getHideTabTypeSubMenu();
            boolean enabled = true;
            // A whole group is hidden when its hide list names this tab; otherwise each child goes
            // through processSubMenu and the group stays visible.
            if (tabTypes != null && !tabTypes.isEmpty()
                && tabTypes.contains(getTriageTabName(tabName.toUpperCase()))) {
              enabled = false;
            } else {
              for (SubMenuPane subMnu : subMenu.getMenuPane()) {
                processSubMenu(tabName, subMnu);
              }

            }
            subMenuItem.setVisible(enabled);
          } else {
            // On SUMMARY these two items are matched by literal English text, and continue keeps
            // processSubMenu from showing them again.
            if (tabName.equals("SUMMARY")) {
              if (subMenuItem.getText().equals("Export Viewer Screenshot")
                  || subMenuItem.getText().equals("Export VCF Files")) {
                subMenuItem.setVisible(false);
                continue;
              }
            }
            processSubMenu(tabName, (SubMenuPane) subMenuItem);
          }

        }

      }
    }
    // For TUMOR and TRIO jobs the item titled 152054 is hidden in whichever menu is passed, after
    // the branches above.
    if (("TUMOR".equals(this.analysisType)) || "TRIO".equals(this.analysisType)) {
      for (JMenuItem subMenu : menu.getSubMenus()) {
        if (!subMenu.getText().equals(Messages.getMessage(152054))) {
          continue;
        }
        subMenu.setVisible(false);
      }
    }
  }

  /**
   * Hiding wins over disabling: a hidden item keeps enabled true. The item titled 152624 is
   * skipped because changeButtonStatus controls it.
   */
  private void processSubMenu(String tabName, SubMenuPane subMnu) {
    List<Integer> tabTypes = subMnu.getHideTabType();
    List<Integer> disableTabTypes = subMnu.getDisableSubMenu();
    boolean enabled = true;
    boolean visible = true;
    if (tabTypes != null && !tabTypes.isEmpty()
        && tabTypes.contains(getTriageTabName(tabName.toUpperCase()))) {
      visible = false;
    } else if (disableTabTypes != null && !disableTabTypes.isEmpty()) {
      if (disableTabTypes.contains(getTriageTabName(tabName.toUpperCase()))) {
        enabled = false;
      }
    }

    if (!subMnu.getText().equals(Messages.getMessage(152624))) {
      subMnu.setEnabled(enabled);
      subMnu.setVisible(visible);
    }
  }

  /**
   * analysisType must be non-null here. Single-sample jobs get a workflow suffix, e.g. both flags
   * give "SINGLE_SAMPLE_KV_TRANS" and translocation alone gives "SINGLE_SAMPLE_TRANS", before the
   * tab value is looked up.
   */
  private Object getTriageTabName(String tabName) {
    String analysisName = analysisType;
    if (analysisName.equalsIgnoreCase("SINGLE_SAMPLE")) {
      if (isSiteSelectedForAnalysis && isTranslocationWF) {
        analysisName = analysisName + "_KV_TRANS";
      } else if (isSiteSelectedForAnalysis) {
        analysisName = analysisName + "_KV";
      } else if (isTranslocationWF) {
        analysisName = analysisName + "_TRANS";
      }
    }

    return TriageAnalysisTabKey.getTriageAnalysisTabValue(analysisName, tabName);
  }

  /**
   * Holds both the show and the hide label of each track toggle, so a toggle matches whichever
   * text it shows now, plus two more titles.
   */
  private boolean isHideSubMenu(String menuName) {
    List<String> hideSubMenus =
        Arrays.asList(Messages.getMessage(151136),
            Messages.getMessage(151137),
            Messages.getMessage(151270),
            Messages.getMessage(151271),
            Messages.getMessage(150666),
            Messages.getMessage(151367));
    return hideSubMenus.contains(menuName);
  }

}

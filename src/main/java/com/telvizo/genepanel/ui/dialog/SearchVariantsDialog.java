/*
 * Shows a small dialog for searching variants by chromosome interval, prefilled from the row
 * selected in the current triage table. loadData must run first: it takes the table panel, split
 * pane, job arguments, action factory and helper from a commons-chain Context, then calls init.
 * init needs those fields to prefill the inputs and attach the interval listeners. The Search
 * button closes the dialog and runs "searchVariantsCommand" as a background Task. The advanced
 * search button opens a "Search" tab holding a SearchVariantPanel, or only disposes the dialog if
 * that tab already exists.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.cgh.ui.components.GPROverlayable;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.ActionHelper;
import com.telvizo.genepanel.action.factory.ActionFactory;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.menu.SubMenuPane;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TriageTabData;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.panel.SearchVariantPanel;
import com.telvizo.genepanel.ui.tables.CytoSeqTableType;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.view.listener.IntervalDocumentListener;
import com.telvizo.genepanel.ui.viewer.SCTriageTabbedPane;
import com.telvizo.genepanel.ui.viewer.SCTriageTablePanel;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.ui.viewer.TabDataHolder;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.ChromosomeUtil;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.OverlayTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.ActionMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

public class SearchVariantsDialog extends GPRDialog {
	/**
	 * Fixed dialog size; init also makes the dialog non-resizable, so these values set its final
	 * size.
	 */
	private final int D_WIDTH = 450;
	private final int D_HEIGHT = 213;
	private static final long serialVersionUID = 1L;

	ActionMap actionMap = Application.getInstance().getContext()
			.getActionMap(this);
	private GPRButton yesButton;
	private GPRButton noButton;
	private JCheckBox searchCheckBox;
	private JComboBox<String> chrComboBox;
	private GPROverlayable end;
	private OverlayTextField startField;
	private OverlayTextField endField;
	private GPRButton advanceSearch;
	private TabDataHolder tabDataHolder;
	private SCTriageTablePanel tabPanel;
	private JSplitPane splitPane;
	private ActionFactory actionFactory;
	private SureCallJobArguements sureCallJobArgs;
	private ActionHelper helper;

	/**
	 * Stays null until showAdvanceSearchPanel builds a Search tab; searchVariantsWorker passes it
	 * on as is, null included.
	 */
	SCTriageTabbedPane newPane = null;

	private GPRPanel pnlBack;

	public SearchVariantsDialog() {
		super("TriageFrame");
	}

	/**
	 * Minimum, maximum and preferred sizes are set the same, so GridBagLayout keeps each field 70
	 * pixels wide with fill NONE.
	 */
	private void setOverlayTextFieldSize(OverlayTextField txtField) {
		txtField.setMaximumSize(new Dimension(70, 21));
		txtField.setMinimumSize(new Dimension(70, 21));
		txtField.setPreferredSize(new Dimension(70, 21));

	}

	/**
	 * Expects loadData to have set tabDataHolder and sureCallJobArgs. The input panel is built
	 * first and prefilled through setSearchCriteria. The submit panel then creates yesButton, and
	 * only after that does addListeners attach listeners that receive yesButton.
	 */
	public void init() {
		setSize(this.D_WIDTH, this.D_HEIGHT);
		setResizable(false);
		searchCheckBox = new JCheckBox(Messages.getMessage(151730));

		pnlBack = new GPRPanel();
		pnlBack.setBackground(Color.WHITE);
		pnlBack.setLayout(new GridBagLayout());

		GPRLabel noteLabel = getNoteLabel();
		pnlBack.add(
				noteLabel,
				new GridBagConstraints(0, 0, 4, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		GPRPanel inputPanel = getInputPanel();
		pnlBack.add(
				inputPanel,
				new GridBagConstraints(0, 1, 4, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		pnlBack.add(
				searchCheckBox,
				new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));
		advanceSearch = new GPRButton();
		advanceSearch.setAction(actionMap.get("showAdvanceSearchPanel"));
		advanceSearch.setText(Messages.getMessage(151807));
		pnlBack.add(
				advanceSearch,
				new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(0, 5, 5, 5), 0, 0));

		GPRPanel submitPanel = getSubmitPanel();
		pnlBack.add(submitPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		setLayout(new GridBagLayout());
		add(pnlBack,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		// Centers on the main frame for now; loadData re-centers the dialog on the triage frame
		// right after init returns.
		setLocationRelativeTo(GenePanelUtility
				.getDialogOwnerFrame("mainFrame"));
		addListeners();
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	private void addListeners() {
		// Both fields get an IntervalDocumentListener built with the same combo, fields, end
		// wrapper, yes button and genome build. They are attached after setSearchCriteria has
		// written the prefill text, so the prefill fires no listener. sureCallJobArgs must already
		// be set.
		startField.getDocument().addDocumentListener(
				new IntervalDocumentListener(chrComboBox, startField, end,
						yesButton, null, sureCallJobArgs.getJobArguements()
								.getGenomeBuild()));
		endField.getDocument().addDocumentListener(
				new IntervalDocumentListener(chrComboBox, startField, end,
						yesButton, null, sureCallJobArgs.getJobArguements()
								.getGenomeBuild()));
		setOverlayTextFieldSize(startField);
		setOverlayTextFieldSize(endField);
	}

	private GPRPanel getSubmitPanel() {
		// FlowLayout ignores the GridBagConstraints passed to add, so the right-aligned row is
		// ordered only by insertion: label, yes button, no button.
		GPRPanel panel = new GPRPanel(new FlowLayout(FlowLayout.RIGHT));
		panel.setOpaque(false);
		panel.setBorder(GPRPanel.Panel_North_Border);
		panel.add(
				new GPRLabel(Messages.getMessage(151733)),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		yesButton = new GPRButton();
		yesButton.setAction(actionMap.get("searchVariantsWorker"));
		yesButton.setText(Messages.getMessage(151735));
		panel.add(
				yesButton,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		noButton = new GPRButton();
		noButton.setAction(actionMap.get("closeAction"));
		noButton.setText(Messages.getMessage(151736));
		panel.add(
				noButton,
				new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}

	private GPRPanel getInputPanel() {
		GPRPanel panel = new GPRPanel();
		panel.setBackground(Color.WHITE);
		panel.setLayout(new GridBagLayout());
		chrComboBox = new JComboBox<String>(ChromosomeUtil.getChrNames());
		startField = new OverlayTextField();
		// The end field is wrapped in a GPROverlayable; the wrapper is what gets laid out and
		// handed to the listeners, while endField is the inner text field used for reading and
		// writing text.
		end = new GPROverlayable(new OverlayTextField(), 1, "");
		endField = (OverlayTextField) end.getActualComponent();
		panel.add(
				new GPRLabel(Messages.getMessage(150563)),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTH, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));

		// Fills the combo and both fields from the selected table row before they are laid out;
		// this needs tabDataHolder from loadData.
		setSearchCriteria(chrComboBox, startField, endField);

		panel.add(
				chrComboBox,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5),
						0, 0));
		panel.add(
				new GPRLabel(Messages.getMessage("START")),
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTH, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		panel.add(
				startField,
				new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 5, 5, 5), 0, 0));
		panel.add(
				new GPRLabel(Messages.getMessage("END")),
				new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTH, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		panel.add(
				this.end,
				new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 5, 5, 5), 0, 0));
		return panel;
	}

	private GPRLabel getNoteLabel() {
		GPRLabel noteLabel = new GPRLabel(Messages.getMessage(151731));
		return noteLabel;
	}

	@Override
	public boolean loadData(Context context) {
		// All of these context keys must be present; the casts fail if a value has a different
		// type.
		tabDataHolder = (TabDataHolder) context.get("currentTabHolder");
		splitPane = (JSplitPane) context.get("splitPane");
		tabPanel = (SCTriageTablePanel) context.get("tablePanel");
		// Copies the first tab's design list into every other tab's model; with a single tab the
		// loop does nothing.
		for (int i = 1; i < tabPanel.getTabs().size(); i++) {
			((SCTriageTabbedPane) tabPanel.getTabs().get(i)).getModel()
					.setDesignList(
							((SCTriageTabbedPane) tabPanel.getTabs().get(0))
									.getModel().getDesignList());
		}
		sureCallJobArgs = (SureCallJobArguements) context.get("sureCallJobArgs");
		actionFactory = (ActionFactory) context.get("actionFactory");
		helper = (ActionHelper) context.get("helper");
		// init runs only after every context field is assigned, because it reads tabDataHolder and
		// sureCallJobArgs.
		init();
		setLocationRelativeTo(SureCallViewUtils
				.getDialogOwnerFrame("TriageFrame"));
		return true;
	}

	@Override
	public String getTitle() {
		return Messages.getMessage(151367);
	}

	@SuppressWarnings("rawtypes")
	@Action
	public Task searchVariantsWorker() {
		close();
		checkAndEnableMutationTable();
		HashMap searchVariantsContextMap = TriageUtil
				.getSearchVariantsContextMap(searchCheckBox.isSelected(),
						startField.getText(), endField.getText(),
						chrComboBox.getSelectedItem(), tabPanel, splitPane,
						actionFactory, newPane);
		return (Task) MostUsedBeans.getCommandManager().getCommandTask(
				"searchVariantsCommand", searchVariantsContextMap);
	}

	/**
	 * Acts only when the helper's parent is the triage frame. It finds the sub menu labelled by
	 * message 151741 and clicks it only if its text currently equals message 151742; otherwise
	 * nothing changes.
	 */
	private void checkAndEnableMutationTable() {
		SureCallTriageFrame sureCallTriageFrame = getSureCallTriageFrame();
		if (sureCallTriageFrame != null) {
			SubMenuPane subMenu = sureCallTriageFrame
					.getTriageMenuPanel().getSubMenu(
							Messages.getMessage(151741));
			if (subMenu.getText().equals(Messages.getMessage(151742))) {
				subMenu.doClick();
			}
		}
	}

	/**
	 * Returns null when the helper's parent is missing or is any other component.
	 */
	public SureCallTriageFrame getSureCallTriageFrame() {
		Component parent = helper.getParent();
		if (parent != null && parent instanceof SureCallTriageFrame) {
			return (SureCallTriageFrame) parent;
		}
		return null;
	}

	@Action
	public ActionListener closeAction() {
		close();
		return null;
	}

	@Action
	public Task showAdvanceSearchPanel() {
		dispose();
		checkAndEnableMutationTable();
		final String tabName = Messages.getMessage(151369);
		if( tabPanel.getAllTabbedPane().indexOfTab(tabName) == -1){
			SureCallTableModel tblModel = (SureCallTableModel) MainApp.getSpringAppContext().getBean("SCTABLE_MODEL_SEARCH");
			TriageTabData data = new TriageTabData();
			data.setTabDisplayName(tabName);
			data.setTabKey("Search");
			tblModel.setTriageTabData(data);
			TriageTable  table = new TriageTable(tblModel);
			newPane = new SCTriageTabbedPane(table);
			// The tab, its table and its model are appended together to three parallel lists,
			// keeping them at the same index.
			tabPanel.getTabData().getTabs().add(newPane);
			tabPanel.getTabData().getTables().add(newPane.getTable());
			tabPanel.getTabData().getTableModels().add(newPane.getModel());
			// Carries the current dialog inputs into the panel, with the end position under "stop"
			// and isSimpleSearch false to mark this as the advanced path.
			HashMap<String, Object> searchVariantAttributesMap = new HashMap<String, Object>();
			searchVariantAttributesMap.put("chr", chrComboBox.getSelectedItem());
			searchVariantAttributesMap.put("start", startField.getText());
			searchVariantAttributesMap.put("stop", endField.getText());
			searchVariantAttributesMap.put("isSignedOff",searchCheckBox.isSelected());
			searchVariantAttributesMap.put("isSimpleSearch", false);
			searchVariantAttributesMap.put("sureCallJobArgs",sureCallJobArgs);
			searchVariantAttributesMap.put("tabPanel", tabPanel);
			searchVariantAttributesMap.put("splitPane", splitPane);
			searchVariantAttributesMap.put("actionFactory", actionFactory);
			searchVariantAttributesMap.put("helper", helper);
			searchVariantAttributesMap.put("SCTriageTabbedPane",newPane);
			SearchVariantPanel panel = new SearchVariantPanel(searchVariantAttributesMap, false);
			newPane.getMap().put("searchVariantPanel",panel);
			newPane.getMap().put("resultPanel", null);
			// Registers the panel for tab change notifications, then adds it and selects it so it
			// appears immediately.
			tabPanel.getTabChangeObserver().add(panel);
			tabPanel.getAllTabbedPane().add(tabName, panel);
			tabPanel.getAllTabbedPane().setSelectedIndex(tabPanel.getAllTabbedPane().indexOfComponent(panel));
		}
		return null;
	}

	/**
	 * Requires at least one selected row; only the first is used, and with none selected views[0]
	 * throws. The view index is mapped through any JIDE wrapper models to the underlying row
	 * before the entry is looked up.
	 */
	private void setSearchCriteria(JComboBox<String> chrs,
			OverlayTextField start, OverlayTextField end) {
		TableModel model = tabDataHolder.getTable().getModel();
		int[] views = tabDataHolder.getTable().getSelectedRows();

		int modelRow = TableModelWrapperUtils.getActualRowAt(model, views[0]);
		ITableEntry tbEntry = (ITableEntry) tabDataHolder.getModel().getAllEntries()
				.get(modelRow);
		String endPos = "";
		String chrName;

		// Chromosome numbers 1 to 22 become "chr" plus the number, for example 7 gives "chr7". 23
		// maps to chrX, 24 to chrY, and anything above 24 to chrM.
		if (tbEntry.getChromosomeNum() > 22) {
			if (tbEntry.getChromosomeNum() == 23) {
				chrName = "chrX";
			} else if (tbEntry.getChromosomeNum() == 24) {
				chrName = "chrY";
			} else {
				chrName = "chrM";
			}
		} else {
			chrName = "chr" + tbEntry.getChromosomeNum();
		}

		// On a non-editable JComboBox a name missing from the list leaves the selection unchanged.
		chrs.setSelectedItem(chrName);
		start.setText(Integer.toString(tbEntry.getStart()));
		// Entries without a valid end use start + 1
		end.setText(Integer.toString(tbEntry.getEnd() <= 0 ? tbEntry.getStart() + 1 : tbEntry.getEnd()));

		Object chrom = null;
		if (!(tabDataHolder.getModel().getTableType() instanceof CytoSeqTableType)) {
			int chromIndex = SureCallViewUtils.getColumnIndexForModel(model,
					TriageColumnsManager.TriageColumnNames.CHROM.getDisplayName());
			chrom = model.getValueAt(views[0], chromIndex);
			endPos = Integer.toString(tbEntry.getStart()+1);
		} else {
			int chrIndex = SureCallViewUtils.getColumnIndexForModel(model,
					TriageColumnsManager.TriageColumnNames.CHROM.getDisplayName());
			int startIndex = SureCallViewUtils.getColumnIndexForModel(model,
					TriageColumnsManager.TriageColumnNames.START.getDisplayName());
			int endIndex = SureCallViewUtils.getColumnIndexForModel(model,
					TriageColumnsManager.TriageColumnNames.END.getDisplayName());
		}
        
	}
}

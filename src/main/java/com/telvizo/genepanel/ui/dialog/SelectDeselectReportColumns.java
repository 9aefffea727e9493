/*
 * Lets the user choose which columns a report shows and in what order, using two lists: available
 * (visible) columns on the left and chosen columns on the right. Building the dialog with a
 * Context runs loadAttributes, which picks the report's property file from context flags. It fills
 * both list models from the saved user setting (or the file's default) and the context's visible
 * attributes, wraps them in new JLists, and only then calls init to lay out the dialog and attach
 * listeners. Add/remove buttons and double-clicks move entries between the two models, while the
 * move panel reorders the chosen list through MyDefaultListModel. storeSettings checks the count
 * against MIN_COLS..MAX_COLS and, if it passes, writes the chosen order back into the local user
 * settings as a comma-joined string.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PropertyFileReaderWriter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.commons.chain.Context;

/**
 * Every transfer between the lists is a pair of calls, an add to one model and a remove from the
 * other, so a moved entry lands at the end of the target list.
 */
public class SelectDeselectReportColumns extends GPRDialog{
	private static final long serialVersionUID = -5202804897628975073L;

	/**
	 * Reassigned in loadAttributes to a JList over selectedColumnListModel; the instance created
	 * here is dropped at that point.
	 */
	private JList selectedColumnList = new JList();
	
	private JList visibleColumnList = new JList();

	/**
	 * Holds the chosen columns in display order; storeSettings persists exactly this order.
	 */
	MyDefaultListModel selectedColumnListModel = new MyDefaultListModel();

	/**
	 * Holds columns that can be chosen but are not, after exclusions and the START-STOP
	 * substitution in loadAttributes.
	 */
	MyDefaultListModel visibleColumnListModel = new MyDefaultListModel();

	private Context context;

	private String propertyFileName;

	/**
	 * Loaded twice: loadAttributes reads the report file for SELECTED_COLUMNS and EXCLUDE_COLS,
	 * then init replaces it with the configuration named by the context's propertyFileName for
	 * MIN_COLS and MAX_COLS.
	 */
	public Properties prop = new Properties();

	/**
	 * Defaults that init overwrites from the configuration; both the chosen-list label and
	 * checkLimitonNumberOfCols use the loaded values.
	 */
	public int MIN_COLS = 1;
	public int MAX_COLS = 6;
	private boolean isCnvLohReport;
	private boolean isVariantReport;
	private boolean isKnownVariantReport;
	/**
	 * Map obtained from MainApp; loadAttributes reads the saved selection from it and
	 * storeSettings writes the new one into it.
	 */
	private HashMap<String, String> localUserSetting = null;
	/**
	 * Built as ANALYSIS_TYPE, an underscore, the report file key, then _SELECTED_COLUMNS; see
	 * loadAttributes for an example.
	 */
	private String reportPropertyFileKey;
	private String selectedtColumnsFromUserSetting;

	/**
	 * Loads nothing and builds no UI; context and localUserSetting stay null until loadData or
	 * loadAttributes runs.
	 */
	SelectDeselectReportColumns(String string) {}

	/**
	 * Loads the lists and builds the whole dialog at once, since loadAttributes ends by calling
	 * init.
	 */
	SelectDeselectReportColumns(Context context) {
		loadAttributes(context);
	}

	/**
	 * Needs loadAttributes to have set context and recreated both JLists first, because the scroll
	 * panes and mouse listeners here attach to whichever JList instances the fields hold at this
	 * moment.
	 */
	public void init() {
		propertyFileName = (String) context.get("propertyFileName");
		prop = MostUsedBeans.getConfigurationProperties(propertyFileName);

		// Both keys must be present as integer strings; for a missing key Integer.valueOf receives
		// null and throws NumberFormatException.
		MIN_COLS = Integer.valueOf((String) prop.get("MIN_COLS"));
		MAX_COLS = Integer.valueOf((String) prop.get("MAX_COLS"));

		setTitle(Messages.getMessage(150525));

		setLayout(new GridBagLayout());

		JLabel visibleColumnListLabel = new JLabel(
				Messages.getMessage(151246));
		
		
		// Message 151247 is filled with the range, so with MIN_COLS 1 and MAX_COLS 6 those two
		// numbers appear in the chosen-list label.
		String patternStr = Messages.applyPattern(151247,new Object[]{MIN_COLS,MAX_COLS});
		
		JLabel selectedColumnListLabel = new JLabel(patternStr);

		selectedColumnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		selectedColumnList.setLayoutOrientation(JList.VERTICAL);
		selectedColumnList.setVisibleRowCount(-1);
		JScrollPane selectedColumnScrollPane = new JScrollPane(
				selectedColumnList);
		selectedColumnScrollPane.setPreferredSize(new Dimension(250, 200));
		
		getVisiBleColumnList().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		getVisiBleColumnList().setLayoutOrientation(JList.VERTICAL);
		getVisiBleColumnList().setVisibleRowCount(-1);
		JScrollPane visibleColumnScrollPane = new JScrollPane(
				getVisiBleColumnList());
		visibleColumnScrollPane.setPreferredSize(new Dimension(250, 200));

		// Grid: row 0 holds the two labels; row 2 holds the available list, the add/remove column
		// and the chosen list with its move buttons; row 5 holds the optional note.
		GridBagConstraints cons = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, -4, 5), 0, 0);
		add(visibleColumnListLabel, cons);
		
		cons.gridx = 2;
		cons.insets = new Insets(5, 17, 0, 0);
		add(selectedColumnListLabel, cons);

		cons.insets = new Insets(5, 5, 5, 5);
		
		cons.gridx = 0;
		cons.gridy = 2;
		add(visibleColumnScrollPane, cons);

		cons.gridx = 1;
		cons.insets = new Insets(60, 0, 0, 0);
		add(getAddRemoveButtonPanel(), cons);

		cons.insets = new Insets(0, 10, 5, 0);
		cons.gridx = 2;
		GPRPanel pnl = new GPRPanel(new FlowLayout(FlowLayout.LEFT));
		pnl.add(selectedColumnScrollPane);
		pnl.add(getMoveButtonPanel());
		add(pnl, cons);

		cons.gridx = 3;
		cons.insets = new Insets(30, 0, 0, 0);

		cons.gridx = 0;
		cons.fill = GridBagConstraints.HORIZONTAL;
	
		cons.gridwidth = 4;
		cons.gridy = 3;
		cons.insets = new Insets(0, 0, 0, 0);
		
		cons.anchor = GridBagConstraints.EAST;
		
		// The note is shown unless the context explicitly sets NoteDisplay to false; a missing key
		// counts as show.
		if(context.get("NoteDisplay")==null || (Boolean)context.get("NoteDisplay") == true ){
			final GPRLabel note = new GPRLabel(Messages.getMessage(151243));
			Font currentFont = getFont();
			note.setFont(currentFont.deriveFont(Font.ITALIC));
			add(note, new GridBagConstraints(0, 5, 4, 1, 0.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,new Insets(0, 0, 0, 0), 0, 0));
		}
		
		// pack sizes the dialog to the components added so far, and that size is then fixed.
		pack();
		setResizable(false);
		
		// A double-click moves every selected available entry to the end of the chosen list, in
		// list order, just as the add button does.
		visibleColumnList.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				  
				if (e.getClickCount() == 2) {
					Object[] selectedValues = ((JList)e.getSource()).getSelectedValues();
					if (selectedValues != null) {
						for (Object selectedValue : selectedValues) {
							getSelectedColumnListModel()
							.addElement(selectedValue);
							getVisibleColumnListModel().removeElement(
									selectedValue);
						}
					}
			    }
			}
		});
		
		
		// A double-click on the chosen list returns its selected entries to the end of the
		// available list.
		selectedColumnList.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				  
				if (e.getClickCount() == 2) {
					Object[] selectedValues = ((JList)e.getSource()).getSelectedValues();
					if (selectedValues != null) {
						int i = 1;
						for (Object selectedValue : selectedValues) {
							getVisibleColumnListModel().addElement(
									selectedValue);

							getSelectedColumnListModel().removeElement(
									selectedValue);
						}
					}
			    }
			}
		});
		
		visibleColumnList.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				  
				if (e.getClickCount() == 2) {
					Object[] selectedValues = ((JList)e.getSource()).getSelectedValues();
					if (selectedValues != null) {
						int i = 1;
						for (Object selectedValue : selectedValues) {
							getSelectedColumnListModel().addElement(
									selectedValue);
							getVisibleColumnListModel().removeElement(
									selectedValue);
						}
					}
			    }
			}
		});
	}

	/**
	 * Delegates to loadAttributes, which appends to the existing models and rebuilds the dialog
	 * through init.
	 */
	@Override
	public boolean loadData(Context context) {
		return this.loadAttributes(context);
	}

	/**
	 * The report type follows flag precedence: CNV_LOH_Report, then VARIANT_REPORT, then
	 * KNOWN_VARIANT_REPORT, else the generic report; a missing flag counts as false.
	 */
	public boolean loadAttributes(Context context) {
		setContext(context);
		isCnvLohReport = this.context.get("CNV_LOH_Report") != null
				&& (Boolean)this.context.get("CNV_LOH_Report");
		isVariantReport = this.context.get("VARIANT_REPORT") != null
				&& (Boolean)this.context.get("VARIANT_REPORT");
		isKnownVariantReport = this.context.get("KNOWN_VARIANT_REPORT") != null
		&& (Boolean)this.context.get("KNOWN_VARIANT_REPORT");
		
		localUserSetting = MainApp.getLocalUserSetting();
		
		// If ANALYSIS_TYPE is absent, string concatenation yields the text null followed by an
		// underscore.
		reportPropertyFileKey = this.context.get("ANALYSIS_TYPE")+"_";
		
		if (isCnvLohReport) {
			prop = PropertyFileReaderWriter.readFile("CNV_LOH_REPORT_PROP_FILE");
			reportPropertyFileKey += "CNV_LOH_REPORT_PROP_FILE";
		}else if(isVariantReport){
			prop = PropertyFileReaderWriter.readFile("VARIANT_REPORT_PROP_FILE");
			reportPropertyFileKey += "VARIANT_REPORT_PROP_FILE";
		}else if(isKnownVariantReport){
			prop = PropertyFileReaderWriter.readFile("KNOWN_VARIANT_REPORT_PROP_FILE");
			reportPropertyFileKey += "KNOWN_VARIANT_REPORT_PROP_FILE";
		} else {
			prop = PropertyFileReaderWriter.readFile("REPORT_PROP_FILE");
			reportPropertyFileKey +="REPORT_PROP_FILE";
		}
		
		// Example: ANALYSIS_TYPE X with VARIANT_REPORT set gives
		// X_VARIANT_REPORT_PROP_FILE_SELECTED_COLUMNS, the same key storeSettings later writes.
		reportPropertyFileKey += "_SELECTED_COLUMNS";
		
		selectedtColumnsFromUserSetting = localUserSetting.get(reportPropertyFileKey);
		
		// With no saved user choice, the report file's SELECTED_COLUMNS default is used; it must
		// exist, or the split below throws NullPointerException.
		if(selectedtColumnsFromUserSetting == null){
			selectedtColumnsFromUserSetting = (String)prop.get("SELECTED_COLUMNS");
		}
		
		String[] selectedColsFromPropFile = selectedtColumnsFromUserSetting.split(",");

		// Saved order is kept because entries are appended to the chosen model in the order
		// stored.
		for (String selectedCol : selectedColsFromPropFile) {
			selectedColumnListModel.addElement(selectedCol);
		}

		ArrayList<String> allVisibleColmns = (ArrayList<String>) this.context
				.get("visibleAttributes");
	
		ArrayList <String> tempSelectedCol = new ArrayList<String>();
		// Without visibleAttributes, the saved selection is kept unpruned and the available list
		// stays empty.
		if (allVisibleColmns != null) {
			for (String visibleCol : allVisibleColmns) {
				visibleColumnListModel.addElement(visibleCol);
			}
			
			// Position columns are merged into one START-STOP entry appended at the end, so a
			// saved START-STOP choice can match; for CNV/LOH both START and END are removed. Only
			// the first matching report branch applies.
			if(isVariantReport && visibleColumnListModel.contains(Messages.getMessage("POS"))){ 
				visibleColumnListModel.removeElement(Messages.getMessage("POS"));
				visibleColumnListModel.addElement(Messages.getMessage("START-STOP"));
			}else if(isKnownVariantReport && visibleColumnListModel.contains(Messages.getMessage("START"))){ 
				visibleColumnListModel.removeElement(Messages.getMessage("START"));
				visibleColumnListModel.addElement(Messages.getMessage("START-STOP"));
			}else if(isCnvLohReport && visibleColumnListModel.contains(Messages.getMessage("START"))){
				visibleColumnListModel.removeElement(Messages.getMessage("START"));
				visibleColumnListModel.removeElement(Messages.getMessage("END"));
				visibleColumnListModel.addElement(Messages.getMessage("START-STOP"));
			}
			
			// Example: saved Gene,Foo with Gene available removes Gene from the available list and
			// queues Foo, which is then dropped from the chosen list because no available column
			// has that name.
			for (String selectedCol : selectedColsFromPropFile) {
				if (visibleColumnListModel.contains(selectedCol)) {
					visibleColumnListModel.removeElement(selectedCol);
				}else{
					tempSelectedCol.add(selectedCol);
				}
			}
			
			// removeElement drops only the first matching entry.
			for( String newVisibleCol :tempSelectedCol){
					selectedColumnListModel.removeElement(newVisibleCol);
			}
		}

		// EXCLUDE_COLS must be present; excluded names are removed from both lists, so they can be
		// neither shown nor chosen.
		String[] excludeCols = ((String) prop.get("EXCLUDE_COLS"))
				.split(",");

		for (String excludeCol : excludeCols) {
			if (selectedColumnListModel.contains(excludeCol)) {
				selectedColumnListModel.removeElement(excludeCol);
			}
			if (visibleColumnListModel.contains(excludeCol)) {
				visibleColumnListModel.removeElement(excludeCol);
			}
		}

		// New JLists bound to the filled models; init must come after this so the layout and
		// listeners use these instances.
		selectedColumnList = new JList(selectedColumnListModel);

		visibleColumnList = new JList(visibleColumnListModel);
		
		selectedColumnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		init();
		return true;
	}

	/**
	 * Returns false without saving when the count is out of range. Example: chosen entries Gene
	 * and Exon are stored as Gene,Exon under reportPropertyFileKey; the argument only selects the
	 * warning text.
	 */
	public boolean storeSettings(String propertyFileKeyString) {

		String selectedColumns = "";
		
		if (!checkLimitonNumberOfCols(propertyFileKeyString)) {
			return false;
		}
		
		for (int i = 0; i < selectedColumnListModel.getSize(); i++) {
			if (i == 0) {
				selectedColumns = (String) selectedColumnListModel.get(i);
			} else {
				selectedColumns += "," + (String) selectedColumnListModel.get(i);
			}
		}
		
		localUserSetting.put(reportPropertyFileKey, selectedColumns);
		
		return true;
	}

	/**
	 * Both buttons share one listener that dispatches on the clicked button's text; a text
	 * matching no branch does nothing.
	 */
	private GPRPanel getAddRemoveButtonPanel() {

		GPRPanel pnl = new GPRPanel();
		pnl.setLayout(new GridLayout(2, 1, 5, 5));

		GPRButton addButton = new GPRButton();
		GPRButton removeButton = new GPRButton();
		addButton.setText(Messages.getMessage(150109));
		removeButton.setText(Messages.getMessage(150081));
		pnl.add(addButton);
		pnl.add(removeButton);

		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource();
				if (source instanceof GPRButton) {
					GPRButton btn = (GPRButton) source;
					String action = btn.getText();
					if (action.equals(Messages.getMessage(150109))) {
						addButtonClicked(true); // add selected
					} else if (action.equals(Messages.getMessage(150080))){
						addButtonClicked(false); // add all
					} else if (action.equals(Messages.getMessage(150081))){
						removeButtonClicked(true); // remove selected
					} else if(action.equals(Messages.getMessage(150082))) {
						removeButtonClicked(false); // remove all
					}
				}
			}
		};

		addButton.addActionListener(listener);
		removeButton.addActionListener(listener);

		return pnl;

	}

	/**
	 * The local variable shadows the field and refers to the available model;
	 * this.visibleColumnList is the JList whose selection is read.
	 */
	protected void addButtonClicked(boolean selectedValueOnly) {
		
		DefaultListModel visibleColumnList = getVisibleColumnListModel();

		if (selectedValueOnly) {
			Object[] selectedValues = this.visibleColumnList
					.getSelectedValues();
			if (selectedValues != null) {
				for (Object selectedValue : selectedValues) {
					getSelectedColumnListModel().addElement(selectedValue);
					visibleColumnList.removeElement(selectedValue);
				}
			}
		} else {
			
			// Taking a snapshot first means removing from the model during the loop skips no
			// entries; every available entry is appended to the chosen list in order.
			Object[] selectedValues = new Object[visibleColumnList.size()];
			visibleColumnList.copyInto(selectedValues);
			for (int i = 0; i < selectedValues.length; i++) {
				getSelectedColumnListModel().addElement(selectedValues[i]);
				visibleColumnList
				.removeElement(selectedValues[i]);
			}
		}
	}

	/**
	 * Example: MAX_COLS 6 with 7 chosen shows the MAX_COLS warning and returns false; 0 chosen
	 * with MIN_COLS 1 shows the MIN_COLS warning. A key matching none of the five names leaves the
	 * message as a single space.
	 */
	public boolean checkLimitonNumberOfCols(String propertyFileKeyString) {
		int selectedColSize = selectedColumnListModel.getSize();
		String message = " ";
		int messageType  = JOptionPane.INFORMATION_MESSAGE;
		
		if (selectedColSize > MAX_COLS) {
			if (propertyFileKeyString.equals("Mutation_Report")) {
				message = Messages.applyPattern(151245, new Object[] {
						MAX_COLS });
				
			} else if (propertyFileKeyString.equals("CNV_LOH_Report")) {
				message = Messages.applyPattern(152006, new Object[] {
						MAX_COLS });
			}else if(propertyFileKeyString.equals("VARIANT_REPORT")){
				message = Messages.applyPattern(152057, new Object[] {
						MAX_COLS });
			}else if(propertyFileKeyString.equals("KNOWN_VARIANT_REPORT")){
				message = Messages.applyPattern(152140, new Object[] {
						MAX_COLS });
			}else if(propertyFileKeyString.equals("TRANSLOCATION_REPORT")){
				message = Messages.applyPattern(152612, new Object[] {
						MAX_COLS });				
			}
			
			JOptionPane.showMessageDialog(null,
					message, Messages.getMessage(150075),
					messageType);
			
			return false;
		} else if (selectedColSize < MIN_COLS) {
			if (propertyFileKeyString.equals("Mutation_Report")) {
				message = Messages.applyPattern(151244,
						new Object[] { MIN_COLS });
				
			} else if (propertyFileKeyString.equals("CNV_LOH_Report")) {
				message = Messages.applyPattern(152005,
						new Object[] { MIN_COLS });
			}else if(propertyFileKeyString.equals("VARIANT_REPORT")){
				message = Messages.applyPattern(152056,
						new Object[] { MIN_COLS });
			}else if(propertyFileKeyString.equals("KNOWN_VARIANT_REPORT")){
				message = Messages.applyPattern(152139,
						new Object[] { MIN_COLS });
			}else if(propertyFileKeyString.equals("TRANSLOCATION_REPORT")){
				message = Messages.applyPattern(152613,
						new Object[] { MIN_COLS });				
			}
			
			
			JOptionPane.showMessageDialog(null,
					message, Messages.getMessage(150075),
					messageType);
			return false;
		}
		return true;
	}

	/**
	 * Mirror of addButtonClicked: the selected entries, or a snapshot of all entries, are appended
	 * to the available list and removed from the chosen one.
	 */
	protected void removeButtonClicked(boolean selectedValueOnly) {

		if (selectedValueOnly) {
			Object[] selectedValues = selectedColumnList
					.getSelectedValues();

			if (selectedValues != null) {
				for (Object selectedValue : selectedValues) {
					getVisibleColumnListModel().addElement(selectedValue);

					getSelectedColumnListModel()
							.removeElement(selectedValue);
				}
			}
		}else {
			DefaultListModel selectedColumnList = getSelectedColumnListModel();
			Object[] selectedValues = new Object[selectedColumnList.size()];
			selectedColumnList.copyInto(selectedValues);
			for (int i = 0; i < selectedValues.length; i++) {
				String selectedValue = (String) selectedValues[i];
				getVisibleColumnListModel().addElement(selectedValue);
				getSelectedColumnListModel().removeElement(selectedValue);
			}
		}
	}

	/**
	 * Returns whichever JList the field holds; before loadAttributes this is the initial empty
	 * list.
	 */
	public JList getVisiBleColumnList() {
		return visibleColumnList;
	}

	/**
	 * Replacing the list after init leaves the dialog showing, and listening to, the old one.
	 */
	public void setToBeAdded(JList toBeAdded) {
		this.visibleColumnList = toBeAdded;
	}

	public MyDefaultListModel getSelectedColumnListModel() {
		return selectedColumnListModel;
	}

	public MyDefaultListModel getVisibleColumnListModel() {
		return visibleColumnListModel;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Up and down shift the selection by one row; top and bottom move it to an end. Each handler
	 * moves the values through MyDefaultListModel and then reselects their new indices, so
	 * repeated clicks keep moving the same entries.
	 */
	private GPRPanel getMoveButtonPanel() {

		GPRPanel pnl = new GPRPanel(
				new GridLayout(4, 1, 5, 5));

		GPRButton upButton = new GPRButton("\u02c4");
		GPRButton downButton = new GPRButton("\u02c5");
		GPRButton topButton = new GPRButton();
		GPRButton bottomButton = new GPRButton();

		topButton.setPreferredSize(new Dimension(28, 31));
		
		// Icon paths come from messages and are resolved relative to
		// SelectShowAndHideColumnDialog's class.
		URL iconURL = SelectShowAndHideColumnDialog.class
		.getResource(Messages.getMessage(151248));
		
		topButton.setIcon(new ImageIcon(iconURL));
		
		
		bottomButton.setPreferredSize(new Dimension(28, 31));
		
		iconURL = SelectShowAndHideColumnDialog.class
		.getResource(Messages.getMessage(151249));
		
		bottomButton.setIcon(new ImageIcon(iconURL));

		
		pnl.add(topButton);
		pnl.add(upButton);
		pnl.add(downButton);
		pnl.add(bottomButton);
		
		upButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				int[] selectedIndices = getSelectedColumnList()
						.getSelectedIndices();

				// getSelectedIndices is ascending, so a first index of 0 means the block already
				// touches the top and nothing moves.
				if (selectedIndices.length == 0 || selectedIndices[0] == 0) {
					return;
				}

				getSelectedColumnList().setSelectionMode(
						ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

				// Example: rows A B C D E F with C and E selected, indices [2,4], become A C B E D
				// F, and the selection becomes [1,3].
				getSelectedColumnListModel().moveUp(selectedIndices);

				for (int i = 0; i < selectedIndices.length; i++) {
					selectedIndices[i] = selectedIndices[i] - 1;
				}

				getSelectedColumnList().setSelectedIndices(
						selectedIndices);

				getSelectedColumnList().ensureIndexIsVisible(
						selectedIndices[0]);
			}
		});
		downButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int[] selectedIndices = getSelectedColumnList()
						.getSelectedIndices();
				int length = selectedIndices.length;

				// Stops when the last selected row is already the final row of the list.
				if (length == 0
						|| selectedIndices[length - 1] == getSelectedColumnListModel()
								.getSize() - 1) {
					return;
				}

				getSelectedColumnList().setSelectionMode(
						ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

				// Example: A B C D with B and C selected, [1,2], become A D B C, reselected as
				// [2,3].
				getSelectedColumnListModel().moveDown(selectedIndices);

				for (int i = 0; i < selectedIndices.length; i++) {
					selectedIndices[i] = selectedIndices[i] + 1;
				}

				getSelectedColumnList().setSelectedIndices(
						selectedIndices);

				getSelectedColumnList().ensureIndexIsVisible(
						selectedIndices[0]);
			}
		});

		topButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int[] selectedIndices = getSelectedColumnList()
						.getSelectedIndices();

				if (selectedIndices.length == 0) {
					return;
				}

				getSelectedColumnList().setSelectionMode(
						ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				// Selected entries keep their relative order at the top, so the new selection is
				// simply 0..n-1.
				getSelectedColumnListModel().moveTop(selectedIndices);

				for (int i = 0; i < selectedIndices.length; i++) {
					selectedIndices[i] = i;
				}

				getSelectedColumnList().setSelectedIndices(
						selectedIndices);

				getSelectedColumnList().ensureIndexIsVisible(
						selectedIndices[0]);
			}
		});
		bottomButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				int[] selectedIndices = getSelectedColumnList()
						.getSelectedIndices();

				// Only the first selected index is compared, so this returns only when the
				// selection starts at the final row.
				if (selectedIndices.length == 0
						|| selectedIndices[0] == getSelectedColumnListModel()
								.getSize() - 1) {
					return;
				}

				getSelectedColumnList().setSelectionMode(
						ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				getSelectedColumnListModel()
						.moveBottom(selectedIndices);

				// Appended entries take the last n positions; the indices are written in
				// descending order, so selectedIndices[0] is the final row that
				// ensureIndexIsVisible scrolls to.
				int lastIndex = selectedColumnListModel.getSize() - 1;

				for (int i = 0; i < selectedIndices.length; i++) {
					selectedIndices[i] = lastIndex - i;
				}

				getSelectedColumnList().setSelectedIndices(
						selectedIndices);

				getSelectedColumnList().ensureIndexIsVisible(
						selectedIndices[0]);
			}
		});

		return pnl;
	}

	public JList getSelectedColumnList() {
		return selectedColumnList;
	}

	/**
	 * Adds block moves: each move removes the given indices through removeElements and reinserts
	 * the captured values; removeElements sorts the caller's fromIndices array in place as a side
	 * effect.
	 */
	class MyDefaultListModel extends DefaultListModel {

		private static final long serialVersionUID = 1248874666015645210L;

		/**
		 * Inserting at 0 from the last value backwards keeps the original relative order. Example:
		 * moving B and D in A B C D gives B D A C.
		 */
		public void moveTop(int[] fromIndices) {
			ArrayList<String> valuesMoved = new ArrayList<String>();
			removeElements(fromIndices, valuesMoved);
			for (int i = fromIndices.length - 1; i > -1; i--) {
				add(0, valuesMoved.get(i));
			}
		}

		/**
		 * Values are captured with toString in the caller's index order before sorting, so the
		 * indices must already be ascending, as JList.getSelectedIndices returns them, for values
		 * and sorted indices to line up.
		 */
		private void removeElements(int[] fromIndices,
				ArrayList<String> valuesMoved) {

			for (int i = 0; i < fromIndices.length; i++) {
				valuesMoved.add(getElementAt(fromIndices[i]).toString());
			}

			// sort indices ascending (xor swap) so removal from the end keeps positions valid
			for (int i = 0; i < fromIndices.length; i++) {
				for (int j = i; j < fromIndices.length; j++) {
					if (fromIndices[i] > fromIndices[j]) {
						if (fromIndices[i] != fromIndices[j]) {
							fromIndices[i] = fromIndices[i] ^ fromIndices[j];
							fromIndices[j] = fromIndices[j] ^ fromIndices[i];
							fromIndices[i] = fromIndices[i] ^ fromIndices[j];
						}
					}
				}
			}

			for (int i = fromIndices.length - 1; i >= 0; i--) {
				remove(fromIndices[i]);
			}
		}

		/**
		 * Values are appended in captured order, so the block lands at the end in the same
		 * sequence.
		 */
		public void moveBottom(int[] fromIndices) {

			ArrayList<String> valuesMoved = new ArrayList<String>();
			removeElements(fromIndices, valuesMoved);

			for (int i = 0; i < fromIndices.length; i++) {
				addElement(valuesMoved.get(i));
			}
		}

		/**
		 * Reinserting in ascending order at each original index plus one works because every
		 * earlier insertion has already restored the offset the later targets expect.
		 */
		public void moveDown(int[] fromIndices) {

			ArrayList<String> valuesMoved = new ArrayList<String>();
			removeElements(fromIndices, valuesMoved);

			for (int i = 0; i < fromIndices.length; i++) {
				add(fromIndices[i] + 1, valuesMoved.get(i));
			}
		}

		/**
		 * Each value goes to its old index minus one; the index-0 branch inserts at the top, and
		 * the up handler never reaches it because it refuses a selection starting at 0.
		 */
		public void moveUp(int[] fromIndices) {
			ArrayList<String> valuesMoved = new ArrayList<String>();
			removeElements(fromIndices, valuesMoved);

			for (int i = 0; i < fromIndices.length; i++) {
				if ((fromIndices[i] - 1) != -1) {
					add(fromIndices[i] - 1, valuesMoved.get(i));
				} else {
					add(0, valuesMoved.get(i));
				}
			}
		}
	}
}

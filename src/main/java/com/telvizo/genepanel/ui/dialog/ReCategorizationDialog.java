/*
 * Shows the stored recategorization records that do not match a currently suppressed row of the
 * triage model, and lets the user tick rows to either apply them or delete them. loadData takes
 * the model, triage table, job arguments and record list from a context, then refresh builds the
 * table. Column 0 is a boolean tick column and the other cells come from ReCategorization.toList.
 * Apply and delete rebuild ReCategorization objects from ticked rows by pairing cells with the
 * names in property. A delete also rewrites the recategorization file from its remaining lines and
 * stores the file's CRC32 checksum through a DAO.
 */
package com.telvizo.genepanel.ui.dialog;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.util.GPRFontUtil;
import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.ReCatCheckSumEntity;
import com.telvizo.genepanel.entities.ReCategorization;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.tables.VcfTriageTable;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.utils.CheckBoxHeaderRenderer;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.QuickTableFilterField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.chain.Context;
import org.apache.commons.io.FileUtils;

/**
 * This dialog invoked from triage frame suppress column if user wanted to see and edit the Suppressed entries and 
 * sort by category, user can remove it from the list
 * originally suppressed from the list. 
  */
@SuppressWarnings({ "serial" })
public class ReCategorizationDialog extends GPRDialog {

	private static final long serialVersionUID = -116844129170668799L;
	private QuickTableFilterField tableFilter;
	private SureCallTableModel tableModel;
	// Record list taken from the context and mutated in place by deletes, so whoever put it there
	// sees the removals.
	private List<ReCategorization> result;
	private List<VcfEntry> vcfEntryList;
	private VcfTriageTable triageTable;
	private JobArguments jobArguments;
	private final int D_WIDTH = 1000; 
	private final int D_HEIGHT = 700;
	// Attribute names from RECATEGORIZATION_ATTRIBUTES split on commas; their order must match
	// table columns 1 onward, because cells are paired with names by position.
	private String[] property;
	
	
	private JideTable table ;
	private File file;



	public ReCategorizationDialog() {
		super("TriageFrame");
		setSize(D_WIDTH, D_HEIGHT);
		setTitle(Messages.getMessage(152134));
		setLocationRelativeTo(GenePanelUtility.getDialogOwnerFrame("TriageFrame"));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Runs here so that file and property are set before loadData can reach refresh,
		// prepareTableData or the button actions that read them.
		init();
	}


	public void init() {
		getContentPane().setLayout(new BorderLayout());

		tableFilter = new QuickTableFilterField();
		tableFilter.setShowMismatchColor(true);
		tableFilter.setPreferredSize(new Dimension(200, 21));
		tableFilter.setHintText(Messages.getMessage(200083));

		getContentPane().add(getDataPanel(),BorderLayout.CENTER);

		getContentPane().add(getSubmitPanel(),BorderLayout.SOUTH);
		// The file lives in RECATEGORIZATION_DIR_NAME under COMMON_STORAGE_DIR, joined with the
		// platform separator.
		String reCatDirPath = PipelineUtil.getProperty("COMMON_STORAGE_DIR") 
				+ File.separator +  PipelineUtil.getProperty("RECATEGORIZATION_DIR_NAME");
		
		file = new File(reCatDirPath, PipelineUtil.getProperty("RECATEGORIZATION_FILE_NAME"));
		property = PipelineUtil.getProperty("RECATEGORIZATION_ATTRIBUTES").split(",");

	}
	
	
	@Override
	public boolean loadData(Context context) {
		tableModel = (SureCallTableModel) context.get("TABLE_MODEL");
		triageTable = (VcfTriageTable) context.get("table");
		jobArguments = (JobArguments) context.get("JOB_ARGUMENT");
		result = (List<ReCategorization>) context.get("RESULT");
		return refresh();
	}

	private JPanel getDataPanel() {
		JPanel dataPanel = new GPRPanel();
		dataPanel.setLayout(new GridLayout(1, 0));
		table = new ReCategorizationTable();
		table.setFillsViewportHeight(true);
		((DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		
		((DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer()).setFont(GPRFontUtil.HEADER);
		// The auto-filter header replaces the default header so each column except the tick column
		// gets a value filter dropdown.
		AutoFilterTableHeader header = new AutoFilterTableHeader(table);
		header.setFont(header.getFont().deriveFont(Font.BOLD));
		header.setAutoFilterEnabled(true);
		header.setUseNativeHeaderRenderer(true);
		header.setAllowMultipleValues(true);
		header.setShowFilterIcon(true);
		header.setShowFilterNameAsToolTip(true);
		table.setTableHeader(header);
		dataPanel.add(new JScrollPane(table));
		dataPanel.setSize(D_WIDTH, D_HEIGHT - 100);
		dataPanel.setOpaque(true);
		return dataPanel; 
	}

	private GPRPanel getSubmitPanel() {
		GPRPanel submitPanel = new GPRPanel();
		submitPanel.setBackground(Color.WHITE);
		submitPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		submitPanel.setLayout(new GridBagLayout());

		GPRButton deleteFromFile = new GPRButton(Messages.getMessage(150134));
		deleteFromFile.addActionListener(e -> deleteEntryFromReCategorizationList());	
		deleteFromFile.setPreferredSize(new Dimension(100, 30));
		// The first two buttons have weightx 1.0, so the delete button sits at the west of its
		// cell and apply at the east of its cell; cancel takes no extra width.
		submitPanel.add(deleteFromFile, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0 ,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
		
		GPRButton applyBtn = new GPRButton(Messages.getMessage(150078));
		applyBtn.addActionListener(e -> applyChanges());
		applyBtn.setPreferredSize(new Dimension(100, 30));
		submitPanel.add(applyBtn, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0 ,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
		
		GPRButton cancelBtn = new GPRButton(Messages.getMessage(150119));
		cancelBtn.addActionListener(e -> dispose());
		cancelBtn.setPreferredSize(new Dimension(100, 30));
		submitPanel.add(cancelBtn, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
		return submitPanel;
	}

	private Object[][] prepareTableData(List<ReCategorization> reCategorizationList) {
		 
		// The suppress column is found by display name, and each of its cells is cast to boolean
		// to pick the suppressed VCF entries.
		int suppressedColumnIndex = SureCallViewUtils.getColumnIndexForModel(tableModel,TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());
		vcfEntryList = new ArrayList<>();
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			boolean isSelected = (boolean) tableModel.getValueAt(i, suppressedColumnIndex); 
			if (isSelected) {
				VcfEntry vcfVar = ((VCFTableEntry) tableModel.getEntryAtRow(i)).getVcfEntry();
				vcfEntryList.add(vcfVar);
			}
		}

		// Drop recategorizations that match a currently suppressed entry
		for (Iterator<ReCategorization> iterator = reCategorizationList.iterator(); iterator.hasNext();) {
			ReCategorization reCatItem = iterator.next();
			// Each suppressed entry is turned into a ReCategorization over the same property
			// attributes, so equals compares like with like; the cost is records times suppressed
			// entries.
			for (Iterator<VcfEntry> VcfIterator = vcfEntryList.iterator(); VcfIterator.hasNext();) {
				VcfEntry vcf = VcfIterator.next();
				ReCategorization tempReCatItem = TriageUtil.getReCategorizationFromVcfEntry(tableModel, vcf, property);
				
				if (tempReCatItem.equals(reCatItem)) {
					iterator.remove();
				}
			}
		}
		
		// Create 2D array with prefixed boolean false for select column
		Object[][] data = reCategorizationList.parallelStream()
				.map(new Function<ReCategorization, Object[]>() {
					@Override
					public Object[] apply(ReCategorization reCategorization) {
						// Prepending false makes column 0 the unticked checkbox, so each row is
						// one cell wider than toList and must line up with the ColumnNames
						// headers.
						LinkedList<Object> objects = reCategorization.toList();
						objects.addFirst(false);
						return objects.toArray();
					}
				})
				.collect(Collectors.toList())
				.toArray(new Object[reCategorizationList.size()][]);
		
		return data;
	}

	private void applyChanges() {
		boolean selected = false;
		vcfEntryList = new ArrayList<VcfEntry>();
		// Unlike prepareTableData, every model entry is searched here, not only suppressed ones.
		tableModel.getAllEntries().stream().forEach(e -> vcfEntryList.add(((VCFTableEntry)e).getVcfEntry()));
		String[] categories = tableModel.getCategoryNames();
		for (int i = 0; i < table.getRowCount(); i++) {
			if((boolean) table.getValueAt(i, 0)) {
				selected = true;
				// Cells 1 to property.length become "name=value" strings; every later cell
				// overwrites the last slot, so the rightmost column wins. With five names and nine
				// columns, columns 6, 7 and 8 all write slot 5 and column 8 is kept.
				String[] entryValues = new String[property.length+ 1];

				for (int j = 1; j < table.getColumnModel().getColumnCount(); j++){
					if (j <= property.length) {
						entryValues[j-1] = property[j-1] + "=" + table.getValueAt(i, j);
					}else {
						entryValues[property.length] = String.valueOf(table.getValueAt(i, j));
					}
				}
				ReCategorization item = new ReCategorization(entryValues);

				for (VcfEntry vcfVar : vcfEntryList) {
					// A VCF entry is updated only when its rebuilt record equals the ticked row;
					// one row can match several entries.
					ReCategorization tmpRecatItem = TriageUtil.getReCategorizationFromVcfEntry(tableModel, vcfVar, property);
					if (tmpRecatItem.equals(item)) {
						String selectedCat = item.getCategory();
						
						for (int j = 0; j < categories.length; j++) {
							if (categories[j].equals(selectedCat)) {
								// The category is stored as its index in getCategoryNames, not its
								// name. A selected name at position 2 writes "2" into the Category
								// INFO field. The old category from the entry and the new one are
								// then logged to the job folder with a detail string such as
								// "CHROM 1:12345".
								vcfVar.addInfo("Category", String.valueOf(j));
								String details = "CHROM "+ (String) item.getAttributes().get("CHROM") + ":" + (String) item.getAttributes().get("POS");
								tableModel.writeReCategorizationDetailsToFile(tmpRecatItem.getCategory(),selectedCat,details,jobArguments.getJobFolder());
							}

						}
					}
				}
			}
		}

		// With nothing ticked the user gets a message and the dialog stays open for another try.
		if (!selected) {
			JOptionPane.showMessageDialog(null, Messages.getMessage(150528));
			return;
		} 


		// The dialog closes before the triage table repaints, so the changed Category values show
		// there.
		setVisible(false);
		dispose();
		triageTable.updateUI();
		triageTable.validate();
	}
	
	/**
	 * Delete user selected value from recategorization set or file
	 */
	private void  deleteEntryFromReCategorizationList() {
		boolean selected = false;
		List<ReCategorization> valuesToDelete = new ArrayList<>();
		for (int i = 0; i < table.getRowCount(); i++) {
			if((boolean) table.getValueAt(i, 0)) {
				selected = true;
				// Only columns 1 up to but not including the last two are paired with names. The
				// item holds attributes without categories, so the removal below and the file
				// filter match records by ReCategorization.equals against these.
				String[] entryValues = new String[property.length];

				for (int j = 1; j < table.getColumnModel().getColumnCount() - 2; j++){
					entryValues[j-1] = property[j-1] + "=" + table.getValueAt(i, j);
				}
				ReCategorization item = new ReCategorization(entryValues);
				valuesToDelete.add(item); 
					
				
			}
		}
		
		
		if(!selected) {
			JOptionPane.showMessageDialog(null, Messages.getMessage(150528));
			return ;
		}

		 // refresh rebuilds the table from the shortened list; if it is now empty, refresh
		 // disposes the dialog and shows a message, but the file rewrite below still runs.
		 result.removeAll(valuesToDelete);
		 refresh();
		
		 // Local list that shadows the field; it holds the file's surviving records.
		 List<ReCategorization> result = new ArrayList<>();
		// updating the existing file and insert the remaining elements.
		try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))){
		   // Get the remaining values.
		  result =  bufferedReader.lines().parallel()
		   .map(new Function<String, ReCategorization>() {
			@Override
			public ReCategorization apply(String t) {
					// Each file line is split on tabs into the tokens the ReCategorization
					// constructor takes; lines equal to a deleted item are dropped.
					String[] tokens = t.split("\t");
					ReCategorization reCating = new ReCategorization(tokens);
				
				return reCating;
			}})
			.filter(recat -> !valuesToDelete.contains(recat))
			.collect(Collectors.toList());

		 // Closed before the delete so the file is no longer held open; the try-with-resources
		 // close afterwards has nothing left to do.
		 bufferedReader.close();
		// If the delete fails the method returns with the file unchanged and no checksum update.
		if (file.delete()) {
			file.createNewFile();
		} else {
			return;
		}
		// Append mode on the new empty file, so records are written in the order they were read.
		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true));

		// Write to file
		result.stream().forEach(recat -> {
				try {
					 // No separator is added here, so the file's line layout depends entirely on
					 // what toString returns. A failing record is printed and the loop goes on to
					 // the next.
					 bufferedWriter.write(recat.toString());
					 bufferedWriter.flush();
				} catch (Exception e) {
				e.printStackTrace();
			}
			});
		     bufferedWriter.close();

			// Computed after the writer is closed, so the CRC covers all flushed content.
			updateFileCheckSum(file);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	// Computes the file's CRC32 with commons-io and saves it with the file name through the
	// reCategorizationDao DAO. Returns the DAO's result, or false if the file cannot be read.
	public boolean updateFileCheckSum(File file) {
		try {
			String fileName = file.getName();
			long checksum = FileUtils.checksumCRC32(file);

			// update checksum in the database
			return MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("reCategorizationDao")
					.saveEntity(new ReCatCheckSumEntity(fileName, checksum));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	// Header labels in table order; DefaultTableModel takes each column name from toString, and
	// ReCategorizationTable matches these labels to set widths.
	private enum ColumnNames {
		SELECT("Select"),
		CHROM(Messages.getMessage(152205)),
		POS(Messages.getMessage(152206)),
		ALT(Messages.getMessage(152208)),
		REF(Messages.getMessage(152207)),
		TYPE(Messages.getMessage(152209)),
		ORIGIN("Categorization origin"),
		ALGO_CATEGORY(Messages.getMessage(152210)),
		USER_CATEGORY(Messages.getMessage(152211));

		private final String identifier;

		ColumnNames(String id) {
			this.identifier = id;
		}

		@Override
		public String toString() {
			return this.identifier;
		}
	}

	public boolean refresh() {
		getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// A null or empty list hides and disposes the dialog and returns false, so loadData
		// reports that there is nothing to show.
		if (result == null || result.size() <= 0 ) {
			setVisible(false);
			dispose();
			JOptionPane.showMessageDialog(null, Messages.getMessage(152136));
			return false;
		} 

		Object[][] data = prepareTableData(result);

		// The raw rows sit under the quick filter field, whose filtered view is wrapped again for
		// the header auto-filters; column 0 is kept out of the auto-filter.
		tableFilter.setTableModel(new DefaultTableModel(data, ColumnNames.values()));

		FilterableTableModel model = new FilterableTableModel(tableFilter.getDisplayTableModel()){
			private static final long serialVersionUID = -5015822391914758158L;

			public boolean isColumnAutoFilterable(int i) {
				return i == 0 ? false : true;
			}
		};
		table.setModel(model);
		// setModel rebuilds the columns, so the checkbox header renderer is attached again after
		// each refresh.
		table.getColumnModel().getColumn(0).setHeaderRenderer(new CheckBoxHeaderRenderer(table));
		table.updateUI();
		table.validate();
		table.getTableHeader().setReorderingAllowed(false);
		getContentPane().setCursor(Cursor.getDefaultCursor());
		return true;
	}


	public class ReCategorizationTable extends JideTable {
		private static final long serialVersionUID = -7069008579517918350L;

		@Override
		public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {

			// Preferred widths are set by header label on every cell render; columns without a
			// listed label keep their default width.
			String colName =  getColumnName(column);
			if (colName.equalsIgnoreCase(ColumnNames.SELECT.toString())){
				getColumn(colName).setPreferredWidth(5);
			} else if (colName.equalsIgnoreCase(ColumnNames.ORIGIN.toString())) {
				getColumn(colName).setPreferredWidth(130);
			} else if (colName.equalsIgnoreCase(ColumnNames.ALGO_CATEGORY.toString())) {
				getColumn(colName).setPreferredWidth(190);
			}else if (colName.equalsIgnoreCase(ColumnNames.USER_CATEGORY.toString())) {
				getColumn(colName).setPreferredWidth(140);
			}


			return super.prepareRenderer(renderer, row, column);
		}

		@Override
		public Component prepareEditor(TableCellEditor editor, int row, int column) {
			return super.prepareEditor(editor, row, column);
		}

		@Override
		public Class getColumnClass(int column) {
			// A Boolean class makes column 0 render and edit as a checkbox; every other cell is
			// treated as text.
			return column == 0 ? Boolean.class : String.class;   		
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the tick column is editable, so categories are shown here but cannot be changed
			// in this table.
			return column == 0 ? true : false;   		
		}

	}
}

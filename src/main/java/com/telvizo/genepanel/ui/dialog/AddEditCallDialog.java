/*
 * A Swing dialog that adds or edits a copy-number or LOH call in a triage table. The constructor
 * builds the widgets, then loadData reads a shared Context (job arguments, table, model, call
 * type, edit flag) and fills the fields from that context or from the selected table row. Every
 * probe search, run by doFindProbeAction on load, Find, Reset or focus loss, checks start and stop
 * against the genome build limits. It then loads the probe intervals from the job folder, shows
 * their mean log ratio, picks the call type from its sign and refills the colored probe table.
 * addCallAction repeats the checks, rejects duplicates and returns the "addEditCall" command task.
 * Cancel, close and Back report to the caller by writing flags into the same Context.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.app.CytoSeqMainPanel;
import com.telvizo.cgh.ui.components.NumericTextField;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.CytoSeqCNVEntry;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.utility.ChromosomeUtil;
import com.telvizo.genepanel.utility.GenomeBuild;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.gui.datapanels.entity.Interval;
import com.telvizo.gui.util.CytoSeqUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * Dialog for adding calls to the CytoSeqMainPanel table
 */
public class AddEditCallDialog extends GPRDialog {

    /**
	 * Column at index 3 in Add/Edit call popup.
	 */
	private static final int BAF_LOGRATIO_COLUMN_NO = 3;

	private static final long serialVersionUID = 1L;

	/**
     * The number of significant digits after the decimal to maintain from the
     * brute BAF value when calculating the BAF score
     */

    protected static final int BAFS_PRECISION = 4;

    /**
     * Bound to the addCallAction method through the action map. It stays disabled until a probe
     * search returns data and is disabled again whenever the chromosome changes.
     */
    GPRButton addBtn = null;

    GPRButton resetBtn = null;

    GPRButton cancelBtn = null;

    GPRButton findProbeBtn = null;

    GPRButton btnBack = null;

    /**
     * Its items are added in loadData from getCallData. While the LOH message entry is selected,
     * the item listener switches the form into LOH mode.
     */
    JComboBox<String> callCombo = null;

    JComboBox<String> chrCombo = null;

    NumericTextField startTxt = null;

    NumericTextField copyNumTxt = null;

    NumericTextField stopTxt = null;
    
    /**
     * Shows the mean log ratio of the last search rounded to three decimals; setDefaultValues
     * disables it, so it only displays the computed value.
     */
    TextField txtlogRatio = null;
    
    /**
     * Fixed at "NA" and visible only while the call combo is in LOH mode.
     */
    TextField txtlohScore = null;
    
    GPRLabel lbllohScore = null;
    
    GPRLabel lbllogRatio = null;
    
    GPRLabel copyNumLbl = null;
    
    GPRLabel tableNote = null;

    /**
     * The tmp* fields keep the values loaded for this call so the Reset button can restore them.
     */
    String tmpStartValue = null;

    String tmpStopValue = null;

    String tmpChr = null;

    String tmpCallType = null;

    /**
     * Set only on the edit path that reads values from the context; elsewhere it keeps its value,
     * starting as null, and Reset then falls back to "2" for LOH.
     */
    String tmpCopyNumber = null;

    private final String ADD_CALL_ACTION = "addCallAction";

    private final String CHROM = Messages.getMessage("CHROM");

    private final String START = Messages.getMessage(152062);

    private final String STOP = Messages.getMessage(152063);

    private final String LOG_RATIO = Messages.getMessage(152068);
    
    private final String BAF = Messages.getMessage(152202);
    
    private final String cnvTableNote = Messages.getMessage(152282);
    
    private final String lohTableNote = Messages.getMessage(152283);

    DefaultTableModel probesTableModel = null;

    JTable probeTable = null;

    /**
     * Field initializers run before the constructor body, so this map is ready when init binds the
     * Add button.
     */
    ActionMap actionMap = Application.getInstance().getContext().getActionMap(this);

    /**
     * Result of the last probe search. fillTableData reads the keys "startIntervals", "interval"
     * and "endIntervals"; "interval" alone feeds the mean log ratio, the point count and the
     * command arguments.
     */
    Map<String, List<Interval>> dataMap = null;

    String jobFolderPath = null;

    JobArguments arguments = null;

    SureCallTableModel model = null;

    TriageTable table = null;

    /**
     * Set to true when the context holds the "type" key; its value is never read.
     */
    boolean isEdit = false;

    /**
     * Kept in step with the call combo by its item listener, and read by Reset and
     * validateCopyNumber.
     */
    boolean isLOH = false;

    /**
     * Index of selectedentry in model.getAllEntries(); List.indexOf gives -1 when the entry is not
     * in the list.
     */
    int selectedRow = 0;

    /**
     * In edit mode, the existing entry being replaced. It is skipped by the duplicate check and
     * passed to the command as "supressedEntry".
     */
    CytoSeqCNVEntry selectedentry = null;

    CytoSeqMainPanel mainPanel = null;
    
    /**
     * Built by isDuplicateCall through getCNVEntry, so addCallAction only has a current entry
     * after that check has run.
     */
    CytoSeqCNVEntry newEntry = null;
    /**
     * List of starting first probe values
     */
    List<String> startValues = new ArrayList<String>();

    /**
     * Call type given by the caller or read from the edited entry. getCallData, getColumnName and
     * setValueForCallType test it against "LOH"; later combo selections do not change it.
     */
    private String callType = null;

    public DefaultTableModel getProbesTableModel() {
        return probesTableModel;
    }

    public void setProbesTableModel(DefaultTableModel probesTableModel) {
        this.probesTableModel = probesTableModel;
    }

    /**
     * Kept so that Cancel, window close and Back can write their flags back for the caller.
     */
    private Context context;

    private boolean isAIO = false;

    /**
     * Creates a new AddEditCallDialog.
     */
    public AddEditCallDialog() {
        super("TriageFrame");
        setTitle(Messages.getMessage(152076));
        // init must run before createDialog, because createInputDataPanel places the call combo
        // created in init and the button panel adds the buttons created there.
        this.init();
        createDialog();
        setResizable(false);
    }

    /**
     * Initialize GUI components
     */

    public void init() {
        addBtn = new GPRButton();
        // setAction copies the action's properties onto the button, so the label text is set
        // afterwards to replace the one from the action.
        addBtn.setAction(actionMap.get(ADD_CALL_ACTION));
        addBtn.setText(Messages.getMessage(152069));

        resetBtn = new GPRButton(Messages.getMessage(152070));

        cancelBtn = new GPRButton(Messages.getMessage(152071));

        findProbeBtn = new GPRButton(Messages.getMessage(152072));

        btnBack = new GPRButton(Messages.getMessage(152201));

        callCombo = new JComboBox<String>();

        // The listeners refer to labels and fields created later in createDialog, which works
        // because they only run on user or selection events after construction.
        initListeners();
    }

    /**
     * Loads the dialog values from the given context.
     */
    @Override
    public boolean loadData(Context context) {
        // Cleared first so that only an "IS_AIO" value in this context can turn it on.
        isAIO = false;
        this.context = context;

        Object isAIOObj = context.get("IS_AIO");
        
        if(isAIOObj!=null && !isAIOObj.toString().trim().isEmpty() ){ // If the value is not null then set
            // Parsed from the trimmed string form: "true" in any case gives true and every other
            // text, such as "yes", gives false.
            isAIO = (Boolean.valueOf(isAIOObj.toString().trim()));
        }
        
        // The context key is spelled as it stands here and must match the key the caller used.
        // arguments supplies the job folder and, later, the genome build.
        arguments = (JobArguments) context.get("jobArguements");
        jobFolderPath = arguments.getJobFolder();
        table = (TriageTable) context.get("table");
        model = (SureCallTableModel) context.get("tableModel");
        // Without a "callType" key, any value already held in the field is kept.
        if (context.get("callType") != null) {
            callType = (String) context.get("callType");
        }
        if (context.get("cytoSeqMainPanel") != null) {
            mainPanel = (CytoSeqMainPanel) context.get("cytoSeqMainPanel");
        }
        // Only the presence of "type" matters; its value is not read.
        if (context.get("type") != null) {
            isEdit = true;
        }

        if (isEdit) {
            setTitle(Messages.getMessage(152090));
            addBtn.setText(Messages.getMessage(152091));
            
            // "EDIT_CALL_FROM" selects editing from coordinates passed in the context; without it
            // the values come from the row selected in the triage table.
            if(context.get("EDIT_CALL_FROM")!=null){
				setValuesForAberrationLohEditCall(context);
			} else {
				setValues();
			}
           
        } else {
            setValuesForAddCall(context);
            setTitle(Messages.getMessage(152076));
        }

        // The combo is empty until these items are added. For a non-editable JComboBox, the
        // earlier setSelectedItem calls find no matching item, and the first item added becomes
        // selected. In edit mode the next lines then select the stored call type.
        String[] callData = getCallData();
        for (int i = 0; i < callData.length; i++) {
            callCombo.addItem(callData[i]);
        }
        if (isEdit && callType != null) {
            callCombo.setSelectedItem(callType);
        }

        // The header depends on callType, which is only known once the context has been read.
        renameLastColumn();
        // Runs an initial search with the loaded values. If start or stop is empty, validateFields
        // shows its error dialog instead.
        doFindProbeAction();
        FocusListener focusOutListener = new FocusListener() {

            public void focusGained(FocusEvent e) {
            }

            // Leaving start or stop runs a new search, except when focus moves to a button whose
            // text is "OK" in any case.
            public void focusLost(FocusEvent e) {
                Component oppComp = e.getOppositeComponent();
                if(oppComp instanceof JButton){
                if(((JButton)oppComp).getText().equalsIgnoreCase("OK")){
                	return;
                }
                }
                doFindProbeAction();
            }
        };

        startTxt.addFocusListener(focusOutListener);
        stopTxt.addFocusListener(focusOutListener);

        return true;
    }

    /**
     * Renames the fourth column to BAF or log ratio to match callType. Any exception, for example
     * a table with fewer than four columns, is printed and ignored.
     */
    private void renameLastColumn() {
		try{
			JTableHeader tableHeader = probeTable.getTableHeader();
			TableColumnModel columnModel = tableHeader.getColumnModel();
			TableColumn column = columnModel.getColumn(BAF_LOGRATIO_COLUMN_NO);
			column.setHeaderValue(getColumnName());
			tableHeader.repaint();
		}catch(Exception e){
			e.printStackTrace();
		}
			
	}
    
    /**
     * Editing from context coordinates locks the chromosome and fills start, stop and copy number
     * from the context. The entry to replace is found separately from the "ORIGINAL_*"
     * coordinates, because the shown values may differ from the stored call.
     */
    private void setValuesForAberrationLohEditCall(Context context) {

		chrCombo.setEnabled(false);
		String chr = (String) context.get("chr");
		int startValue = getStartOrStop(context, "start");
		int stopValue = getStartOrStop(context, "stop");
		startTxt.setText(String.valueOf(startValue));
		stopTxt.setText(String.valueOf(stopValue));
		chrCombo.setSelectedItem(chr);
		// The "copynumner" key, spelled as it stands, must hold a Double. Its value is truncated,
		// so 2.7 shows as "2".
		String copyNumber = String.valueOf((int) ((Double) context.get("copynumner")).doubleValue());
		copyNumTxt.setText(copyNumber);
		
		String callTypeValue = (String) context.get("INTERVAL_TYPE");
		if(callTypeValue == null){
			// Copy number/logratio has not been modified.. so show LOH (since LogRatio is NaN). 
			callCombo.setSelectedItem(152075);
		} else {
			// "AMP" maps to message 152073; any other non-null interval type maps to message
			// 152074.
			callTypeValue = callTypeValue.equals("AMP") ? Messages.getMessage(152073)
					: Messages.getMessage(152074);
			
			callType = callTypeValue;
			callCombo.setSelectedItem(this.callType);
		}

		
		// Set values for getting selected entry.
		String original_chr = (String) context.get("ORIGINAL_CHR");
		int original_startValue = getStartOrStop(context, "ORIGINAL_START");
		int original_stopValue = getStartOrStop(context, "ORIGINAL_STOP");
		
		// The entry to replace is looked up by its original chromosome, start and stop, and its
		// row index then comes from the model's full entry list.
		selectedentry = TriageUtil.getSelectedEntryForEditCall(model,original_chr,original_startValue,original_stopValue);
		selectedRow = model.getAllEntries().indexOf(selectedentry);

		// Store initial values
		tmpChr = chr;
		// These become the Reset values, including the copy number, which only this path stores.
		tmpStartValue = String.valueOf(startValue);
		tmpStopValue = String.valueOf(stopValue);
		tmpCallType = callType;
		tmpCopyNumber = copyNumber;

	}
    
	/**
	 * Tries the value as a Double first and truncates it, so 12345.9 gives 12345. Any failure,
	 * such as a String or Integer value, falls back to parsing the string form, so "12345" gives
	 * 12345. A null value becomes "null", and that parse throws NumberFormatException out of this
	 * method.
	 */
	private int getStartOrStop(Context context, String key) {
		int intValue = 0;
		try{
		intValue =  (int) ((Double) context.get(key)).doubleValue();
		} catch(Exception e){
			intValue  = Integer.valueOf(String.valueOf(context.get(key))) ;
		}
		return intValue;
	}
    
    /**
     * Set values for add call.
     * 
     * @param context
     */
    private void setValuesForAddCall(Context context) {

        // In add mode the chromosome may be changed. Missing start or stop keys leave the field
        // empty, which makes the first search stop at the empty-field error.
        chrCombo.setEnabled(true);
        String startValue = "";
        if (context.get("start") != null) {
            startValue = String.valueOf(context.get("start"));
        }

        String stopValue = "";
        if (context.get("stop") != null) {
            stopValue = String.valueOf(context.get("stop"));
        }

        String chr = (String) context.get("chr");

        startTxt.setText(startValue);
        stopTxt.setText(stopValue);
        chrCombo.setSelectedItem(chr);
        callCombo.setSelectedItem("GAIN");

        // Store initial values
        tmpChr = chr;
        tmpStartValue = startValue;
        tmpStopValue = stopValue;
        // Reset restores the literal "GAIN"; the copy number is not stored on this path.
        tmpCallType = "GAIN";
    }

    /**
     * Create the interface
     */

    public void createDialog() {
        Container cpn = this.getContentPane();
        // Rows of the grid: 0 input fields, 1 table note, 2–3 the probe table (weighty 8, so it
        // takes most of the extra height), 4 the buttons.
        cpn.setLayout(new GridBagLayout());

        /** Input data panel */
        cpn.add(createInputDataPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets(2, 2, 2, 0), 0, 0));
        
        // The call combo listener later replaces this text with the CNV or LOH table note.
        tableNote = new GPRLabel(Messages.getMessage(152098));
        cpn.add(tableNote, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.5, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        

        /** Table panel */
        cpn.add(createTablePanel(createProbeTableModel()), new GridBagConstraints(0, 2, 1, 2, 1.0, 8.0,
            GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        /** button panel */
        cpn.add(createButtonPanel(), new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));

        
        
        setSize(new Dimension(500, 550));
    }

    /**
     * Creates buttons panel.
     * 
     * @return JPanel
     */
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(btnBack);
        buttonPanel.add(addBtn);
        // Add starts disabled; doFindProbeAction enables it only after a search returns data.
        addBtn.setEnabled(false);
        buttonPanel.add(resetBtn);
        buttonPanel.add(cancelBtn);
        return buttonPanel;
    }

    /**
     * Creates the probes table model
     * 
     * @return DefaultTableModel
     */

    private DefaultTableModel createProbeTableModel() {

        // Also stores the model in probesTableModel, which doFindProbeAction and fillTableData
        // reach through getProbesTableModel. It starts with no rows and four columns.
        probesTableModel = new DefaultTableModel();
        probesTableModel.setDataVector((Vector) getTableData(), getColumnNames());

        return probesTableModel;
    }

    /**
     * Gets the probe data
     * 
     * @return Vector<?>
     */

    private Vector<?> getTableData() {
        // Always empty; rows are only added by fillTableData after a search.
        Vector<Object> data = new Vector<Object>();

        return data;
    }

    /**
     * Gets the column names
     * 
     * @return Vector<String>
     */
    private Vector<String> getColumnNames() {

        // Column order chromosome, start, stop, value must match getRowData,
        // BAF_LOGRATIO_COLUMN_NO and the renderer's reads of columns 1 and 2.
        Vector<String> names = new Vector<String>();
        names.add(CHROM);
        names.add(START);
        names.add(STOP);
        names.add(getColumnName());
        return names;
    }

	/**
	 * Returns logRatio/BAF based on call type selected in the Call drop down.
	 * 
	 * @return
	 */
	private String getColumnName() {
		// BAF only when callType is exactly "LOH"; null or any other value gives the log ratio
		// header.
		if (callType != null) {
			if ("LOH".equals(callType)) {
				return BAF;
			} else {
				return LOG_RATIO;
			}
		}

		return LOG_RATIO;
	}

    /**
     * Get the data for the type of combo box
     * 
     * @return
     */
    private String[] getCallData() {
        // Exactly "LOH" offers the single message 152075 option; any other value, or none, offers
        // messages 152073 and 152074.
        if (callType != null) {
            if ("LOH".equals(callType)) {
                return new String[] { Messages.getMessage(152075) };
            } else {
                return new String[] {Messages.getMessage(152073),
                    Messages.getMessage(152074) };
            }
        }

        return new String[] { Messages.getMessage(152073),
            Messages.getMessage(152074) };
    }

    /**
     * Creates input data panel.
     * 
     * @return JPanel
     */
    private JPanel createInputDataPanel() {

        // Labels go in grid column 0 and inputs in column 1, rows 0 to 8. The red asterisk in each
        // HTML label marks a required field.
        JPanel inputDataPanel = new JPanel(new GridBagLayout());

        // Call.
        GPRLabel callLbl = new GPRLabel("<html>"+Messages.getMessage(152060)+" <html><font color=\"red\"><b>*</b></font></html></html>"); 

        inputDataPanel.add(callLbl, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 10, 2, 0), 0, 0));

        callCombo.setPreferredSize(new Dimension(150, 22));
        inputDataPanel.add(callCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));

        // Chromosome.
        GPRLabel chromLbl = new GPRLabel("<html>"+Messages.getMessage(152061)+" <html><font color=\"red\"><b>*</b></font></html></html>"); 
        chromLbl.setPreferredSize(new Dimension(100, 18));
        inputDataPanel.add(chromLbl, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 10, 2, 0), 0, 0));

        // Created here, so the chromosome combo only exists after createDialog; loadData and the
        // searches rely on that order.
        chrCombo = new JComboBox<String>(ChromosomeUtil.getChrNames());
        // A new chromosome needs a new probe search before Add can be used.
        chrCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                addBtn.setEnabled(false);
            }
        });
         
        chrCombo.setPreferredSize(new Dimension(150, 22));
        chrCombo.setMaximumRowCount(4);
        inputDataPanel.add(chrCombo, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));

        // Start.
        GPRLabel startLbl = new GPRLabel("<html>"+Messages.getMessage(152062)+" <html><font color=\"red\"><b>*</b></font></html></html>"); 
        startLbl.setPreferredSize(new Dimension(100, 18));
        inputDataPanel.add(startLbl, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 10, 2, 0), 0, 0));
        startTxt = new NumericTextField(9);
        startTxt.setPreferredSize(new Dimension(150, 22));
        inputDataPanel.add(startTxt, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));

        // Stop.
        GPRLabel stopLbl = new GPRLabel("<html>"+Messages.getMessage(152063)+" <html><font color=\"red\"><b>*</b></font></html></html>"); 
        stopLbl.setPreferredSize(new Dimension(100, 18));
        inputDataPanel.add(stopLbl, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 10, 2, 0), 0, 0));
        stopTxt = new NumericTextField(9);
        stopTxt.setPreferredSize(new Dimension(150, 22));
        inputDataPanel.add(stopTxt, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));

        // Copynumber.
        copyNumLbl = new GPRLabel("<html>"+Messages.getMessage(152064)+" <html><font color=\"red\"><b>*</b></font></html></html>"); 
        copyNumLbl.setPreferredSize(new Dimension(100, 18));
        inputDataPanel.add(copyNumLbl, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 10, 2, 0), 0, 0));
        copyNumTxt = new NumericTextField(2);
        copyNumTxt.setPreferredSize(new Dimension(150, 22));
        inputDataPanel.add(copyNumTxt, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        
        // LogRatio.
        lbllogRatio = new GPRLabel(Messages.getMessage(152488)); 
        lbllogRatio.setPreferredSize(new Dimension(100, 18));
        inputDataPanel.add(lbllogRatio, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 10, 2, 0), 0, 0));
        txtlogRatio = new TextField(18);
        txtlogRatio.setPreferredSize(new Dimension(150, 22));
        inputDataPanel.add(txtlogRatio, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        
        // LOH Score.
        lbllohScore = new GPRLabel(Messages.getMessage(152117));
        lbllohScore.setPreferredSize(new Dimension(100, 18));
        inputDataPanel.add(lbllohScore, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 10, 2, 0), 0, 0));
        txtlohScore = new TextField(18);
        txtlohScore.setPreferredSize(new Dimension(150, 22));
        inputDataPanel.add(txtlohScore, new GridBagConstraints(1, 6, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
       
        
        
        //Initialize copynumber and logRatio fields.
        setDefaultValues();
        

        // Find probes button.
        inputDataPanel.add(findProbeBtn, new GridBagConstraints(1, 7, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        
        GPRLabel content = new GPRLabel("<html> <font color=\"red\">"+Messages.getMessage(152097)+"</font></html>");
        inputDataPanel.add(content, new GridBagConstraints(0, 8, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        return inputDataPanel;
    }

	/**
	 * Initialize actual log ratio /LOH values.
	 * 
	 */
	private void setDefaultValues() {
        // The LOH score stays "NA" and hidden until the call combo enters LOH mode.
        txtlohScore.setText("NA");
        txtlohScore.setEnabled(false);
        txtlogRatio.setEnabled(false);
        lbllohScore.setVisible(false);
        txtlohScore.setVisible(false);
		
		
		
	}

	/**
     * Set the start and stop, chr, copynum and call type values.
     */
    private void setValues() {

        // Editing the selected triage row locks the chromosome and fills the fields from that
        // entry.
        chrCombo.setEnabled(false);

        selectedentry = TriageUtil.getSelectedEntry(table, model);
        selectedRow = model.getAllEntries().indexOf(selectedentry);

        String startValue = Integer.toString(selectedentry.getStart());
        String stopValue = Integer.toString(selectedentry.getStop());
        String chr = selectedentry.getChr();
        // The entry's copy number is truncated to an int before display.
        String copyNumber = Integer.toString((int) selectedentry.getCN());
        String callType = getCallType(selectedentry.getType());

        startTxt.setText(startValue);
        stopTxt.setText(stopValue);
        chrCombo.setSelectedItem(chr);
        copyNumTxt.setText(copyNumber);
        
        // Stored in the field so getCallData and getColumnName, called later in loadData, see the
        // edited entry's type.
        this.callType = callType;
        callCombo.setSelectedItem(this.callType);

        // Set initial values for reset
        tmpChr = chr;
        tmpStartValue = startValue;
        tmpStopValue = stopValue;
        tmpCallType = callType;
    }

    /**
     * Remove unwanted call types from the call combo box.
     * 
     * @param callType
     */
    private void removeCallTypes(String callType) {
        // "LOH" leaves the single message 152075 item; any other type removes only that item and
        // keeps the rest.
        if ("LOH".equals(callType)) {
            callCombo.removeAllItems();
            callCombo.addItem(Messages.getMessage(152075));
        } else {
            callCombo.removeItem(Messages.getMessage(152075));
        }
    }

    /**
     * Update the changed row entries to render the edited call
     */
    private void updateEditedRow(CytoSeqCNVEntry oldEntry, int row, CytoSeqCNVEntry newEntry) {
        CytoSeqCNVEntry entry = (CytoSeqCNVEntry) newEntry;

        // The model's changed-row BitSet is created when absent or empty; otherwise the row is
        // added to the existing set.
        if ((model.getChangedRowEntries() == null) || (model.getChangedRowEntries().isEmpty())) {
            BitSet set = new BitSet();
            set.set(row);
            model.setChangedRowEntries(set);
        } else {
            model.getChangedRowEntries().set(row);
        }

        // Notifies listeners for every row from 0 through the edited row, not just that row.
        model.fireTableRowsUpdated(0, row);
    }

    /**
     * Get call type.
     * 
     * @param value
     * @return String
     */
    public static String getCallType(int value) {
        // 1 maps to message 152073 and -1 to message 152074. 0 and any other value keep message
        // 152075 from the initial assignment.
        String type = Messages.getMessage(152075);
        switch (value) {
        case 1:
            type = Messages.getMessage(152073);
            break;
        case -1:
            type = Messages.getMessage(152074);
            break;
        case 0:
            type = Messages.getMessage(152075);
            break;

        }
        return type;
    }

    /**
     * Create the table panel
     * 
     * @param model
     */
    private JScrollPane createTablePanel(TableModel model) {

        // Read-only view; cells can be selected but never edited.
        probeTable = new JTable(model) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int i, int j) {
                return false;
            }

        };

        probeTable.setColumnSelectionAllowed(true);
        probeTable.setRowSelectionAllowed(true);

        JScrollPane scrollpane = null;

        // The table is built either way, but with a null model the scroll pane shows an empty
        // panel instead.
        if (model == null) {
            scrollpane = new JScrollPane(new JPanel());
        } else {
            scrollpane = new JScrollPane(probeTable);
        }

        return scrollpane;
    }

    /**
     * Gets the row data for the Interval
     * 
     * @param obj
     * @return
     */
    private Object[] getRowData(Interval obj) {
        List<Object> rowData = new ArrayList<Object>();

        rowData.add(obj.getChr());
        // Start and stop are stored as Integer because the renderer casts columns 1 and 2 to
        // Integer.
        rowData.add((int) obj.getStart());
        rowData.add((int) obj.getStop());
        rowData.add(obj.getLogratio());

        return rowData.toArray();
    }

    /**
     * Check for duplicate calls.
     * 
     * @param logratio
     * @return boolean
     */
    private boolean isDuplicateCall(double logratio) {
        // Also builds newEntry as a side effect. A duplicate matches an existing entry on
        // chromosome, start, stop and call type.
        boolean isDuplicate = false;
        boolean flagForTypeCheck = true;
        if (callCombo.getSelectedItem().toString().equalsIgnoreCase("LOH"))
            flagForTypeCheck = false;
        System.out.println("flagForTypeCheck " + flagForTypeCheck);
        newEntry = getCNVEntry(logratio);
        for (ITableEntry tableEntry : model.getAllEntries()) {
            CytoSeqCNVEntry entry = (CytoSeqCNVEntry) tableEntry;

            // A duplicate has the same chromosome, start, stop and type. Log ratio and copy number
            // are not compared. When editing, the row being edited is skipped, so it does not
            // match itself.
            if (isEdit && entry == selectedentry) {
                continue;
            }
            if (entry.getChr().equals(newEntry.getChr()) && entry.getStart() == newEntry.getStart()
                && entry.getStop() == newEntry.getStop()) {
                if (newEntry.getType() == (entry.getType()))
                    isDuplicate = true;
            }
        }

        return isDuplicate;
    }

    /**
     * Check for valid call types.
     * 
     * @param logratio
     * @return
     */
    private boolean isValidCallType(double logratio) {
        // The call type must agree with the sign of the mean log ratio. Message 152073 with a mean
        // below zero is rejected, and message 152074 with a mean of zero or more is rejected, so
        // 0.0 only passes the first. A NaN mean is not below zero. Other selections always pass.
        // Each rejection shows an error dialog.
        boolean isCallTypeValid = true;
        boolean logRatioLessThanZero = false;
        if (logratio < 0) {
            logRatioLessThanZero = true;
        }

        String callType = callCombo.getSelectedItem().toString();

        if ((callType.equals(Messages.getMessage(152073))) && (logRatioLessThanZero)) {
           
            JOptionPane.showMessageDialog(null, Messages.getMessage(152147),
                Messages.getMessage(152119), JOptionPane.ERROR_MESSAGE);
            isCallTypeValid =  false;
        } else if ((callType.equals(Messages.getMessage(152074))) && (!logRatioLessThanZero)) {
            JOptionPane.showMessageDialog(null, Messages.getMessage(152148),
                Messages.getMessage(152119), JOptionPane.ERROR_MESSAGE);
            isCallTypeValid =  false;
        }

        return isCallTypeValid;
    }

    /**
     * Get call entry.
     * 
     * @param logRatio
     * @return CNVEntry
     */
    private CytoSeqCNVEntry getCNVEntry(double logRatio) {
        // Builds a tab-separated record: chromosome, start text, stop text, log ratio, number of
        // probes, copy number, call type code. For example, start 1000, stop 5000, mean 0.25, 12
        // probes and copy number 3 give those values in that order, followed by the call type
        // code.
        StringBuffer sb = new StringBuffer();
        int copynumber = 0;
        if (callCombo.getSelectedItem().toString().equalsIgnoreCase("LOH")) {
        	// An LOH selection stores NaN as the log ratio and copy number 2, whatever the fields
        	// show.
        	logRatio = Double.NaN;
            copynumber = 2;
        } else {
            // Parses the copy number field; empty or non-numeric text throws
            // NumberFormatException, so addCallAction runs validateCopyNumber before this is
            // reached.
            Integer interval = Integer.valueOf((new StringBuilder(String.valueOf(copyNumTxt.getText()))).toString());
            copynumber = interval.intValue();
        }

        sb.append(chrCombo.getSelectedItem().toString()).append("\t").append(startTxt.getText()).append("\t")
            .append(stopTxt.getText()).append("\t").append(logRatio).append("\t")
            .append(computeNumberOfPoints(dataMap.get("interval"))).append("\t").append(copynumber).append("\t")
            .append(TriageUtil.getCallType(callCombo.getSelectedItem().toString()));

        // The record above has the OneSeq layout (numPoints, no scaled log ratio or clone).
        return new CytoSeqCNVEntry(sb.toString(), 0,false,false);
    }

    /**
     * Compute the number of points
     * 
     * @param intervals
     * @return
     */
    private int computeNumberOfPoints(List<Interval> intervals) {
        // Counts the probes inside the call; a null list throws NullPointerException.
        return intervals.size();
    }

    /**
     * Fill the probes table.
     * 
     * @param dataMap
     */
    private void fillTableData(Map<String, List<Interval>> dataMap) {

        // Rows are appended in the order start flank, call interval, end flank. All three keys
        // must be present. Clearing the old rows is done beforehand by doFindProbeAction.
        for (Iterator<Interval> iter = dataMap.get("startIntervals").iterator(); iter.hasNext();) {
            Interval obj = iter.next();
            getProbesTableModel().addRow(getRowData(obj));
        }

        for (Iterator<Interval> iter = dataMap.get("interval").iterator(); iter.hasNext();) {
            Interval obj = iter.next();
            getProbesTableModel().addRow(getRowData(obj));
        }
        for (Iterator<Interval> iter = dataMap.get("endIntervals").iterator(); iter.hasNext();) {
            Interval obj = iter.next();
            getProbesTableModel().addRow(getRowData(obj));
        }

        getProbesTableModel().fireTableDataChanged();
    }

    /**
     * Validate fields.
     * 
     * @return boolean
     */
    private boolean validateFields() {
    	
        // Returns false after an error dialog when start or stop is empty, when start is greater
        // than stop, or when the range falls outside the chromosome's limits. Start equal to stop
        // is accepted.
        boolean result = true;
        boolean isStartOrStopnull = false;
        isStartOrStopnull = startTxt.getText() == null || startTxt.getText().isEmpty() || stopTxt.getText() == null
            || stopTxt.getText().isEmpty();
        if (isStartOrStopnull) {
            JOptionPane.showMessageDialog(null, Messages.getMessage(152087), Messages
                .getMessage(152086), JOptionPane.ERROR_MESSAGE);
            result = false;
            return result;
        }

        // Text is trimmed before parsing; non-numeric text throws NumberFormatException out of
        // this method.
        int start = Integer.parseInt(startTxt.getText().trim());
        int stop = Integer.parseInt(stopTxt.getText().trim());
        // The job's genome build is written to a system property just before the GenomeBuild
        // chromosome limits are read.
        System.setProperty("GENOME_BUILD", arguments.getGenomeBuild());
        if (start > stop) {

            // Once the context holds "isCancelAddCall" as true, the start-after-stop message is no
            // longer shown, although the check still fails.
            if (context == null || context.get("isCancelAddCall") == null
                || !(Boolean.valueOf(((context.get("isCancelAddCall").toString()))))) {
                JOptionPane
                    .showMessageDialog(null, Messages.getMessage(152092),
                        Messages.getMessage(152086), JOptionPane.ERROR_MESSAGE);
            }
            result = false;
        } else if ((GenomeBuild.getChrMaxStop(chrCombo.getSelectedItem().toString()) < stop)
            || (GenomeBuild.getChrMinStart(chrCombo.getSelectedItem().toString()) > start)) {

            // For example, a stop beyond the chromosome's maximum stop, or a start below its
            // minimum start, is rejected here.
            JOptionPane.showMessageDialog(null, Messages.getMessage(152144),
                Messages.getMessage(152086), JOptionPane.ERROR_MESSAGE);
            result = false;
        }
        return result;
    }

    /**
     * Set the listeners on the dialog
     */
    private void initListeners() {

    	callCombo.addItemListener(new ItemListener() {

			
			// Runs on both deselect and select events; because it reads the current selection,
			// both end in the same state. LOH fixes copy number at 2 and disables it, removes the
			// required asterisk, shows the LOH score and hides the log ratio.
			public void itemStateChanged(ItemEvent e) {
				if (callCombo.getSelectedItem() != null && callCombo.getSelectedItem().equals(Messages.getMessage(152075))) {
					copyNumLbl.setText(Messages.getMessage(152064));
					copyNumTxt.setEnabled(false);
					copyNumTxt.setText("2");
					lbllohScore.setVisible(true);
					txtlohScore.setVisible(true);
					txtlogRatio.setVisible(false);
					lbllogRatio.setVisible(false);
					tableNote.setText(lohTableNote);
					isLOH = true;
				} else {
					copyNumLbl.setText("<html>"+Messages.getMessage(152064)+" <html><font color=\"red\"><b>*</b></font></html></html>"); 
					copyNumTxt.setEnabled(true);
					lbllohScore.setVisible(false);
					txtlohScore.setVisible(false);
					txtlogRatio.setVisible(true);
					lbllogRatio.setVisible(true);
					tableNote.setText(cnvTableNote);
					isLOH = false;
				}
			}
    	});
    	

        resetBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // Restores the stored values, then searches again so the table and log ratio match
                // them.
                setValuesAfterReset();
                doFindProbeAction();
            }

            private void setValuesAfterReset() {
                startTxt.setText(tmpStartValue);
                stopTxt.setText(tmpStopValue);
                chrCombo.setSelectedItem(tmpChr);
                copyNumTxt.setText(tmpCopyNumber);
                // isLOH still reflects the selection from before the reset, because the call combo
                // is only restored on the next line.
                if(tmpCopyNumber == null && isLOH){// No stored copy number: LOH uses 2
                	copyNumTxt.setText("2");
                }
                callCombo.setSelectedItem(tmpCallType);
                

            }
        });

        findProbeBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                doFindProbeAction();
            }
        });

        cancelBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                cancelAddCall();
            }
        });

        btnBack.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // Back tells the caller to return to the previous step and passes the current
                // start and stop text. It closes the dialog without setting the cancel flag.
                AddEditCallDialog.this.context.put(new String("isBackAddCall"), new Boolean(true));
                AddEditCallDialog.this.context.put("start", startTxt.getText());
                AddEditCallDialog.this.context.put("stop", stopTxt.getText());
                dispose();
            }
        });

        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(java.awt.event.WindowEvent event) {
            }

            @Override
            public void windowClosing(java.awt.event.WindowEvent event) {
                // Closing the window behaves like Cancel and sets the cancel flag in the context.
                cancelAddCall();
            }
        });

    }

    /**
     * Call getProbesFromFile to get the probe interval for the chromosome,
     * start and stop.
     */
    private void doFindProbeAction() {
        // Nothing changes unless the fields pass validation. Old rows are cleared before the new
        // search. The Interval takes the chromosome, start and stop as doubles and the selected
        // call text as its type.
        if (validateFields()) {
            if (getProbesTableModel().getRowCount() > 0) {
                getProbesTableModel().getDataVector().removeAllElements();
                getProbesTableModel().fireTableDataChanged();
            }
            Interval obj = new Interval(String.valueOf(chrCombo.getSelectedItem()), Double.parseDouble(startTxt
                .getText()), Double.parseDouble(stopTxt.getText()));
            obj.setType(String.valueOf(callCombo.getSelectedItem()));

            dataMap = CytoSeqUtil.getProbesFromFile(jobFolderPath, obj, addBtn);

            if ((dataMap != null) && (!dataMap.isEmpty())) {

                final double meanLogRatio = CytoSeqUtil.calculateMeanLogRatio(dataMap.get("interval"));
                // Rounds to three decimals: 0.12349 gives 123.49, which rounds to 123 and shows
                // 0.123; -0.1235 gives -123.5, which Math.round takes to -123, showing -0.123.
                txtlogRatio.setText(String.valueOf(Math.round(meanLogRatio * 1000.0) / 1000.0));
                // May change the combo selection, which fires the call combo listener and can
                // switch the form in or out of LOH mode.
                setValueForCallType(meanLogRatio);

                // Holds the start positions of the probes inside the call as Double strings, so
                // 1000 becomes "1000.0". The renderer builds the same format from its Integer
                // cells.
                startValues = new ArrayList<String>();
                for (Interval iterObj : dataMap.get("interval")) {
                    startValues.add(Double.toString(iterObj.getStart()));

                }
                final TableColumnModel columnModel = probeTable.getColumnModel();
                final int columnCount = columnModel.getColumnCount();
                // A new renderer on every column captures this search's list of start positions.
                final ProbeTableCellRenderer renderer = new ProbeTableCellRenderer(callCombo, startValues);
                for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
                    final TableColumn column = columnModel.getColumn(columnIndex);
                    column.setCellRenderer(renderer);
                }

                fillTableData(dataMap);
                // Add is enabled here only when the search returned a non-empty map.
                addBtn.setEnabled(true);

            }
        }
    }

	/**
	 * Sets the call type value when the LOG_RATIO value is calculated.
	 * 
	 * @param meanLogRatio
	 */
	private void setValueForCallType(double meanLogRatio) {
		// Skipped when the loaded callType is "LOH". Otherwise a negative mean selects message
		// 152074, and zero or a positive mean selects message 152073.
		if (callType == null || !callType.equals("LOH")) {
			// Set only if it is not LOH.
			if (meanLogRatio < 0) {
				callCombo.setSelectedItem(Messages.getMessage(152074));
			} else {
				callCombo.setSelectedItem(Messages.getMessage(152073));
			}
		}
	}

    public void cancelAddCall() {
        // addCallAction also calls this after a successful add, so the caller finds this flag set
        // in that case too.
        context.put(new String("isCancelAddCall"), new Boolean(true));
        dispose();
    }

    /**
     * Shades rows whose start or stop equals the start of a probe inside the call, using the
     * current call color with white text. Every other row is white with black text. Because the
     * list holds only starts, a flanking row whose stop equals one of those starts is also shaded.
     */
    public class ProbeTableCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;
        JComboBox<String> callCombo = null;
        List<String> startValues = null;
        private NumberFormat nf;

        public ProbeTableCellRenderer(JComboBox<String> callCombo, List<String> startValues) {
            this.callCombo = callCombo;
            this.startValues = startValues;
            // set the format for the BAF value
            this.nf = NumberFormat.getNumberInstance();
            nf.setMinimumFractionDigits(1);
            // The value column shows one to four decimals with half-up rounding in the default
            // locale: 0.123456 shows as "0.1235" and 0.5 as "0.5".
            nf.setMaximumFractionDigits(BAFS_PRECISION); // Rounding to 4 decimals.
            nf.setRoundingMode(RoundingMode.HALF_UP);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
            // Read at paint time, so the row color follows the call type currently selected.
            String callType = (String) callCombo.getSelectedItem();

            if((column==BAF_LOGRATIO_COLUMN_NO   ) && (value!=null) && (value instanceof Number)){
                Number aNumber = (Number) value;
                value = nf.format(aNumber.doubleValue());
            }
            JLabel l = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
            // Columns 1 and 2 must hold Integer values, as getRowData stores them, or this cast
            // fails.
            String startValue = Double.toString((Integer) tableModel.getValueAt(row, 1));
            String stopValue = Double.toString((Integer) tableModel.getValueAt(row, 2));

            if (!startValues.contains(startValue) && !startValues.contains(stopValue)) {
                l.setBackground(Color.white);
                l.setForeground(Color.black);
            } else {
                Color color = getRowColor(callType);
                
                l.setBackground(color);
                l.setForeground(Color.white);
            }

            return l;
        }

    }
    
    /**
     * Colors are chosen by the literal texts "Gain", "Loss" and "LOH", each with its own alpha.
     */
    private Color getRowColor(String callType) {
		Color color = null;
		switch (callType) {
		case "Gain":
			color = new Color(0, 0, 255, 150);
			break;
		case "Loss":
			color = new Color(255, 0, 0, 160);
			break;

		case "LOH":
			color = new Color(0, 102, 102, 80);
			break;
		}
		return color;
	}

    /**
     * Runs the checks in order: field validation, sign against call type, copy number, then
     * duplicates. Each failure returns null after its dialog. The mean is recomputed from the last
     * search's probes; start and stop are not searched again here. On success the dialog is closed
     * and the "addEditCall" command task is returned.
     */
    @Action
    public Task<?, ?> addCallAction() {
    	
        if (!validateFields()) {
            return null;
        }
        
        double meanlogRatio = CytoSeqUtil.calculateMeanLogRatio(dataMap.get("interval"));
        txtlogRatio.setText(String.valueOf(Math.round(meanlogRatio * 1000.0) / 1000.0));
        
        if (!isValidCallType(meanlogRatio)) {
            return null;
        }
        
        
        // validateCopyNumber returns true when the copy number is invalid. It must run before
        // isDuplicateCall, because that call parses the copy number field.
        if(validateCopyNumber()){
        	return null;
        }

        if (isDuplicateCall(meanlogRatio)) {
            JOptionPane.showMessageDialog(null, Messages.getMessage(152120),
                Messages.getMessage(152066), JOptionPane.ERROR_MESSAGE);

            return null;
        }

        CommandManager commandManager = MostUsedBeans.getCommandManager();
        if (isEdit) {
            // Edit mode first marks the replaced row in the model's changed-row set.
            updateEditedRow(selectedentry, selectedRow, newEntry);
        }

        Map<String, Object> args = new HashMap<String, Object>();

        args.put("entry", this.newEntry);
        // The key is spelled as it stands; in add mode it carries whatever selectedentry holds.
        args.put("supressedEntry", this.selectedentry);
        args.put("call", this.callCombo.getSelectedItem());
        args.put("intervals", this.dataMap.get("interval"));

        args.put("jobArguements", this.arguments);
        args.put("tableModel", this.model);
        args.put("table", this.table);
        args.put("isEdit", isEdit);
        args.put("cytoSeqMainPanel", mainPanel);

        if (isAIO) {
            args.put("IS_AIO", this.isAIO);
        }

        // Closes the dialog and sets the cancel flag before the task is handed back.
        cancelAddCall();

        return (Task<?, ?>) commandManager.getCommandTask("addEditCall", args);
    }

    
    /**
     * Returns true for an invalid copy number and shows an error dialog. Outside LOH mode, the
     * result depends only on whether the field is empty, replacing the null-selection check. In
     * LOH mode the field is not checked.
     */
    private boolean validateCopyNumber() {
    	 boolean isCopyNumInvalid = false;
    	 if(callCombo.getSelectedItem() == null){
    		 isCopyNumInvalid = true;
    	 }
    	 
    	 
    	 if(!isLOH){
    		isCopyNumInvalid = copyNumTxt.getText() == null || copyNumTxt.getText().isEmpty();
    	}
    	 if(isCopyNumInvalid){
    		 JOptionPane.showMessageDialog(null,Messages.getMessage(152087), Messages
                     .getMessage(152086), JOptionPane.ERROR_MESSAGE);
    	 }
		
		return isCopyNumInvalid;
	}

}

/*
 * Shows a dialog that lists one sample's notes in a table and lets the user add a note, flip a
 * note's show-in-report flag and delete a note. loadData must run first. It reads the user,
 * record, tab key, job arguments and helper from the context, then calls init, which builds the
 * table from helper.getSampleNotes() and wires the listeners. The add, toggle and delete actions
 * each change the list returned by helper.getSampleNotes() in place. Each also sets isDirty, calls
 * writeSampleNoteDBAuditToFile with an action label and the job folder, and then calls
 * fireTableDataChanged so the table shows the change.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRScrollPane;
import com.telvizo.genepanel.action.ActionHelper;
import com.telvizo.genepanel.entities.SampleNoteEntity;
import com.telvizo.genepanel.ui.model.IAuditData;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.utils.GenomeTriageUtil;
import com.jidesoft.swing.JideSplitPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.chain.Context;

public class SampleNoteDialog extends GPRDialog implements
		WindowListener, IAuditData {

	/**
	 * Source of the note list; the table model, the toggle listener and the delete button all
	 * index helper.getSampleNotes() by table row, so it must be set before init runs.
	 */
	private ActionHelper helper;

	private static final long serialVersionUID = 1L;
	/**
	 * Any changes.
	 */
	private boolean isDirty;
	/**
	 * All the notes from the DB for this sample.
	 */
	private List<SampleNoteEntity> allNoteSFromDB;
	/**
	 * All the new notes entered by the user.
	 */
	private List<SampleNoteEntity> newlyAddedNotesByUser;

	/**
	 * All the entries currently displayed.
	 */
	private List<SampleNoteEntity> allDisplyedEntries;

	/**
	 * Holds the list helper.getSampleNotes() returned at load time; the editing code calls
	 * helper.getSampleNotes() instead of reading this field.
	 */
	private List<SampleNoteEntity> sampleNotes;

	private SureCallJobArguements sureCallJobArguements;
	
	private String userId;
	private String recordId;
	private String sampleTabKey;
	
	public String getSampleTabKey() {
		return sampleTabKey;
	}

	public void setSampleTabKey(String sampleTabKey) {
		this.sampleTabKey = sampleTabKey;
	}

	SampleNoteTableModel model;
	private  JTable table;
	private String sampleId;
	/**
	 * Starts disabled in init and is enabled only after a note passes validation and is added;
	 * toggles and deletes leave it unchanged.
	 */
	private GPRButton saveBtn;
	/**
	 * Package-private, and the dialog has no content until loadData calls init.
	 */
	SampleNoteDialog() {
		super("TriageFrame");
	}

	/**
	 * Builds the layout: the note table and the typing area share a horizontal JideSplitPane, with
	 * the add button below. getSampleNoteTablePanel runs before the mouse listener is attached
	 * because that call creates table.
	 */
	public void init() {
		setTitle(Messages.getMessage(152624));
		isDirty = false;
		 saveBtn = new GPRButton(Messages.getMessage(150548));
				saveBtn.setEnabled(false);
		
		
		JPanel addNotesPanel = new JPanel();
		addNotesPanel.setLayout(new GridBagLayout());
		getContentPane().setLayout(new GridBagLayout());
		JPanel resultPanel = new JPanel();
		resultPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		resultPanel.setLayout(new GridBagLayout());
		GPRButton cancelBtn = new GPRButton(Messages.getMessage(150083));
		GPRButton addNoteBtn = new GPRButton(Messages.getMessage(152625));
		

		// Holds the note being typed; it is cleared only after a successful add, so rejected text
		// stays for correction.
		final JTextArea textArea = new JTextArea(5, 10);
		GPRScrollPane scrollPane = new GPRScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(550, 140));

		GPRPanel insertNotespanel = new GPRPanel(new GridBagLayout());
		insertNotespanel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		JideSplitPane splitPane = new JideSplitPane(SwingConstants.HORIZONTAL);
		splitPane.add(getSampleNoteTablePanel(), new GridBagConstraints(0, 0, 1,
				1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
				new Insets(0, 0, 5, 5), 0, 0));
		splitPane.add(insertNotespanel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTH, GridBagConstraints.NONE,
				new Insets(0, 0, 5, 5), 0, 0));
	
		resultPanel.add(splitPane, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		resultPanel.add(addNoteBtn, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.SOUTH, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		resultPanel.setPreferredSize(new Dimension(575, 420));
		addNotesPanel.add(resultPanel, new GridBagConstraints(0, 0, 2, 1, 0, 0,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(1,
						1, 1, 1), 0, 0));
		
		addListeners(addNoteBtn, textArea, cancelBtn, saveBtn);
		// Registers this dialog's own WindowListener methods, so closing the window goes through
		// windowClosing and close.
		addWindowListener(this);
		add(addNotesPanel);
		
		
		
		// Changes the show-in-report flag by hand. The model has no setValueAt, so a value
		// committed by the checkbox editor is dropped by AbstractTableModel, and only this
		// listener actually changes the flag.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getSource() instanceof JTable)
				{
		        JTable target = (JTable)e.getSource();
		        Point pnt = e.getPoint();
		        // rowAtPoint gives -1 for a click below the last row, which row >= 0 rejects;
		        // column reordering is disabled, so view column 0 stays model column 0.
		        int row = target.rowAtPoint(pnt);

		        int column = target.columnAtPoint(pnt);
		        // clicking the "show in report" column toggles the flag
		        if (row >= 0 && column == 0)
		        {
		        	// The view row is used as the list index directly, which works because no
		        	// sorter is installed and view rows equal model rows.
		        	SampleNoteEntity sne = helper.getSampleNotes().get(row);
		        	
		        	Boolean oldValue = sne.isShowInReport();
					// Example: a note whose flag is true becomes false, and one that is false
					// becomes true; either way the dialog is marked dirty and a change audit is
					// written.
					if (oldValue.booleanValue())
					{
						Boolean newValue = false;
						
					
						sne.setShowInReport(newValue);
						
						
						
						helper.getSampleNotes().get(row).setShowInReport(newValue);
						isDirty = true;
						

						writeSampleNoteDBAuditToFile("change",TriageUtil.getJobFolder(getSureCallJobArguements()));
					} else
					{
						Boolean newValue = true;
						
						
						sne.setShowInReport(newValue);
						
						
						
						
						helper.getSampleNotes().get(row).setShowInReport(newValue);
						
						isDirty = true;
						

						writeSampleNoteDBAuditToFile("change",TriageUtil.getJobFolder(getSureCallJobArguements()));
					}
				// Repaint and fireTableDataChanged make the checkbox show the new flag.
				getTable().repaint();
		        model.fireTableDataChanged();
		     
		        
		        }
		       
				}
			}
		});
		
	}

	@Override
	public boolean loadData(Context context) {
		this.userId =  (String) context.get("USER_ID");
        this.recordId =  (String) context.get("RECORD_ID");
        this.sampleTabKey =  (String) context.get("AllTab");
        this.sureCallJobArguements =  (SureCallJobArguements) context.get("SURE_CALL_JOB_ARGUEMENTS");
		if (!GenomeTriageUtil.triageMultiUserStatusValidation(this.sureCallJobArguements.getJobArguements().getJobID())) {
			return false;
		}
		this.helper = (ActionHelper) context.get("helper");

		this.setSampleNotes(helper.getSampleNotes());
		init();
		return true;
	}

	
	
	/**
	 * Creates model and table as a side effect; init relies on table being non-null after this
	 * returns.
	 */
	private GPRPanel getSampleNoteTablePanel() {
		GPRPanel resultPanel = new GPRPanel(new GridBagLayout());
		
		
		  model = new SampleNoteTableModel(helper.getSampleNotes());

		 // Overriding isCellEditable to true means JTable never consults the model's
		 // isCellEditable; each column's editor decides what an edit does.
		 table = new JTable(model)
		{
			private static final long serialVersionUID = 3292883210914669185L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return true;//Always allow editing.
			}
		};
		
		table.setFillsViewportHeight(true);
		
		// getColumn matches on header text, which comes from getColumnName because no identifiers
		// are set; each message text must be present and distinct, or getColumn throws
		// IllegalArgumentException. Widths cap at 115, 80 and 500 pixels.
		table.getColumn(Messages.getMessage(152633)).setMaxWidth(115);
		table.getColumn(Messages.getMessage(150134)).setMaxWidth(80);
		table.getColumn(Messages.getMessage(152698)).setMaxWidth(500);
		table.getTableHeader().setReorderingAllowed(false);
		
		// The id column is shown as a delete button: ButtonCellRenderer draws it and
		// DeleteNoteEditor handles the click.
		this.table.getColumn(Messages.getMessage(150134)).setCellEditor(new DeleteNoteEditor());
		this.table.getColumn(Messages.getMessage(150134)).setCellRenderer(new ButtonCellRenderer());
		table.getColumn(Messages.getMessage(152698)).setCellRenderer(new LineWrapCellRenderer());
		table.getColumn(Messages.getMessage(152698)).setCellEditor(new LineWrapCellEditor());
		
		resultPanel.add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		resultPanel.setOpaque(true);
		resultPanel.setPreferredSize(new Dimension(250, 200));
		return resultPanel;
	}

	

	private void addListeners(GPRButton addNoteBtn, final JTextArea textArea,
			GPRButton cancelBtn, GPRButton updateBtn) {
		

		addNoteBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Checks run on the trimmed text. Whitespace-only text warns with 0, more than 500
				// characters warns with 500, and only 1 to 500 characters are added. Example: a
				// 501-character note shows the length warning and stays in the text area. The trim
				// is used only for the checks, so the stored note keeps any surrounding spaces.
				String noteText = textArea.getText();
				if (noteText == null || noteText.trim().isEmpty()) {
					showWarnigDialog(0);
				}
				if (noteText != null && noteText.trim().length() > 500) {
					showWarnigDialog(500);
				}
				
				if(noteText != null && noteText.trim().length() > 0 && noteText.trim().length() <= 500)
				{
					isDirty = true;
					saveBtn.setEnabled(true);
					
					Date dateAdded =  new Date();
					// Line breaks are added after validation, so a 500-character note is stored as
					// 502 characters.
					String notesEntered = formtedData(noteText);
					SampleNoteEntity nSNE =new SampleNoteEntity(recordId, sampleTabKey,notesEntered, true, userId, dateAdded);
					// The audit is written before the new note is appended to the helper list.
					writeSampleNoteDBAuditToFile("add", TriageUtil.getJobFolder(getSureCallJobArguements()));
					getHelper().getSampleNotes().add(nSNE);
					
					model.fireTableDataChanged();
					textArea.setText("");
				}
				
			}

			// inserts a line break after every 224 characters
			private String formtedData(String noteText) {
				// The dot does not match line terminators, so the 224-character count restarts
				// after each existing newline. Example: 500 characters without breaks become 224,
				// newline, 224, newline, 52; exactly 448 characters also end with a trailing
				// newline.
				String formatedNotesEntered = noteText.replaceAll("(.{"+224+"})", "$1\n");
				return formatedNotesEntered;
			}
		});

	}

	public SureCallJobArguements getSureCallJobArguements() {
		return sureCallJobArguements;
	}

	public void setSureCallJobArguements(SureCallJobArguements sureCallJobArguements) {
		this.sureCallJobArguements = sureCallJobArguements;
	}

	public ActionHelper getHelper() {
		return helper;
	}

	public void setHelper(ActionHelper helper) {
		this.helper = helper;
	}

	public List<SampleNoteEntity> getSampleNotes() {
		return sampleNotes;
	}

	public void setSampleNotes(List<SampleNoteEntity> sampleNotes) {
		this.sampleNotes = sampleNotes;
	}

	
	public SampleNoteTableModel getModel() {
		return model;
	}

	public void setModel(SampleNoteTableModel model) {
		this.model = model;
	}

	public List<SampleNoteEntity> getAllCurrentSampleNoteDBEntries() {
		return allNoteSFromDB;
	}

	public void setAllCurrentSampleNoteDBEntries(
			List<SampleNoteEntity> allCurrentSampleNoteDBEntries) {
		this.allNoteSFromDB = allCurrentSampleNoteDBEntries;
	}

	public List<SampleNoteEntity> getAllCurrentSampleNoteNewEntries() {
		return newlyAddedNotesByUser;
	}

	public void setAllCurrentSampleNoteNewEntries(
			List<SampleNoteEntity> allCurrentSampleNoteNewEntries) {
		this.newlyAddedNotesByUser = allCurrentSampleNoteNewEntries;
	}

	public List<SampleNoteEntity> getAllCurrentDisplyedSampleNoteNewEntries() {
		return allDisplyedEntries;
	}

	public void setAllCurrentDisplyedSampleNoteNewEntries(
			List<SampleNoteEntity> allCurrentDisplyedSampleNoteNewEntries) {
		this.allDisplyedEntries = allCurrentDisplyedSampleNoteNewEntries;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getSampleId() {
		return sampleId;
	}

	public void setSampleId(String sampleId) {
		this.sampleId = sampleId;
	}

	
	/**
	 * Sets showInReport on every entry of allDisplyedEntries to match a checkbox's new state:
	 * SELECTED gives true, anything else false. That list is set only through
	 * setAllCurrentDisplyedSampleNoteNewEntries, which must be called before this listener fires.
	 */
	class SampleNoteCheckBoxHeaderListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			Object source = e.getSource();
			if (!(source instanceof AbstractButton)) {
				return;
			}
			boolean checked = e.getStateChange() == ItemEvent.SELECTED;
			
			
			System.out.println("called");
			for (SampleNoteEntity sne : allDisplyedEntries) {
				sne.setShowInReport(checked);
			}
			getModel().fireTableDataChanged();
		}
	}
	
	/**
	 * Returns the same panel for every cell and ignores the value, so each row shows an identical
	 * delete button; the click itself is handled by DeleteNoteEditor.
	 */
	class ButtonCellRenderer extends JPanel implements TableCellRenderer{
		
		private static final long serialVersionUID = -6809874733910980547L;
		
		JButton deleteButton = new JButton(Messages.getMessage("DELETE"));
		JPanel panel=new JPanel();
		public ButtonCellRenderer() {
			
			deleteButton.setEnabled(true);
			
			deleteButton.setPreferredSize(new Dimension(80,24));
			this.setLayout(new GridBagLayout());
			this.setBackground(Color.white);
			this.add(deleteButton, new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 0, 0, 1), 0, 0));
			
			this.setOpaque(true);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			return this;
		}
	}
	
	/**
	 * Editor for the delete column; its button removes the note of the currently selected row.
	 */
	class DeleteNoteEditor extends AbstractCellEditor implements TableCellEditor {

		private static final long serialVersionUID = -5401613862375968781L;
		JButton deleteButton = new JButton(Messages.getMessage("DELETE"));
		JPanel panel=new JPanel();
		
		public DeleteNoteEditor() {
			
			deleteButton.setPreferredSize(new Dimension(80,24));
			panel.setLayout(new GridBagLayout());
			
			panel.add(deleteButton, new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(3, 3, 1, 1), 0, 0));
			
			panel.setOpaque(true);
			deleteButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// The row comes from the table selection, so this relies on the click that
					// started editing having also selected that row; with no selection, get(-1)
					// throws.
					int row = table.getSelectedRow();
					// Editing stops before the removal because JTable then calls
					// getCellEditorValue, which must still find the selected row.
					DeleteNoteEditor.this.fireEditingStopped();
					Boolean wasSelec = false;
							
					
					String rowValue = table.getValueAt(row, 2).toString();
					
				
					
					SampleNoteEntity sne = helper.getSampleNotes().get(row);
					
					// remove(Object) drops the first element equal to sne.
					helper.getSampleNotes().remove(sne);
					isDirty = true;
				     writeSampleNoteDBAuditToFile("delete", TriageUtil.getJobFolder(getSureCallJobArguements()));
					 DeleteNoteEditor.this.fireEditingStopped();
					 model.fireTableDataChanged();
					 getTable().repaint();
				}
			});
			
		}

		/**
		 * Reads the value at the current selection; JTable hands it to the model's setValueAt,
		 * which AbstractTableModel ignores.
		 */
		public Object getCellEditorValue() {
			int row1 = getTable().getSelectedRow();
			int col1 = getTable().getSelectedColumn();
			return getTable().getValueAt(row1, col1);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,	boolean isSelected, int row, int column) {
			// Column 1 gets a new text area in a scroll pane holding the cell value; every other
			// column gets the shared button panel.
			if(column == 1) 
			{
				JTextArea txtAre = new JTextArea(value.toString());
				GPRScrollPane sc = new GPRScrollPane(txtAre);
				return sc;
			}
			return panel;
			
		}

	}
	
	/**
	 * maxLen only picks the message: 0 gives the empty-note text, any other value the length text.
	 * With DEFAULT_OPTION the result is 0 for OK or -1 if the dialog is closed; the add listener
	 * ignores it.
	 */
	public int showWarnigDialog(int maxLen){
		int input=0;
		if(maxLen == 0)
		{
			input = JOptionPane.showConfirmDialog(this, String.format(Messages
					.getMessage(152626), 2), Messages
							.getMessage(150594),
					JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
		}else
		{
			input = JOptionPane.showConfirmDialog(this, String.format(Messages
					.getMessage(152638), 2), Messages
							.getMessage(150594),
					JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
			
		}
		return input;

	}


	@Override
	public void close() {
		dispose();
		
	}
	@Override
	public void windowActivated(WindowEvent arg0) {
		
		
	}
	@Override
	public void windowClosed(WindowEvent arg0) {
		
		
	}
	@Override
	public void windowClosing(WindowEvent arg0) {
		close();
	}
	@Override
	public void windowDeactivated(WindowEvent arg0) {
		
		
	}
	@Override
	public void windowDeiconified(WindowEvent arg0) {
		
	
	}
	@Override
	public void windowIconified(WindowEvent arg0) {
		
		
	}
	@Override
	public void windowOpened(WindowEvent arg0) {
		
		
	}


	public JTable getTable() {
		return table;
	}

	public void setTable(JTable table) {
		this.table = table;
	}

	
	/**
	 * Keeps the passed list itself, not a copy, so later changes to that list show once
	 * fireTableDataChanged is called. Column 0 is the show-in-report flag, column 1 the note text
	 * and column 2 the note id.
	 */
	class SampleNoteTableModel extends AbstractTableModel
	{
		List<SampleNoteEntity> data;

		public SampleNoteTableModel(List<SampleNoteEntity> datas) {
			data=datas;
		}

		/**
		 * Returning Boolean for column 0 makes JTable use its checkbox renderer and editor there;
		 * other columns fall back to Object.
		 */
		public Class<?> getColumnClass(int column) {
			if (column == 0)
				return Boolean.class;
			else 
			return super.getColumnClass(column);
		}

		public String getColumnName(int column)
		{
			switch (column)
			{
			case 0 : return Messages.getMessage(152633);
			case 1 : return Messages.getMessage(152698);
			case 2 : return Messages.getMessage(150134);
			default: return " ";
			}
		}
		
		public Object getValueAt(int rowIndex, int columnIndex) {
			
			// A row index past the end or a null entry yields null instead of an exception, so a
			// stale index gives an empty cell.
			if(data.size() > rowIndex && data.get(rowIndex) != null )
			{
				
				SampleNoteEntity sne = data.get(rowIndex);
				switch (columnIndex){
				case 0 : return sne.isShowInReport();
				case 1: return sne.getNote();
				case 2: return sne.getSampleNoteId();
				default: return null;
				}
			}
			
			return null;
		}

		
		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			return 3;
		}

		/**
		 * The table never calls this, because its own isCellEditable override returns true for
		 * every cell.
		 */
		public boolean isCellEditable(int row, int col) {
			return (col == 0 || col == 2);
		}
	}

	
	
}

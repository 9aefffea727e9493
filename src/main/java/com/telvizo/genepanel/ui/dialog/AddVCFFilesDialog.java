/*
 * Shows a modal table of VCF files and their sample names so the user can edit the names, pick a
 * genome build and start an import. The constructor builds components in init, and createUI then
 * lays them out and shows the dialog. Because the dialog is modal, setVisible(true) blocks until
 * it is hidden, so the constructor returns only after the dialog closes. The Import button is
 * bound to importAction through the Swing Application Framework action map. importAction commits
 * any open cell edit, validates each sample name and returns an ImportVcf command task whose post
 * action reports the result. Cancel, the window close button and Escape all go through
 * closeWithWarning.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.cgh.util.HeaderRenderer;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.GenomeBuildUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumnModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.Task;

public class AddVCFFilesDialog extends GPRDialog {

	private static final long serialVersionUID = -8549187185519334796L;

	/**
	 * This map is handed both to the table model and to the ImportVcf command as NEW_VCF_MAP. Its
	 * size sets the initial row count.
	 */
	private Map<String, String> vcfNamesMap;

	private JTable vcfNamesTable;
	private GPRButton addButton;
	private GPRButton cancelButton;
	private VCFNamesTableModel vcfNamesTableModel;
	private JComboBox<String> genomeBuildCombo;

	public String getTitle() {

		return Messages.getMessage(151028) + Messages.getMessage(151410);
	}

	public AddVCFFilesDialog(Map<String, String> vcfNamesMap) {
		super("TriageFrame");
		this.vcfNamesMap = vcfNamesMap;

		setModal(true);
		setSize(400, 300);
		init();
		setResizable(false);
		close();
		createUI();
	}

	public void createUI() {

		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());

		GPRPanel footerPanel = new GPRPanel();
		footerPanel.add(addButton);
		footerPanel.add(cancelButton);

		String[] genomeBuilds = GenomeBuildUtil.getSupportedGenomeBuilds();

		// With a single supported build the combo stays hidden, but its selected item is still
		// sent with the import.
		if (genomeBuilds.length > 1) {
			footerPanel.add(genomeBuildCombo);
		}

		vcfNamesTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		contentPane.add(new JScrollPane(getVCFNamesTable()), BorderLayout.CENTER);
		contentPane.add(footerPanel, BorderLayout.SOUTH);

		this.setResizable(true);
		// The close button does nothing by itself; the window listener from initListeners asks for
		// confirmation first.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.setVisible(true);
	}

	public void init() {

		// Build table with column labels and no data.
		List<String> column = new ArrayList<String>();
		column.add(Messages.getMessage(151205));
		column.add(Messages.getMessage(150054));
		column.add(Messages.getMessage(151409));

		// The row and column counts only size a placeholder model, which VCFNamesTableModel
		// replaces below.
		vcfNamesTable = new JTable(vcfNamesMap.size(), column.size());
		addButton = new GPRButton(Messages.getMessage(150065));
		cancelButton = new GPRButton(Messages.getMessage(150119));

		String BUILD_39 = PipelineUtil.getProperty("GENOME_BUILD");
		// GENOME_BUILD is a comma-separated property, so a value such as X,Y gives two combo
		// entries. The default build is then preselected.
		String[] genomebuild = BUILD_39.split(",");

		setGenomeBuildCombo(new JComboBox<String>(genomebuild));
		getGenomeBuildCombo().setSelectedItem(GenomeBuildUtil.getDefaultGenomeBuild());

		vcfNamesTableModel = new VCFNamesTableModel(this, column, vcfNamesMap);
		vcfNamesTable.setModel(vcfNamesTableModel);

		// Column order is fixed so the headers stay where the loop below sets them.
		vcfNamesTable.getTableHeader().setReorderingAllowed(false);

		// Customize columns
		TableColumnModel tableColumnModel = vcfNamesTable.getColumnModel();
		for (int i = 0; i < column.size(); i++) {
			tableColumnModel.getColumn(i).setHeaderValue(vcfNamesTable.getModel().getColumnName(i));
			tableColumnModel.getColumn(i).setHeaderRenderer(new HeaderRenderer());
		}
		tableColumnModel.getColumn(0).setMaxWidth(20);

		initListeners();
	}

	private void initListeners() {

		ActionListener cancelListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				closeWithWarning();
			}
		};

		ApplicationContext appContext = Application.getInstance().getContext();
		ActionMap map = appContext.getActionMap(this);

		// Looks up the @Action method by its name. The framework runs the Task that method
		// returns, and a null return means nothing runs.
		addButton.setAction(map.get("importAction"));
		// Set after setAction so that it replaces the label the action supplied.
		addButton.setText(Messages.getMessage(150071));
		cancelButton.addActionListener(cancelListener);

		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeWithWarning();
			}
		});

	}

	public void closeWithWarning() {

		// Only a Yes answer closes the dialog. No, or dismissing the prompt, leaves the dialog and
		// its edits as they were.
		if (JOptionPane.showConfirmDialog(this, Messages.getMessage(151408), Messages.getMessage(150487), JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
			close();
		}
	}

	@Action
	public Task<?, ?> importAction() {

		// A cell that is still being edited holds its value in the editor, so editing is stopped
		// first to commit that value to the model.
		final boolean isEditing = getVCFNamesTable().isEditing();
		if (isEditing) {
			getVCFNamesTable().getCellEditor().stopCellEditing();
		}

		// If committing the edit did not update the model, the import stops here and no task is
		// returned.
		if (isEditing && !vcfNamesTableModel.isValueUpdated) {
			return null;
		}

		// The sample name in column 1 of every row must be valid and unique. The first failing row
		// aborts with no task.
		for (int row = 0; row < vcfNamesTableModel.getRowCount(); row++) {
			if (!vcfNamesTableModel.isSampleNameValidAndUnique(vcfNamesTableModel.getValueAt(row, 1), row)) {
				return null;
			}
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("NEW_VCF_MAP", getVcfNamesMap());
		map.put("GENOME_BUILD", getGenomeBuildCombo().getSelectedItem());
		map.put("PARENT", SureCallViewUtils.getDialogOwnerFrame("TriageFrame"));

		CommandTask task = MostUsedBeans.getCommandManager().getCommandTask("ImportVcf", map);

		// Runs after the command. An ERROR_MSG entry in the task's context is shown as an error;
		// otherwise a success message is shown. Both messages are parented on the triage frame.
		task.setPostCommandAction(new PostCommandAction() {

			@Override
			public boolean execute() {

				Object errorMessage = task.getCommandContext().get("ERROR_MSG");

				if (errorMessage != null) {
					String errorMsg = errorMessage.toString();
					JOptionPane.showMessageDialog(GenePanelUtility.getDialogOwnerFrame("TriageFrame"), errorMsg, Messages.getMessage(150198),
							JOptionPane.ERROR_MESSAGE);

				} else {

					JOptionPane.showMessageDialog(GenePanelUtility.getDialogOwnerFrame("TriageFrame"), Messages.getMessage(151435),
							Messages.getMessage(150811), JOptionPane.INFORMATION_MESSAGE);

				}
				return true;
			}

		});

		// close is called before returning, while the import itself runs only once the framework
		// executes the returned task.
		close();
		return task;
	}

	@SuppressWarnings("serial")
	protected JRootPane createRootPane() {

		JRootPane rootPane = new JRootPane();
		KeyStroke escapeStroke = KeyStroke.getKeyStroke("ESCAPE");
		AbstractAction escapeAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				closeWithWarning();
			}
		};
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeStroke, "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", escapeAction);
		rootPane.setDefaultButton(addButton);
		return rootPane;
	}

	public JTable getVCFNamesTable() {
		return vcfNamesTable;
	}

	public void setVcfNamesTable(JTable vcfNamesTable) {
		this.vcfNamesTable = vcfNamesTable;
	}

	public GPRButton getImportButton() {
		return addButton;
	}

	public void setImportButton(GPRButton importButton) {
		this.addButton = importButton;
	}

	public GPRButton getCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(GPRButton cancelButton) {
		this.cancelButton = cancelButton;
	}

	public Map<String, String> getVcfNamesMap() {
		return vcfNamesMap;
	}

	public void setVcfNamesMap(Map<String, String> vcfNamesMap) {
		this.vcfNamesMap = vcfNamesMap;
	}

	public JComboBox<String> getGenomeBuildCombo() {
		return genomeBuildCombo;
	}

	public void setGenomeBuildCombo(JComboBox<String> genomeBuildCombo) {
		this.genomeBuildCombo = genomeBuildCombo;
	}
}

/*
 * Lets the user attach one new tag to a reference file taken from a command context. loadData
 * stores the context's reference and then calls init, which builds the window. The tag combo is
 * filled from tags that share the reference's selected design, so the reference must be set before
 * init runs. Add checks the entered text against the tags the reference DAO returns for that
 * design and genome build, and against the reference's own tags, and appends it only when it is
 * new and non-empty. Cancel and the window's close button both dispose the dialog.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.ReferenceFile;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.chain.Context;

public class AddTagDialog extends GPRDialog {

	private static final long serialVersionUID = 1L;

	private GPRButton addButton;
	private GPRButton cancelButton;
	private JComboBox tagsCombo;
	private Container contentPane;
	private Context context;

	private ReferenceFile reference;

	private Component inputPanel;

	/**
	 * Preferred combo height and width in pixels. They are static, so the width is shared by every
	 * instance, and setInputPanel resets it to 150 each time.
	 */
	private static int HEIGHT_INPUT_FIELD = 25;
	private static int WIDTH_INPUT_FIELD = 150;

	public AddTagDialog() {
		super("mainFrame");
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public boolean loadData(Context context) {

		this.context = context;
		// Read before init because createInputDataPanel dereferences this reference's attributes.
		this.reference = (ReferenceFile) context.get("reference");

		init();

		// Replaces the title and button text that init assigned, but only when a reference was
		// supplied.
		if (reference != null) {
			setTitle("Add_Tags");
			addButton.setText("Add_Tag");
		}

		return true;
	}

	private void setInputPanel() {

		WIDTH_INPUT_FIELD = 150;

		setSize(new Dimension(300, 150));

		inputPanel = createInputDataPanel();

	}

	public void init() {

		setResizable(false);
		setTitle(Messages.getMessage(152275));

		addButton = new GPRButton("Add_Tag");
		addButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				addTag();
			}
		});

		cancelButton = new GPRButton(Messages.getMessage(150083));

		contentPane = this.getContentPane();
		contentPane.setLayout(new GridBagLayout());

		setInputPanel();

		contentPane.add(inputPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(20, 25, 2, 5), 0, 0));

		// Both buttons share cell (0,1) with a width and height of 0 (REMAINDER). The left insets
		// of 105 and 185 place Add and Cancel side by side instead of on top of each other.
		contentPane.add(addButton, new GridBagConstraints(0, 1, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 105, 1, 0), 0, 0));

		contentPane.add(cancelButton, new GridBagConstraints(0, 1, 0, 0, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 185, 1, 50), 0, 0));

		setResizable(false);

		setLocationRelativeTo(GenePanelUtility.getDialogOwnerFrame("mainFrame"));

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Routes the close button through Cancel, so both end in the dispose listener that
				// initListeners registers.
				cancelButton.doClick();
			}
		});
		initListeners();
	}

	private JPanel createInputDataPanel() {

		JPanel p = new JPanel(new GridBagLayout());

		int y = 0;

		GPRLabel tlabel = new GPRLabel("TAG");
		tlabel.setPreferredSize(new Dimension(100, 18));

		p.add(tlabel, new GridBagConstraints(0, y, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 1, 0), 0, 0));
		p.add(new GPRLabel(":"), new GridBagConstraints(1, y, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 65, 1, 0), 0, 0));

		// Choices come from tags that share the reference's SELECTED_DESIGN. The combo is editable
		// so a tag that is not listed yet can be typed.
		tagsCombo = new JComboBox(GenePanelUtility.getTagsWithSameDesign((String) reference.getEntityAttributes().get("SELECTED_DESIGN")));
		tagsCombo.setEditable(true);
		tagsCombo.setPreferredSize(new Dimension(WIDTH_INPUT_FIELD, HEIGHT_INPUT_FIELD));

		p.add(tagsCombo, new GridBagConstraints(1, y++, 0, 0, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 80, 1, 2), 0, 0));

		return p;
	}

	public void addTag() {

		IGPREntityDao gprEntityDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("ReferenceDao");
		String design = (String) reference.getEntityAttributes().get("SELECTED_DESIGN");
		String genomeBuild = (String) reference.getEntityAttributes().get("GENOME_BUILD");
		Map attribute = new HashMap();
		attribute.put("DESIGN", design);
		attribute.put("GENOME_BUILD", genomeBuild);
		// fetch all the used tags till this reference
		ArrayList alltags = (ArrayList) gprEntityDao.getEntityData(null, "GET_ALL_REF_TAG", attribute);
		// Reads the editor text, so a typed but uncommitted value counts as well as a picked one.
		String SelectedTag = (String) tagsCombo.getEditor().getItem();
		ArrayList present = reference.getReference_tags();
		// A tag is a duplicate if it is already used for this design and genome build or is
		// already on this reference. In that case nothing is changed.
		if (alltags.contains(SelectedTag) || present.contains(SelectedTag)) {
			JOptionPane.showConfirmDialog(this, String.format("TAG_ALREADY_PRESENT", Integer.valueOf(2)), Messages.getMessage("CONFIRM_TITLE"),
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		} else {
			// An empty entry is ignored without any message.
			if (!SelectedTag.isEmpty()) {
				// The new tag is appended to the list from getReference_tags, and that list is
				// then passed to updatesetReference_tags.
				present.add(SelectedTag);
				reference.updatesetReference_tags(present);
				JOptionPane.showConfirmDialog(this, String.format("Tags_Saved", Integer.valueOf(2)), Messages.getMessage("CONFIRM_TITLE"),
						JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
			}
		}

	}

	private void initListeners() {
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	}
}

/*
 * Collects one manually entered variant call (call type, chromosome, start/stop, quality,
 * reference and alternate allele, category), checks it, and turns it into a table entry for the
 * add-call command. The constructor runs init, which builds the form and listeners. The caller
 * then runs loadData, which reads the job, table model and options from a Context, asks for triage
 * confirmation, prefills the form and records the analyzable-target file path. The add button is
 * bound to addSNPCallAction, which runs isValidEntry, builds a VcfEntry with an INFO string and
 * placeholder sample columns, rejects duplicates through isDuplicateEntry, and returns the
 * "addSNPCall" command as a Task.
 */
package com.telvizo.genepanel.ui.dialog;

import ca.mcgill.mcb.pcingola.interval.Chromosome;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.cgh.ui.components.NumericTextField;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.entities.RefSequence;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.ChromosomeUtil;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.GenomeBuild;
import com.telvizo.genepanel.utility.ISureCallDataFile;
import com.telvizo.genepanel.utility.LoadAnalyzableTarget;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.utils.GenomeTriageUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ActionMap;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * @class AddSNPCallDialog
 * An internal dialog for adding a SNP call to the current job.
 */

public class AddSNPCallDialog extends GPRDialog {
    /**
     * Bound through actionMap to addSNPCallAction in init, while the reset and cancel buttons get
     * plain listeners in initListeners.
     */
    private GPRButton addButton;
    private GPRButton resetButton;
    private GPRButton cancelButton;

    /**
     * Holds the three labels from getCalltype; the type whose label is message 152085 is the only
     * one that shows the stop field, and the other types derive stop as start + 1.
     */
    private JComboBox typeCombo = null;
    /**
     * Filled by setCategoryCombo with a placeholder at index 0, which addSNPCallAction writes as
     * an empty Category; any other index is written as index minus one.
     */
    private JComboBox categoryCombo = null;
    /**
     * Its selected text is used as the VCF chromosome name, the Chromosome parent id and the key
     * for the genome bounds and reference lookups.
     */
    private JComboBox chromosomeCombo;

    private NumericTextField startTextField;
    private NumericTextField stopTextField;
    /**
     * Starts at "255.0", the top of the 0 to 255 range that isValidEntry accepts.
     */
    private JTextField qualityTextField;
    private JTextField altAlleleTextField;
    private JTextField refAlleleTextField;
    /**
     * Assigned only in loadData, but read by setCategoryCombo, isValidEntry and addSNPCallAction,
     * so the add action depends on loadData having run first.
     */
    private JobArguments jobArguments;

    /**
     * Provides the existing entries for the template file iterator and for the duplicate check,
     * and is passed on to the add command.
     */
    private SureCallTableModel model;

    /**
     * Not read by this dialog except to be handed to the add command in its parameter map.
     */
    private TriageTable table;

    private GPRLabel stopLabel;
    private GPRLabel startLabel;

    /**
     * Category names used when the mutation impact flag is off; if null, the combo holds only the
     * placeholder.
     */
    private String[] categories;

    /**
     * Optional chromosome prefill from the context; null or empty leaves the combo selection
     * unchanged.
     */
    private String chrParam;

    /**
     * Optional start prefill; when present, loadData also derives stop and the reference allele
     * from it.
     */
    private String startParam;

    /**
     * Kept as a field so the type listener can hide and show it together with the stop label and
     * field.
     */
    private GPRLabel stopColonLabel;

    /**
     * Field initialisers run before the constructor body calls init, so this map is ready when
     * init looks up "addSNPCallAction". The map is built for this instance, so the action works on
     * this dialog's fields.
     */
    ActionMap actionMap =
            Application.getInstance().getContext().getActionMap(this);


    /**
     * Must run after init, because it writes into the combos and text fields that init creates. No
     * field is touched until the triage check passes.
     */
    @Override
    public boolean loadData(Context inDataContext) {
        // The job arguments are looked up under the key spelled "jobArguements", so callers must
        // put them under that exact key.
        jobArguments = (JobArguments) inDataContext.get("jobArguements");
        model = (SureCallTableModel) inDataContext
                .get("tableModel");

        table = (TriageTable) inDataContext.get("table");
        categories = (String[]) inDataContext.get("categories");

        chrParam = (String) inDataContext.get("chr");
        startParam = (String) inDataContext.get("start");

        SureCallTriageFrame sureCallTriageFrame = null;
        Object triageFrameObject = inDataContext.get("sureCallTriageFrame");
        if (triageFrameObject != null && (triageFrameObject instanceof SureCallTriageFrame)) {
            sureCallTriageFrame = (SureCallTriageFrame) triageFrameObject;
        }

        // If the context holds neither a SureCallTriageFrame nor a HashMap under TRIAGE_MENU_MAP,
        // isConfirmed stays true and the dialog proceeds without any confirmation.
        boolean isConfirmed = true;
        if (sureCallTriageFrame != null) {
            isConfirmed = TriageUtil.triageStatusValidation(sureCallTriageFrame, jobArguments.getJobID());
        } else {
            Object menuItemObj = inDataContext.get("TRIAGE_MENU_MAP");
            if (menuItemObj != null && menuItemObj instanceof HashMap) {
                HashMap menuItems = (HashMap) menuItemObj;
                // Without a frame, the confirmation uses two menu items found in the map by the
                // texts of messages 150359 and 150708.
                isConfirmed = GenomeTriageUtil.triageStatusValidationConfirmation(
                        GenomeTriageUtil.getMenuItem(menuItems, Messages.getMessage(150359)),
                        GenomeTriageUtil.getMenuItem(menuItems, Messages.getMessage(150708)),
                        jobArguments.getJobID());
            }
        }
        if (!isConfirmed) {
            // triage status was not confirmed, so the dialog is not opened
            return false;
        }
        // The combo is not editable, so setSelectedItem ignores a name that is not in the
        // chromosome list and keeps the current selection.
        if (((chrParam != null) && !(chrParam.isEmpty()))) {
            chromosomeCombo.setSelectedItem(chrParam);
        }
        if (((startParam != null) && !(startParam.isEmpty()))) {
            startTextField.setText(startParam);
            // The prefilled stop is start + 1, so start "1000" gives stop "1001"; a non-numeric
            // start throws NumberFormatException here. The reference allele is then looked up for
            // the selected chromosome and range, the currently selected type (index 0 unless
            // changed) and the job's genome build.
            stopTextField.setText(("" + (Integer.parseInt(startParam) + 1)));
            refAlleleTextField.setText(RefSequence.getRefAllele(chromosomeCombo.getSelectedItem().toString(),
                    startTextField.getText().trim(),
                    stopTextField.getText().trim(),
                    typeCombo.getSelectedItem().toString(),
                    jobArguments.getGenomeBuild()));
        }
        // Placed after jobArguments and categories have been read, because setCategoryCombo
        // depends on both.
        setCategoryCombo();

        //added to set analyzable target file based on assay type

       ISureCallDataFile iSureCallDataFile = jobArguments.getSureCallDataFile();
       AnalysisMethod analysisMethod = iSureCallDataFile.getAnalysisMethod();
       // Only the first data file's design info decides which interval file is used.
       AbstractSureCallDataFile abstractSureCallDataFile = (AbstractSureCallDataFile) iSureCallDataFile.getDataList().get(0);
       if (abstractSureCallDataFile != null) {
           // String.valueOf turns a missing ASSAY entry into the text "null", which matches
           // neither branch, so no path is set. The path is set through a static call, so
           // LoadAnalyzableTarget holds it rather than this dialog.
           if (String.valueOf(abstractSureCallDataFile.getDesignInfo().get("ASSAY")).equals("ASSAY_HALO")) {
               LoadAnalyzableTarget.setFilePath(String.valueOf(abstractSureCallDataFile.getDesignInfo().get("analyzableTargetIntervalsFilePath")));
           } else if (String.valueOf(abstractSureCallDataFile.getDesignInfo().get("ASSAY")).equals("ASSAY_SURESELECT")) {
               // Boolean.valueOf is true only for "true" in any letter case; a missing flag gives
               // false, and the unpadded covered-interval path is chosen.
               boolean isPaddingChecked = Boolean.valueOf((String) analysisMethod.getParamHashMap().get(IParameters.REGION_PADDING_FLAG));
               if (isPaddingChecked) {
                   LoadAnalyzableTarget.setFilePath(String.valueOf(abstractSureCallDataFile.getDesignInfo().get("paddedCoveredIntervalsFilePath"))); //if padding is checked, then use padded covered interval file's path
               } else {
                   LoadAnalyzableTarget.setFilePath(String.valueOf(abstractSureCallDataFile.getDesignInfo().get("coveredIntervalsFilePath")));
               }
           }
       }

        return super.loadData(inDataContext);
    }

    /**
     * Called once from the constructor. It places the input form above the button row, fixes the
     * size at 350 by 350 and wires the listeners last, because they refer to fields created by
     * createInputDataPanel.
     */
    public void init() {
        setResizable(false);
        setTitle(Messages.getMessage(152076));

        addButton = new GPRButton(Messages.getMessage(152069));
        // setAction replaces the button text with the action's name, so the label is set again on
        // the next line.
        addButton.setAction(actionMap.get("addSNPCallAction"));
        addButton.setText(Messages.getMessage(152069));

        cancelButton = new GPRButton(Messages.getMessage(152071));
        resetButton = new GPRButton(Messages.getMessage(152070));

        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());

        // The input panel gets all the weight and fills its cell, while the button row keeps its
        // natural size in the lower-right corner.
        cp.add(createInputDataPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(20, 25, 2, 5), 0, 0));

        cp.add(createButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                , GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 2, 2, 0), 0, 0));

        setSize(new Dimension(350, 350));

        initListeners();
    }

    /**
     * Creates the button panel layout.
     *
     * @return JPanel
     */
    private JPanel createButtonPanel() {
        // The buttons appear left to right in the order they are added: add, reset, cancel.
        JPanel buttonPanel = new JPanel(new FlowLayout());

        buttonPanel.add(addButton);
        buttonPanel.add(resetButton);
        buttonPanel.add(cancelButton);

        return buttonPanel;
    }

    /**
     * Creates the layout for the user to enter the input data.
     *
     * @return JPanel
     */
    private JPanel createInputDataPanel() {
        // Lays the form out as a three-column grid of label, colon and field for rows 0 to 7, with
        // a caution row 8 that spans all three columns.
        JPanel inputDataPanel = new JPanel(new GridBagLayout());

        inputDataPanel.add(new GPRLabel(Messages.applyPattern(152142, new Object[]{Messages.getMessage(152078)})),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));

        inputDataPanel.add(new GPRLabel(":"), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        // typeCombo is created here, so initListeners can attach to it only after this panel has
        // been built.
        typeCombo = new JComboBox(getCalltype());
        typeCombo.setPreferredSize(new Dimension(150, 22));

        inputDataPanel.add(typeCombo, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));

        GPRLabel chromosome = new GPRLabel(Messages.applyPattern(152142, new Object[]{Messages.getMessage(152061)}));
        chromosome.setPreferredSize(new Dimension(100, 18));

        inputDataPanel.add(chromosome, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));

        inputDataPanel.add(new GPRLabel(":"), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));

        chromosomeCombo = new JComboBox(ChromosomeUtil.getChrNames());
        chromosomeCombo.setPreferredSize(new Dimension(150, 22));
        // The popup shows at most four chromosome names before it scrolls.
        chromosomeCombo.setMaximumRowCount(4);
        inputDataPanel.add(chromosomeCombo, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));

        startLabel = new GPRLabel(Messages.applyPattern(152142, new Object[]{Messages.getMessage(152062)}));
        startLabel.setPreferredSize(new Dimension(100, 18));

        inputDataPanel.add(startLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        inputDataPanel.add(new GPRLabel(":"), new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        startTextField = new NumericTextField(9);

        startTextField.setPreferredSize(new Dimension(150, 22));

        inputDataPanel.add(startTextField, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));

        stopLabel = new GPRLabel(Messages.applyPattern(152142, new Object[]{Messages.getMessage(152063)}));
        stopLabel.setPreferredSize(new Dimension(100, 18));

        inputDataPanel.add(stopLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        stopColonLabel = new GPRLabel(":");
        inputDataPanel.add(stopColonLabel, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        stopTextField = new NumericTextField(10);

        stopTextField.setPreferredSize(new Dimension(150, 22));
        inputDataPanel.add(stopTextField, new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));

        GPRLabel qualityLabel = new GPRLabel(Messages.applyPattern(152142, new Object[]{Messages.getMessage(152079)}));
        qualityLabel.setPreferredSize(new Dimension(100, 18));

        inputDataPanel.add(qualityLabel, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));

        inputDataPanel.add(new GPRLabel(":"), new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        qualityTextField = new JTextField();
        qualityTextField.setPreferredSize(new Dimension(150, 22));
        qualityTextField.setText("255.0");

        inputDataPanel.add(qualityTextField, new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));

        GPRLabel refAlleleLabel = new GPRLabel(Messages.applyPattern(152142, new Object[]{Messages.getMessage(152081)}));
        refAlleleLabel.setPreferredSize(new Dimension(100, 18));

        inputDataPanel.add(refAlleleLabel, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));

        inputDataPanel.add(new GPRLabel(":"), new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        refAlleleTextField = new JTextField();
        refAlleleTextField.setPreferredSize(new Dimension(150, 22));

        inputDataPanel.add(refAlleleTextField, new GridBagConstraints(2, 5, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));

        GPRLabel altAlleleLabel = new GPRLabel(Messages.applyPattern(152142, new Object[]{Messages.getMessage(152080)}));
        altAlleleLabel.setPreferredSize(new Dimension(100, 18));

        inputDataPanel.add(altAlleleLabel, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));

        inputDataPanel.add(new GPRLabel(":"), new GridBagConstraints(1, 6, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        altAlleleTextField = new JTextField();
        altAlleleTextField.setPreferredSize(new Dimension(150, 22));

        inputDataPanel.add(altAlleleTextField, new GridBagConstraints(2, 6, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));

        inputDataPanel.add(new GPRLabel(Messages.applyPattern(152142, new Object[]{Messages.getMessage(152082)})),
                new GridBagConstraints(0, 7, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        inputDataPanel.add(new GPRLabel(":"), new GridBagConstraints(1, 7, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));
        categoryCombo = new JComboBox();
        categoryCombo.setPreferredSize(new Dimension(150, 22));

        inputDataPanel.add(categoryCombo, new GridBagConstraints(2, 7, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 1, 0), 0, 0));

        // Start Labels have to be set to easy
        startLabel.setText(Messages.applyPattern(152142, new Object[]{Messages.getMessage(152109)}));
        // This matches the layout the type listener sets for any type other than 152085, because
        // typeCombo starts at index 0: the start label uses message 152109 and the stop row is
        // hidden.
        stopTextField.setVisible(false);
        stopLabel.setVisible(false);
        stopColonLabel.setVisible(false);

        // The caution text is wrapped in HTML so the label shows it in red.
        GPRLabel cautionsLabel = new GPRLabel("<html> <font color=\"red\">" + Messages.getMessage(152097) + "</font></html>");
        inputDataPanel.add(cautionsLabel, new GridBagConstraints(0, 8, 3, 1, 1.0, 1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

        return inputDataPanel;
    }

    /**
     * Fills the category combo with the available categories.
     */
    private void setCategoryCombo() {
        // Clearing first lets every loadData rebuild the list. The placeholder, message 152111, is
        // always at index 0.
        categoryCombo.removeAllItems();
        categoryCombo.addItem(Messages.getMessage(152111));

        // When the mutation impact flag is "true", the choices come from the comma-separated
        // SELECTED_CATEGORIES parameter instead of the categories array.
        if (jobArguments != null && Boolean.valueOf((String) jobArguments.getSureCallDataFile().getAnalysisMethod().getParamHashMap().get("MUTATION_IMPACT_FLAG"))) {
            String category;
            category = (String) jobArguments.getSureCallDataFile().getAnalysisMethod().getParamHashMap().get("SELECTED_CATEGORIES");
            // StringTokenizer skips empty tokens, so "A,,B" adds A and B at indexes 1 and 2, which
            // are written as Category=0 and Category=1.
            StringTokenizer tokenizer = new StringTokenizer(category, ",");
            while (tokenizer.hasMoreElements()) {
                categoryCombo.addItem(tokenizer.nextElement());
            }
        } else {
            // A null categories array adds nothing, which leaves only the placeholder.
            for (int i = 0; (categories != null && i < categories.length); i++) {
                categoryCombo.addItem(categories[i]);
            }
        }
        categoryCombo.updateUI();
    }

    /**
     * Returns the list of the call types available to the user.
     */
    private String[] getCalltype() {
        // Order matters. Index 0 is the default after reset, the key listener reacts only to the
        // first label, and the third label (152085) shows the stop field.
        return new String[]{Messages.getMessage(152083),
                Messages.getMessage(152084),
                Messages.getMessage(152085)};
    }

    /**
     * Initializes the listeners for additional inputs.
     */
    private void initListeners() {
        // Clears positions and alleles and returns all three combos to index 0; the quality field
        // keeps its value. Moving typeCombo back to index 0 fires the type listener, which hides
        // the stop row again.
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chromosomeCombo.setSelectedIndex(0);
                startTextField.setText("");
                stopTextField.setText("");
                altAlleleTextField.setText("");
                refAlleleTextField.setText("");
                typeCombo.setSelectedIndex(0);
                categoryCombo.setSelectedIndex(0);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // JComboBox fires one event for the deselected item and one for the selected item. Both
        // runs read the current selection, so the second run gives the same result.
        typeCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getSource().equals(typeCombo)) {

                    if (!typeCombo.getSelectedItem().toString().equals(Messages.getMessage(152085))) {
                        startLabel.setText(Messages.applyPattern(152142, new Object[]{Messages.getMessage(152109)}));
                        stopTextField.setVisible(false);
                        stopLabel.setVisible(false);
                        stopColonLabel.setVisible(false);

                        // While stop is hidden it is kept one past start, so start 500 gives stop
                        // 501. An empty start clears stop, and isValidEntry can then refill it.
                        if ((startTextField.getText() != null) && !(startTextField.getText().isEmpty())) {
                            stopTextField.setNumber(Integer.parseInt(startTextField.getText()) + 1);
                        } else {
                            stopTextField.setText("");
                        }
                    } else {
                        startLabel.setText(Messages.applyPattern(152142, new Object[]{Messages.getMessage(152062)}));
                        stopTextField.setVisible(true);
                        stopLabel.setVisible(true);
                        stopColonLabel.setVisible(true);
                    }
                }
            }
        });

        startTextField.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // keyReleased sees the text after the keystroke. Only the first call type (message
                // 152083) updates stop on every key; other types keep the stop value set by the
                // type listener or by validation.
                if (typeCombo.getSelectedItem().toString().equals(Messages.getMessage(152083)) && (startTextField.getText() != null) && (startTextField.getText().length() > 0)) {
                    int startPos = 0;
                    try {
                        // If the text does not parse, startPos stays 0 and stop becomes "1".
                        startPos = Integer.parseInt(startTextField.getText().trim());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    stopTextField.setText(String.valueOf(startPos + 1));
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }
        });
    }

    /**
     * Adds the sure call entry to the table.
     */
    @Action
    public Task<?, ?> addSNPCallAction() {
        // Validation can show its own error dialogs and can fill the stop field. Returning null
        // leaves the dialog open and starts no task.
        boolean valid = isValidEntry(startTextField.getText(), stopTextField.getText(), typeCombo.getSelectedItem().toString(),
                qualityTextField.getText(), altAlleleTextField.getText(),
                refAlleleTextField.getText(), chromosomeCombo.getSelectedItem().toString(), stopTextField);

        if (!valid) return null;

        // For example, category index 3 gives "TYPE=<type>;Category=2;State=<message 152088>", and
        // the placeholder gives "Category=" with no value.
        String infoStr = "TYPE=" + typeCombo.getSelectedItem().toString();
        int category = categoryCombo.getSelectedIndex();

        if (category != 0) {
            infoStr += ";Category=" + (category - 1);
        } else {
            infoStr += ";Category=";
        }

        infoStr += ";State=" + Messages.getMessage(152088);

        List<ITableEntry> allEntries = model.getAllEntries();
        VCFTableEntry vcfTableEntry = null;

        // The first existing entry serves only as a template for its VCF file iterator; an empty
        // model makes the new entry use a null iterator.
        if (allEntries.size() > 0) {
            vcfTableEntry = (VCFTableEntry) allEntries.get(0);
        }

        // The text holds the FORMAT column and the sample columns joined by tabs. The default is
        // "." plus one "." sample; tumor or pair adds a second "." sample; family or trio replaces
        // the whole text with "GT" and three "./." genotypes.
        String formatter = ".\t.";

        if (jobArguments.getAnalysisType() != null) {
            // tumor/pair
            if (jobArguments.getAnalysisType().equals(AnalysisType.TUMOR) || jobArguments.getAnalysisType().equals("PAIR")) {
                formatter += "\t.";
            }

            // family/trio
            if (jobArguments.getAnalysisType().equals("FAMILY") || jobArguments.getAnalysisType().equals(AnalysisType.TRIO)) {
                String genotype = "." + '/' + ".";
                formatter = "GT\t" + genotype + "\t" + genotype + "\t" + genotype;
            }

        }

        // Both positions are lowered by one, and for the 152085 type start is raised back. So type
        // 152085 with start 100 and stop 105 gives 100 and 104, while another type with start 100
        // (stop 101) gives 99 and 100.
        int start = Integer.parseInt(startTextField.getText()) - 1;
        int stop = Integer.parseInt(stopTextField.getText()) - 1;

        if (typeCombo.getSelectedItem().toString().equals(Messages.getMessage(152085))) {
            start++;
        }

        VcfEntry entry = null;

        if (vcfTableEntry != null) {
            entry = new VcfEntry(vcfTableEntry.getVcfEntry().getVcfFileIterator(), chromosomeCombo.getSelectedItem().toString(), start, "",
                    refAlleleTextField.getText().toUpperCase(), altAlleleTextField.getText().toUpperCase(), Double.parseDouble(qualityTextField.getText()), ".", infoStr, formatter);
        } else {
            entry = new VcfEntry(null, chromosomeCombo.getSelectedItem().toString(), start, "",
                    refAlleleTextField.getText().toUpperCase(), altAlleleTextField.getText().toUpperCase(), Double.parseDouble(qualityTextField.getText()), ".", infoStr, formatter);
        }

        // The end and the parent Chromosome both take the same adjusted start and stop as the
        // entry.
        entry.setEnd(stop);
        entry.setParent(new Chromosome(entry, start, stop, 1, chromosomeCombo.getSelectedItem().toString()));

        // The id is made non-null before the table entry is built and compared for duplicates.
        if (entry.getId() == null) {
            entry.setId("");
        }

        VCFTableEntry tableEntry = new VCFTableEntry(entry);

        // The check runs on the fully built entry, so a duplicate is whatever VCFTableEntry.equals
        // reports. On a duplicate the dialog stays open.
        if (isDuplicateEntry(tableEntry)) return null;
        CommandManager cm = MostUsedBeans.getCommandManager();

        // These are the keys the "addSNPCall" command receives.
        HashMap<String, Object> map = new HashMap();
        map.put("entry", tableEntry);
        map.put("tableModel", model);
        map.put("table", table);
        map.put("jobArguments", jobArguments);

        // The dialog is closed before the task is created. Because the method is an @Action, the
        // application framework runs the returned Task.
        dispose();
        Task task = (Task) cm.getCommandTask("addSNPCall", map);
        return task;
    }


    private boolean isDuplicateEntry(VCFTableEntry tableEntry) {
        List<ITableEntry> allEntries = model.getAllEntries();

        // Entries that are not VCFTableEntry are mapped to null and dropped. An empty model gives
        // false and shows no message.
        boolean dubEntryExists = allEntries.parallelStream().map(e -> {
            if (e instanceof VCFTableEntry) {
                return (VCFTableEntry) e;
            }
            return null;
        }).filter(e -> e != null).anyMatch(e -> {
            if (tableEntry.equals(e)) {
                return true;
            }
            return false;
        });

        if (dubEntryExists) {
            dispErrorMessage(Messages.getMessage(152116));
        }

        return dubEntryExists;
    }

    /**
     * Validate the user input and returns true if everything is ok.
     *
     * @param start
     * @param stop
     * @param calltype
     * @param quality
     * @param altAllele
     * @param refAllele
     * @param chromosome
     * @param stopTextField
     * @return true if the entry is valid
     */
    private boolean isValidEntry(String start, String stop, String calltype, String quality,
                                 String altAllele, String refAllele, String chromosome, NumericTextField stopTextField) {
        // Checks run in stages. Missing fields are reported all at once. Quality and
        // alternate-allele problems are gathered, while range, digit, equality and type-specific
        // problems return at once.
        boolean isValid = true;
        String qualityMsg = "";
        String additionalMessage = "";
        int stopPosition = -1;
        // Missing-field names are collected so one dialog can list them all. The name shown for
        // start follows the same type rule as the form label.
        if ((start == null) || (start.trim().isEmpty())) {
            if (!calltype.equals(Messages.getMessage(152085))) {
                qualityMsg += "\n"
                        + Messages.getMessage(152109);
            } else {
                qualityMsg += "\n"
                        + Messages.getMessage(152062);
            }
        }
        // For types other than 152085, an empty stop is filled with start + 1 in both the text
        // field and the local variable, so the parse below succeeds; for 152085 a missing stop is
        // reported instead.
        if (stop == null || stop.trim().isEmpty()) {
            if (!calltype.equals(Messages.getMessage(152085))) {
                if (start != null && !start.isEmpty()) {
                    stopTextField.setText(String.valueOf(Integer.parseInt(start.trim()) + 1));
                    stop = stopTextField.getText();
                }
            } else {
                qualityMsg += "\n"
                        + Messages.getMessage(152063);
            }
        }

        if ((quality == null) || (quality.trim().isEmpty())) {
            qualityMsg += "\n"
                    + Messages.getMessage(152079);
        }

        if ((altAllele == null) || altAllele.trim().isEmpty()) {
            qualityMsg += "\n"
                    + Messages.getMessage(152080);
        }

        if ((refAllele == null) || refAllele.trim().isEmpty()) {
            qualityMsg += "\n"
                    + Messages.getMessage(152081);
        }

        // No field is parsed until every required field is present.
        if (!qualityMsg.trim().isEmpty()) {
            dispErrorMessage(Messages.getMessage(152093) + qualityMsg);
            return false;
        }


        int startPosition = Integer.parseInt(start.trim());
        stopPosition = Integer.parseInt(stop.trim());

        // A quality outside 0 to 255 inclusive, or one that is not a number, only adds a message.
        // Checks continue, and the message is shown with the next error or at the end.
        try {
            Double qualityDouble = Double.parseDouble(quality.trim());
            if (qualityDouble < 0 || qualityDouble > 255) {
                isValid = false;
                additionalMessage += Messages.getMessage(152143) + "\n";
            }
        } catch (NumberFormatException numFormatEx) {
            isValid = false;
            additionalMessage += Messages.getMessage(152094) + "\n";
        }

        // Sets the job's genome build as a JVM-wide system property just before the chromosome
        // bounds are read; the property stays set after this method returns.
        System.setProperty("GENOME_BUILD", jobArguments.getGenomeBuild());
        // A stop above the chromosome maximum or a start below its minimum rejects the entry at
        // once, and any quality message gathered so far is shown with it.
        if (GenomeBuild.getChrMaxStop(chromosome) < stopPosition || (GenomeBuild
                .getChrMinStart(chromosome) > startPosition)) {
            additionalMessage += Messages.getMessage(152144) + "\n";
            dispErrorMessage(additionalMessage);
            return false;
        }

        // From here each failing check shows the messages gathered so far plus its own message,
        // then returns false.
        if (PipelineUtil.isContainsDigit(refAllele.trim())) {
            isValid = false;
            additionalMessage += Messages.getMessage(152404) + "\n";
            dispErrorMessage(additionalMessage);
            return isValid;
        }

        if (PipelineUtil.isContainsDigit(altAllele.trim())) {
            isValid = false;
            additionalMessage += Messages.getMessage(152405) + "\n";
            dispErrorMessage(additionalMessage);
            return isValid;
        }

        if (refAllele.trim().equals(altAllele.trim())) {
            isValid = false;
            additionalMessage += Messages.getMessage(152161) + "\n";
            dispErrorMessage(additionalMessage);
            return isValid;
        }


        if (!RefSequence.isValidAllele(refAllele.trim(), true)) {
            isValid = false;
            additionalMessage += Messages.getMessage(152257) + "\n";
            dispErrorMessage(additionalMessage);
            return isValid;
        }

        // These checks compare the selected label with the literal texts "Deletion" and "SNP".
        // They show only their own message and drop any gathered quality message; start 200 with
        // stop 200 fails the first one.
        if (calltype.equals("Deletion") && (startPosition > stopPosition || startPosition == stopPosition)) {
            dispErrorMessage(Messages.getMessage(152341));
            return false;
        }

        // Lengths are untrimmed here, so "A " counts as two characters.
        if (calltype.equals("SNP") && (refAllele.length() > 1 || altAllele.length() > 1)) {
            dispErrorMessage(Messages.getMessage(152342) + "\n" + Messages.getMessage(152343));
            return false;
        }

        if (!RefSequence.isValidAllele(altAllele.trim(), false)) {
            isValid = false;
            additionalMessage += Messages.getMessage(152095) + "\n";
        }

        if (!checkValidationForInsertionAndDeletion(calltype, refAllele, altAllele)) {
            return false;
        }
        // The expected reference is looked up for the entered range and compared without regard to
        // case, so "acg" matches "ACG". The mismatch message includes the expected value.
        String refAlleleValue = RefSequence.getRefAllele(chromosome, start.trim(), stop.trim(), calltype, jobArguments.getGenomeBuild());
        if (!refAlleleValue.equalsIgnoreCase(refAllele.trim())) {
            isValid = false;
            additionalMessage += Messages.getMessage(152096) + refAlleleValue + "\n";
        }

        // For type 152085 the alternate allele must be exactly one character and equal the first
        // base of the reference: reference "ACGT" accepts "A" but rejects "C" and "AC".
        if (calltype.equals(Messages.getMessage(152085))
                && !(altAllele.length() == 1 && refAlleleValue.startsWith(altAllele.trim().substring(0, 1)))) {
            isValid = false;
            additionalMessage += Messages.getMessage(152186) + "\n";
        }

        // Gathered messages are shown together here. The analyzable-target prompt appears only
        // when nothing failed.
        if (additionalMessage.length() != 0) {
            dispErrorMessage(additionalMessage);
        }
        else {
            if (GenePanelUtility.checkForAnalyzableTarget(chromosome, startPosition, stopPosition)) {

                // Only an explicit No rejects the entry. Closing the prompt returns CLOSED_OPTION,
                // which keeps it valid.
                if (JOptionPane.showConfirmDialog(null, Messages.getMessage(152177) + "\n", Messages.getMessage(150594), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    /**
     * Validate data in case of Insertion and Deletion.
     *
     * @param calltype
     * @param refAllele
     * @param altAllele
     * @return true if valid input.
     */
    private boolean checkValidationForInsertionAndDeletion(String calltype, String refAllele, String altAllele) {
        // Lengths are untrimmed. At most one message is shown, the last one set.
        boolean isValid = true;
        String message = "";
        int refAllelelength = refAllele.length();
        int altAllelelength = altAllele.length();

        if (calltype.equals("Insertion")) {
            if (refAllelelength > altAllelelength) {
                message = Messages.getMessage(152344);
            }

            // For an insertion, a one-character alternate allele replaces the earlier message; ref
            // "AT" with alt "A" shows only message 152346.
            if (altAllelelength <= 1) {
                message = Messages.getMessage(152346);
            }
        }

        if (calltype.equals("Deletion")) {
            if (refAllelelength < altAllelelength) {
                message = Messages.getMessage(152345);
            }
        }

        if (message.length() != 0) {
            dispErrorMessage(message);
            isValid = false;
        }
        return isValid;
    }

    /**
     * Displays an error message on the dialog.
     *
     * @param message
     */
    private void dispErrorMessage(String message) {
        // The error dialog is modal over this dialog, so the calling check waits until the user
        // dismisses it.
        JOptionPane.showMessageDialog(this, message, Messages.getMessage(150198),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The super constructor runs first, then the field initialisers (including actionMap), then
     * init.
     */
    public AddSNPCallDialog() {
        super("TriageFrame");
        init();
    }
}

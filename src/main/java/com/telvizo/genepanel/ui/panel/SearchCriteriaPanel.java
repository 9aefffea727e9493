/*
 * Builds a three-column search form for variants: chromosome and start/end interval on the left,
 * variant-type filters with overlap percentages in the middle, the job's category check boxes on
 * the right, and search and restore buttons beneath them. The constructor reads the job arguments
 * and saved criteria from the given map, and init builds the sub-panels in a fixed order because
 * later steps use fields that earlier steps create. Almost every control's listener re-enables the
 * search button, and document listeners on the text fields validate input. Searching turns the
 * control states into a key/value model and hands it to the command manager as the task
 * "searchVariantsCommand".
 */
package com.telvizo.genepanel.ui.panel;

import com.telvizo.cgh.ui.components.GPROverlayable;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.genepanel.action.ActionHelper;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.CategorizationTemplate;
import com.telvizo.genepanel.entities.Category;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.ui.view.listener.IntegerDocumentListener;
import com.telvizo.genepanel.ui.view.listener.IntervalDocumentListener;
import com.telvizo.genepanel.utility.ChromosomeUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.jidesoft.swing.OverlayTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

public class SearchCriteriaPanel extends GPRPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Both size constants are 300, so the call in init that passes them in swapped positions still
     * gives a 300 by 300 panel.
     */
    private static final int PANEL_HEIGHT = 300;
    private static final int PANEL_WIDTH = 300;
    private JComboBox<String> chrComboBox;
    private GPROverlayable end, cnvOver, lohOver, indelOver;
    private OverlayTextField startField, endField, cnvOverlap, lohOverlap,
	    indelOverlap;
    private IntegerDocumentListener indelListner;
    private IntegerDocumentListener cnvListner;
    private IntegerDocumentListener lohListner;
    /**
     * Map of creation arguments; it is read again at search time for the action helper, job
     * arguments, tab panel and action factory.
     */
    private HashMap<String, Object> map;
    private GPRPanel filterPanel;
    private GPRPanel categoryPanel;
    private GPRPanel newCategoryPanel;
    private GPRButton searchButton;
    private JCheckBox lohCheckBox;
    private JCheckBox categoryCriteriaSelection;
    private JCheckBox indelCheckBox;
    private JCheckBox cnvCheckBox;
    private JCheckBox snpCheckBox;
    private JCheckBox allCheckBox;
    private JCheckBox includeSingedOffRecords;
    private JCheckBox includeSuppressedVariants;
    private JCheckBox includeNoCategoryVariants;
    /**
     * Built at search time as the comma-terminated indexes of the checked categories; for example,
     * checking the first and third boxes gives "0,2,".
     */
    private String selectedCategoryPerCategorization;
    private GPRLabel criteria;
    private GPRLabel variantType;
    private boolean isSimpleSearch;
    /**
     * One check box per category of the current template, in template order; a box's position here
     * is the index sent in the search model.
     */
    private List<JCheckBox> allCategories;
    /**
     * Either the template name from the job's analysis parameters or a fixed message text when no
     * template applies; searchVaraintsFromTab compares it with that message again.
     */
    private String currentCategorization;
    private SureCallJobArguements sureCallJobArgs;
    Font font;
    /**
     * One interval listener is shared by the start and end fields, so editing either field runs
     * the same check on both.
     */
    IntervalDocumentListener startListner;
    /**
     * Chromosome chosen when the panel was built; restoreDefaultCriteria selects it again.
     */
    protected String lastSelectedValue = "";
    /**
     * lastStart and lastEnd hold the interval from the creation map and are only set in init, so
     * restoring returns to the values the tab opened with and not to those of the last search.
     */
    private String lastStart;
    private String lastEnd;

    public JComboBox<String> getChrComboBox() {
	return chrComboBox;
    }

    public void setChrComboBox(JComboBox<String> chrComboBox) {
	this.chrComboBox = chrComboBox;
    }

    public OverlayTextField getStartField() {
	return startField;
    }

    public void setStartField(OverlayTextField startField) {
	this.startField = startField;
    }

    public OverlayTextField getEndField() {
	return endField;
    }

    public void setEndField(OverlayTextField endField) {
	this.endField = endField;
    }

    public SearchCriteriaPanel(HashMap<String, Object> map) {
	// Both map entries must be present: a missing "isSimpleSearch" fails on unboxing, and
	// "sureCallJobArgs" is dereferenced while the panels are built.
	isSimpleSearch = (Boolean) map.get("isSimpleSearch");
	sureCallJobArgs = (SureCallJobArguements) map.get("sureCallJobArgs");
	this.map = map;
	init();
    }

    /**
     * Fixes minimum, maximum and preferred size of the component.
     * 
     * @param component
     * @param width
     * @param height
     */
    private void setFiexedComponentSize(Component component, int width,
	    int height) {
	// Setting minimum, maximum and preferred to the same size stops the layout from stretching or
	// shrinking the component.
	component.setMaximumSize(new Dimension(width, height));
	component.setMinimumSize(new Dimension(width, height));
	component.setPreferredSize(new Dimension(width, height));
    }

    /**
     * Builds the panel and applies the initial criteria from the map.
     */
    public void init() {
	// setting size of panel height =300 and width =300
	this.setSize(PANEL_HEIGHT, PANEL_WIDTH);
	this.setBackground(Color.WHITE);
	this.setLayout(new GridBagLayout());

	// Built first so that searchButton exists before any listener that enables it can fire during
	// the rest of init.
	GPRPanel submitPanel = getSubmitPanel();

	criteria = new GPRLabel(Messages.getMessage(151923));
	Font font = criteria.getFont();
	// The bold font, two points larger than the label's default, must be set before
	// addVariantTypePanel and getCategoryPanelNew apply it to the two header labels.
	this.font = new Font(font.getFontName(), Font.BOLD, font.getSize() + 2);
	this.add(getInputPanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.SOUTHWEST, GridBagConstraints.VERTICAL,
		new Insets(5, 280, 5, 5), 0, 0));
	// addVariantTypePanel fills this panel and reads it as a field, so the field has to be
	// assigned first.
	filterPanel = new GPRPanel(true, new GridBagLayout());
	filterPanel.invalidate();
	filterPanel.validate();
	filterPanel.repaint();
	filterPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	addVariantTypePanel();

	this.add(filterPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
		new Insets(5, 5, 5, 5), 0, 0));
	// The returned panel becomes the categoryPanel field, which the category header's listener
	// disables and enables as a whole.
	categoryPanel = getCategoryPanelNew();
	this.add(categoryPanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.SOUTHWEST, GridBagConstraints.VERTICAL,
		new Insets(5, 5, 5, 35), 0, 0));
	this.add(submitPanel, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0,
		GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
		new Insets(5, 5, 5, 5), 0, 0));
	// Selecting the type boxes fires their listeners, which enable each overlap field; selecting
	// allCheckBox then fires its own listener, which disables the filter contents and the overlap
	// fields again.
	selectDeselectVariantType(true);
	includeNoCategoryVariants.setSelected(true);
	// sets include signed off variants check box unselected by default
	includeSingedOffRecords.setSelected(false);

	// Selecting the category header checks every category and the no-category box, then disables
	// them while leaving the header usable.
	categoryCriteriaSelection.setSelected(true);
	allCheckBox.setSelected(true);

	// Setting the last saved values while creating new tab
	chrComboBox.setSelectedItem(map.get("chr"));
	// If the saved chromosome is not in the list, the combo box keeps its current item, and that
	// item is what gets remembered.
	lastSelectedValue = chrComboBox.getSelectedItem().toString();
	String str = (String) map.get("start");
	String stp = (String) map.get("stop");
	lastStart = str;
	lastEnd = stp;
	startField.setText(str);
	endField.setText(stp);
	// A missing "isSignedOff" entry fails here on unboxing, as do missing "start" or "stop"
	// entries in the interval listener.
	includeSingedOffRecords.setSelected((Boolean) map.get("isSignedOff"));
	// Runs the shared interval listener once on the restored text with no event, because setText
	// calls happen before it can reflect the final state of both fields.
	startListner.changedUpdate(null);
	// This must come after every setSelected above, since their item listeners each turned the
	// button on.
	if (isSimpleSearch) {
	    // setting default state of button to disabled
	    searchButton.setEnabled(false);
	}
    }

    /**
     * Changes state of search button
     */
    public void changeSearchButtonState() {
	// The button is enabled only when all three overlap listeners and the interval listener report
	// that their fields allow it; if any one does not, it is disabled.
	if (indelListner.isToEnable() && cnvListner.isToEnable()
		&& lohListner.isToEnable() && startListner.isToEnable()) {
	    searchButton.setEnabled(true);
	} else {
	    searchButton.setEnabled(false);
	}
    }

    /**
     * Adds listeners to chromosome, start, end field
     */
    private void addListeners() {
	// Changing the chromosome re-enables the search button even after a search has disabled it.
	chrComboBox.addItemListener(new ItemListener() {
	    @Override
	    public void itemStateChanged(ItemEvent arg0) {
		searchButton.setEnabled(true);
	    }
	});
	// The listener receives the end overlay, the panel itself and the job's genome build; end must
	// already exist, so this runs at the end of getInputPanel.
	startListner = new IntervalDocumentListener(chrComboBox, startField,
		end, null, this, sureCallJobArgs.getJobArguements()
			.getGenomeBuild());
	startField.getDocument().addDocumentListener(startListner);
	endField.getDocument().addDocumentListener(startListner);
	setFiexedComponentSize(startField, 70, 21);
	setFiexedComponentSize(endField, 70, 21);
    }

    /**
     * Builds the chromosome, start and end input panel.
     * 
     * @return created panel
     */
    private GPRPanel getInputPanel() {
	GPRPanel inputPanel = new GPRPanel();
	inputPanel.setBackground(Color.WHITE);
	inputPanel.setLayout(new GridBagLayout());
	GPRPanel leftPanel = new GPRPanel();
	leftPanel.setLayout(new GridBagLayout());
	GPRPanel rightPanel = new GPRPanel();
	rightPanel.setLayout(new GridBagLayout());

	// Creates chrComboBox, startField and endField, which init and addListeners use afterwards.
	chrComboBox = new JComboBox<>(ChromosomeUtil.getChrNames());
	startField = new OverlayTextField();
	// The end field is wrapped in an overlay component; the wrapper goes into the layout and the
	// wrapped text field is kept as endField.
	end = new GPROverlayable(new OverlayTextField(), 1, "");
	endField = (OverlayTextField) end.getActualComponent();
	chrComboBox.setPreferredSize(new Dimension(60, 28));
	leftPanel.add(new GPRLabel(Messages.getMessage(150563)),
		new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
			new Insets(5, 5, 12, 5), 0, 0));
	rightPanel.add(chrComboBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		new Insets(0, 5, 5, 0), 0, 0));
	leftPanel.add(new GPRLabel(Messages.getMessage("START")),
		new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
			GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
			new Insets(5, 5, 5, 5), 0, 0));
	rightPanel.add(startField, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
		GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		new Insets(0, 5, 0, 0), 0, 0));
	leftPanel.add(new GPRLabel(Messages.getMessage("END")),
		new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
			GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
			new Insets(5, 5, 5, 5), 0, 0));
	rightPanel.add(end, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
		GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		new Insets(0, 0, 0, 0), 0, 0));
	// The check box is created here but is set from the creation map only at the end of init.
	includeSingedOffRecords = new JCheckBox(
		Messages.getMessage(151817));
	includeSingedOffRecords.addItemListener(new ItemListener() {
	    @Override
	    public void itemStateChanged(ItemEvent arg0) {
		searchButton.setEnabled(true);
	    }
	});
	inputPanel.add(leftPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
		GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(
			100, 5, 5, 5), 0, 0));
	inputPanel.add(rightPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
		GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(
			100, 5, 5, 5), 0, 0));
	inputPanel.add(includeSingedOffRecords, new GridBagConstraints(0, 3, 2,
		1, 0.0, 1.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
		new Insets(0, 5, 5, 5), 0, 0));
	includeSingedOffRecords.setBorder(BorderFactory
		.createLineBorder(Color.BLACK));
	// Must run after the start and end fields are created, since the interval listener is built
	// around them.
	addListeners();
	inputPanel.setBorder(BorderFactory.createTitledBorder(""));
	return inputPanel;
    }

    /**
     * Enables or disables every nested component of the parent except the
     * header check boxes and labels.
     * 
     * @param b
     * @param parent
     */
    private void changeFilterComponentState(boolean b, Component parent) {

	// The header check boxes and labels are skipped so the user can still tick them to switch the
	// section back on.
	for (Component component : getComponents(parent)) {
	    if (component != categoryCriteriaSelection && component != criteria
		    && component != allCheckBox && component != variantType) {
		component.setEnabled(b);
	    }
	}
	filterPanel.invalidate();
	filterPanel.validate();
	filterPanel.repaint();
    }

    /**
     * Only the text fields are toggled, not their overlay wrappers.
     */
    private void changeOverlapCriteriaState(boolean state) {
	indelOverlap.setEnabled(state);
	cnvOverlap.setEnabled(state);
	lohOverlap.setEnabled(state);
    }

    /**
     * Collects all components nested in the given container, recursively.
     * 
     * @param cont
     * @return nested components, empty if cont is not a container
     */
    private Component[] getComponents(Component cont) {
	// A component that is not a Container makes the cast fail, and the catch turns that into an
	// empty array.
	Component[] comps = null;
	List<Component> compList;
	try {
	    compList = new ArrayList<>(Arrays.asList(((Container) cont)
		    .getComponents()));

	    // The loop bound is read on each pass, so descendants appended during the loop are visited
	    // as well.
	    for (int i = 0; i < compList.size(); i++) {
		Component[] components = getComponents(compList.get(i));
		for (Component comp : components) {
		    compList.add(comp);
		}
	    }
	} catch (ClassCastException ce) {
	    compList = new ArrayList<>();
	}
	comps = compList.toArray(new Component[compList.size()]);
	return comps;
    }

    /**
     * Builds the variant type check boxes with their overlap fields.
     * 
     * @return created panel
     */
    private GPRPanel getOverlapCriteria() {
	// Three overlap fields are each wrapped in an overlay that shows a message, each start at "0",
	// and each has an integer listener limited to 0 through 100 that is given this panel.
	GPRPanel panel = new GPRPanel(true, new GridBagLayout());
	GPRLabel description = new GPRLabel(
		Messages.getMessage(151812));
	description.setFocusable(true);
	description.setStyle(DESCRIPTION_BOX);
	cnvOver = new GPROverlayable(new OverlayTextField(), 1, "");
	cnvOverlap = (OverlayTextField) cnvOver.getActualComponent();
	cnvOver.setOverlayVisible(1, Messages.getMessage(150399));
	indelOver = new GPROverlayable(new OverlayTextField(), 1, "");
	indelOverlap = (OverlayTextField) indelOver.getActualComponent();
	indelOver.setOverlayVisible(1, Messages.getMessage(150399));
	lohOver = new GPROverlayable(new OverlayTextField(), 1, "");
	lohOver.setOverlayVisible(1, Messages.getMessage(150399));
	lohOverlap = (OverlayTextField) lohOver.getActualComponent();
	String value = "0";
	cnvOverlap.setText(value);
	// The listener is attached after setText("0"), so setting that first value does not go through
	// it.
	cnvListner = new IntegerDocumentListener(cnvOver, cnvOverlap, 0, 100,
		this);
	cnvOverlap.getDocument().addDocumentListener(cnvListner);
	indelOverlap.setText(value);
	indelListner = new IntegerDocumentListener(indelOver, indelOverlap, 0,
		100, this);
	indelOverlap.getDocument().addDocumentListener(indelListner);
	lohOverlap.setText(value);
	lohListner = new IntegerDocumentListener(lohOver, lohOverlap, 0, 100,
		this);
	lohOverlap.getDocument().addDocumentListener(lohListner);

	setFiexedComponentSize(cnvOverlap, 70, 21);
	setFiexedComponentSize(indelOverlap, 70, 21);
	setFiexedComponentSize(lohOverlap, 70, 21);
	// These later calls override the 70 by 21 sizes set just above, so the overlap fields end up
	// 30 by 21.
	setFiexedComponentSize(indelOverlap, 30, 21);
	setFiexedComponentSize(cnvOverlap, 30, 21);
	setFiexedComponentSize(lohOverlap, 30, 21);
	snpCheckBox = new JCheckBox(Messages.getMessage(151813));
	snpCheckBox.setName(Messages.getMessage(151813));
	// Each type box's name is the message text its VariantType constant holds, which is how the
	// shared listener finds the box's type.
	snpCheckBox.addItemListener(new VariantTypeChangeListener());
	panel.add(snpCheckBox, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
			5, 5, 5), 0, 0));
	panel.add(new GPRLabel(Messages.getMessage(150237)),
		new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 35, 5, 5), 0, 0));
	panel.add(description, new GridBagConstraints(3, 1, 2, 1, 0.0, 0.0,
		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
			5, 5, 5), 0, 0));
	indelCheckBox = new JCheckBox(Messages.getMessage(151325));
	indelCheckBox.setName(Messages.getMessage(151325));
	indelCheckBox.addItemListener(new VariantTypeChangeListener());
	panel.add(indelCheckBox, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0,
		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
			5, 5, 5), 0, 0));
	panel.add(indelOverlap, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0,
		GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
			5, 5, 5), 0, 0));
	panel.add(indelOver, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0,
		GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
			5, 5, 5), 0, 0));
	// The visible label comes from a different message than the name set next; the listener
	// matches on the name, which equals the OneSeq constant's text.
	cnvCheckBox = new JCheckBox(Messages.getMessage("CYTO_CNV"));
	cnvCheckBox.setName(Messages.getMessage(151749));
	cnvCheckBox.addItemListener(new VariantTypeChangeListener());
	panel.add(cnvCheckBox, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0,
		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
			5, 5, 5), 0, 0));
	panel.add(cnvOverlap, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0,
		GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
			5, 5, 5), 0, 0));
	panel.add(cnvOver, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0,
		GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
			5, 5, 5), 0, 0));
	lohCheckBox = new JCheckBox(Messages.getMessage(151814));
	lohCheckBox.setName(Messages.getMessage(151814));
	lohCheckBox.addItemListener(new VariantTypeChangeListener());
	panel.add(lohCheckBox, new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0,
		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
			5, 5, 5), 0, 0));
	panel.add(lohOverlap, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0,
		GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
			5, 5, 5), 0, 0));
	panel.add(lohOver, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0,
		GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
			5, 5, 5), 0, 0));
	return panel;
    }

    /**
     * indicates validation for a criteria
     * 
     * @return true if provided parameters are valid else false
     */
    private boolean checkForCriteriaValidation() {
	// Fails when no variant type is ticked and the "all" box is also unticked.
	if (!lohCheckBox.isSelected() && !cnvCheckBox.isSelected()
		&& !snpCheckBox.isSelected() && !indelCheckBox.isSelected()
		&& !allCheckBox.isSelected()) {
	    return false;
	}
	boolean isCategorySelected = false;
	// With no template loaded this list is empty, so the test then rests only on the two check
	// boxes below.
	for (JCheckBox chkBox : allCategories) {
	    if (chkBox.isSelected()) {
		isCategorySelected = true;
		break;
	    }
	}
	// Fails only when no category, the no-category box and the category header are all unticked;
	// any one of the three being ticked passes.
	if (!isCategorySelected && !includeNoCategoryVariants.isSelected()
		&& !categoryCriteriaSelection.isSelected()) {
	    return false;
	}
	return true;
    }

    /**
     * Fills the filter panel with the variant type criteria.
     */
    private void addVariantTypePanel() {
	allCheckBox = new JCheckBox("");
	allCheckBox.setName(Messages.getMessage(150319));
	// Ticking "all" disables the filter contents, ticks every type and then disables the overlap
	// fields that the type listeners had just enabled. Unticking enables the contents first, then
	// unticks every type, so each type listener disables its own overlap field again.
	allCheckBox.addItemListener(new ItemListener() {
	    @Override
	    public void itemStateChanged(ItemEvent arg0) {
		searchButton.setEnabled(true);
		changeFilterComponentState(!allCheckBox.isSelected(),
			filterPanel);
		selectDeselectVariantType(allCheckBox.isSelected());
		if (allCheckBox.isSelected()) {
		    changeOverlapCriteriaState(false);
		}
	    }
	});
	variantType = new GPRLabel(
		Messages.getMessage(151816));
	variantType.setFont(font);
	filterPanel.add(allCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0,
		1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		new Insets(5, 5, 0, 10), 0, 0));
	// The label shares the check box's grid cell; the 25-pixel left inset places it just to the
	// right of the box.
	filterPanel.add(variantType, new GridBagConstraints(0, 0, 1, 1, 1.0,
		1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		new Insets(5, 25, 0, 15), 0, 0));
	filterPanel.add(getOverlapCriteria(), new GridBagConstraints(0, 1, 1, 1,
		0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE,
		new Insets(5, 5, 5, 10), 0, 0));
	includeSuppressedVariants = new JCheckBox(
		Messages.getMessage(151818));
	// Starts disabled and is enabled only when unticking "all" re-enables the filter contents.
	includeSuppressedVariants.setEnabled(false);
	includeSuppressedVariants.addItemListener(new ItemListener() {
	    @Override
	    public void itemStateChanged(ItemEvent arg0) {
		searchButton.setEnabled(true);
	    }
	});
	filterPanel
		.add(includeSuppressedVariants, new GridBagConstraints(0, 3, 1, 1,
			0.0, 0.0, GridBagConstraints.SOUTHWEST,
			GridBagConstraints.BOTH, new Insets(0, 5, 5, 5),
			0, 0));
	filterPanel.setBorder(BorderFactory.createTitledBorder(""));
    }

    /**
     * Builds the panel holding the search and restore buttons.
     * 
     * @return created panel
     */
    private GPRPanel getSubmitPanel() {
	GPRPanel submiPanel = new GPRPanel();

	searchButton = new GPRButton(Messages.getMessage(151811));
	// The application framework's action map holds an action for each @Action method of this
	// class, looked up here by method name.
	ActionMap actionMap = Application.getInstance().getContext()
		.getActionMap(this);
	searchButton.setAction(actionMap.get("searchVaraintsFromTab"));
	// Set after setAction because setting an action replaces the button text with the action's own
	// name.
	searchButton.setText(Messages.getMessage(151811));
	submiPanel.add(searchButton, new GridBagConstraints(0, 0, 1, 1, 1.0,
		0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
		new Insets(0, 15, 5, 55), 0, 0));
	GPRButton restoreCriteria = new GPRButton(
		Messages.getMessage(151582));
	restoreCriteria.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent arg0) {
		restoreDefaultCriteria();
	    }
	});
	submiPanel.add(restoreCriteria, new GridBagConstraints(1, 0, 1, 1, 1.0,
		0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
		new Insets(0, 55, 5, 5), 0, 0));
	return submiPanel;
    }

    /**
     * Builds the category criteria panel from the categorization template of
     * the current job.
     * 
     * @return created panel
     */
    private GPRPanel getCategoryPanelNew() {
	newCategoryPanel = new GPRPanel();
	newCategoryPanel.setLayout(new GridBagLayout());
	IGPREntityDao dao = MostUsedBeans.getIgprFactoryInstance()
		.getGPREntityDao("CategorizationTemplateDao");
	Map<String, String> valueMap = new HashMap<>();
	currentCategorization = "";
	// Boolean.valueOf is true only for the text "true" in any case; a missing flag gives null and
	// therefore false, which selects the fixed message instead of a template name.
	if (Boolean.valueOf((String) sureCallJobArgs
		.getJobArguements()
		.getSureCallDataFile()
		.getAnalysisMethod()
		.getParamHashMap()
		.get(IParameters.MUTATION_IMPACT_FLAG))) {
	    currentCategorization = (String) sureCallJobArgs.getJobArguements()
		    .getSureCallDataFile().getAnalysisMethod()
		    .getParamHashMap().get("TEMPLATE_NAME");
	} else {
	    currentCategorization = Messages.getMessage(151823);
	}
	categoryCriteriaSelection = new JCheckBox("");
	categoryCriteriaSelection.setEnabled(true);
	// This anonymous class is declared before the local panel further down, so categoryPanel here
	// means the field that init assigns.
	categoryCriteriaSelection.addItemListener(new ItemListener() {
	    @Override
	    public void itemStateChanged(ItemEvent arg0) {
		searchButton.setEnabled(true);
		selectDeselectCategoryCheckBox(categoryCriteriaSelection
			.isSelected());
		// The header works in reverse: ticked means every category is selected and the boxes are
		// locked; unticked unlocks them.
		changeFilterComponentState(
			!categoryCriteriaSelection.isSelected(), categoryPanel);
	    }
	});
	newCategoryPanel.add(categoryCriteriaSelection,
		new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			new Insets(5, 5, 0, 10), 0, 0));
	criteria.setFont(font);
	newCategoryPanel.add(criteria, new GridBagConstraints(0, 0, 1, 1, 1.0,
		1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		new Insets(5, 25, 0, 0), 0, 0));
	// The template is looked up by a single column whose name comes from a message, with the
	// chosen categorization as the value; a null result leaves the category list empty.
	valueMap.put(Messages.getMessage(150142), currentCategorization);
	CategorizationTemplate template = (CategorizationTemplate) dao
		.getEntityByColumn(valueMap);
	newCategoryPanel.add(new GPRLabel(
		Messages.getMessage(151644)),
		new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			new Insets(10, 10, 10, 15), 0, 0));
	newCategoryPanel.add(new GPRLabel(currentCategorization),
		new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
			new Insets(10, 0, 0, 15), 0, 0));
	allCategories = new ArrayList<>();
	GPRPanel categoryPanel = new GPRPanel();
	categoryPanel.setLayout(new GridBagLayout());
	int i = 0;
	// With no template nothing is added, and allCategories stays empty, which
	// checkForCriteriaValidation and the search both allow.
	if (null != template) {
	    for (Category category : (List<Category>) (List) template
		    .getCategoryList()) {
		JCheckBox chkBox = new JCheckBox(category.getCategoryName());
		chkBox.addItemListener(new ItemListener() {
		    @Override
		    public void itemStateChanged(ItemEvent arg0) {
			searchButton.setEnabled(true);
		    }
		});
		// Each category starts ticked; selecting it here fires the listener just added, which only
		// enables the search button.
		chkBox.setSelected(true);
		allCategories.add(chkBox);
		categoryPanel.add(chkBox, new GridBagConstraints(0, i++, 2, 1,
			1.0, 0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(0, 5, 0, 5),
			0, 0));
	    }
	}
	JScrollPane scrollPane = new JScrollPane(categoryPanel,
		ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	includeNoCategoryVariants = new JCheckBox(Messages.getMessage(151819));
	includeNoCategoryVariants.addItemListener(new ItemListener() {
	    @Override
	    public void itemStateChanged(ItemEvent arg0) {
		searchButton.setEnabled(true);
	    }
	});
	setFiexedComponentSize(scrollPane, 150, 100);
	// The empty label shares the scroll pane's cell and holds the left side of that row.
	newCategoryPanel.add(new GPRLabel(""), new GridBagConstraints(0, 2, 1,
		1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE, new Insets(0, 0, 0, 15), 0, 0));
	newCategoryPanel.add(scrollPane, new GridBagConstraints(0, 2, 1, 1,
		0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
		new Insets(0, 0, 0, 15), 0, 0));
	newCategoryPanel.add(includeNoCategoryVariants,
		new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			new Insets(10, 10, 0, 15), 0, 0));
	newCategoryPanel.setBorder(BorderFactory.createTitledBorder(""));
	return newCategoryPanel;
    }

    /**
     * Enum consists of variant types available in the search criteria
     */
    public enum VariantType {
	/**
	 * The constants' text matches the check box names, not always their labels; the cnv box shows
	 * a different message than the one its name and OneSeq share.
	 */
	SNP(Messages.getMessage(151813)), INDEL(
		Messages.getMessage(151325)), OneSeq(
		Messages.getMessage(151749)), LOH(
		Messages.getMessage(151814));

	/**
	 * Compared by VariantTypeChangeListener with a check box name to find the box's type.
	 */
	private String variantTypeName;

	private VariantType(String variantTypeName) {
	    this.variantTypeName = variantTypeName;
	}
    }

    /**
     * Selects or deselects all variant types and resets the overlap values.
     * 
     * @param isSelect
     */
    private void selectDeselectVariantType(boolean isSelect) {
	indelCheckBox.setSelected(isSelect);
	// Resetting the text to "0" goes through each overlap field's integer listener, whatever the
	// tick state.
	indelOverlap.setText("0");
	snpCheckBox.setSelected(isSelect);
	lohCheckBox.setSelected(isSelect);
	lohOverlap.setText("0");
	cnvCheckBox.setSelected(isSelect);
	cnvOverlap.setText("0");
	includeSuppressedVariants.setSelected(isSelect);
    }

    /**
     * Selects or deselects all category check boxes.
     * 
     * @param isSelect
     */
    private void selectDeselectCategoryCheckBox(boolean isSelect) {
	for (JCheckBox category : allCategories) {
	    category.setSelected(isSelect);
	}
	// The no-category box follows the header together with the category boxes.
	includeNoCategoryVariants.setSelected(isSelect);
    }

    /**
     * To select default search criteria
     */
    public void restoreDefaultCriteria() {
	// Restores the values remembered in init, not the defaults of a new search.
	startField.setText(lastStart);
	endField.setText(lastEnd);
	chrComboBox.setSelectedItem(lastSelectedValue);
	// Always cleared here, whereas init takes the signed-off state from the creation map.
	includeSingedOffRecords.setSelected(false);
	selectDeselectVariantType(true);
	// setSelected fires item listeners only when the state changes, so when "all" is already
	// ticked its listener does not run; the explicit call above still resets the types and the
	// overlap fields.
	allCheckBox.setSelected(true);
	categoryCriteriaSelection.setSelected(true);
	// Reruns the interval check with no event after the start and end text is restored.
	startListner.changedUpdate(null);
    }

    @Action
    public Task<Object, Object> searchVaraintsFromTab() {
	// When validation fails, a warning is shown and null is returned, so no search task is
	// started.
	if (!checkForCriteriaValidation()) {
	    JOptionPane
		    .showMessageDialog(
			    null,
			    Messages.getMessage(151958),
			    Messages.getMessage(150594),
			    JOptionPane.WARNING_MESSAGE);
	    return null;
	}
	// Stays disabled until any control's listener enables it again, which blocks repeating the
	// same search.
	searchButton.setEnabled(false);
	CommandManager commandManager = MostUsedBeans.getCommandManager();
	HashMap<String, Object> searchModel = new HashMap<>();
	selectedCategoryPerCategorization = "";
	// The indexes follow allCategories order; with none ticked the value is an empty string.
	for (int i = 0; i < allCategories.size(); i++) {
	    if (allCategories.get(i).isSelected()) {
		selectedCategoryPerCategorization += i + ",";
	    }
	}
	String startpos = startField.getText();
	String endpos = endField.getText();
	String chromName = chrComboBox.getSelectedItem().toString();
	searchModel.put("PARENT", ((ActionHelper) map.get("helper"))
		.getParent());
	searchModel.put("SEARCH_VARIANT_ONLY_IN_SIGNOFF_RECORD",
		includeSingedOffRecords.isSelected());
	searchModel.put("IntervalStart", startpos);
	searchModel.put("IntervalEnd", endpos);
	searchModel.put("CHROM", chromName);
	searchModel.put("noCategory", includeNoCategoryVariants.isSelected());
	searchModel.put("snp", snpCheckBox.isSelected());
	searchModel.put("indel", indelCheckBox.isSelected());
	searchModel.put("cnv", cnvCheckBox.isSelected());
	searchModel.put("loh", lohCheckBox.isSelected());
	searchModel.put("suppressed", includeSuppressedVariants.isSelected());
	searchModel.put("allCategory", selectedCategoryPerCategorization);
	searchModel.put("indelOverlap", indelOverlap.getText());
	searchModel.put("cnvOverlap", cnvOverlap.getText());
	searchModel.put("lohOverlap", lohOverlap.getText());
	// The key holds the category header's state, which is ticked when every category is selected
	// and locked.
	searchModel.put("excludeCategoryCriteria",
		categoryCriteriaSelection.isSelected());
	searchModel.put("isSimpleSearch", false);
	searchModel.put("sureCallJobArgs", map.get("sureCallJobArgs"));
	searchModel.put("tabPanel", map.get("tabPanel"));
	searchModel.put("actionFactory", map.get("actionFactory"));
	// The fixed message is replaced by the literal "No Category" in the model; any other value is
	// sent unchanged.
	if (currentCategorization.equals(Messages
		.getMessage(151823))) {
	    searchModel.put("selectedCategorization", "No Category");
	} else {
	    searchModel.put("selectedCategorization", currentCategorization);
	}
	// The command manager builds the task from the model, and the framework runs the returned task
	// for the button's action.
	return (Task<Object, Object>) commandManager.getCommandTask(
		"searchVariantsCommand", searchModel);
    }

    /**
     * Shared by the four variant type boxes: it enables the search button and, for the indel, cnv
     * and loh boxes, resets the matching overlap field to "0" and enables it only while its box is
     * ticked.
     */
    class VariantTypeChangeListener implements ItemListener {

	@Override
	public void itemStateChanged(ItemEvent itemEvent) {
	    // Only JCheckBox sources are expected, since the cast would fail for anything else.
	    JCheckBox component = (JCheckBox) itemEvent.getItemSelectable();
	    String itemName = component.getName();
	    searchButton.setEnabled(true);
	    // The check box's name is the message text of its type, the constant's variantTypeName.
	    VariantType type = null;
	    // There is no break, so if two constants had the same text the last one would win; a box
	    // whose name matches none leaves type null before the switch.
	    for (VariantType each : VariantType.values()) {
		if (each.variantTypeName.equals(itemName)) {
		    type = each;
		}
	    }
	    // SNP reaches the default branch because it has no overlap field.
	    switch (type) {
	    case INDEL:
		indelOverlap.setText("0");
		indelOverlap.setEnabled(indelCheckBox.isSelected());
		break;
	    case OneSeq:
		cnvOverlap.setText("0");
		cnvOverlap.setEnabled(cnvCheckBox.isSelected());
		break;
	    case LOH:
		lohOverlap.setText("0");
		lohOverlap.setEnabled(lohCheckBox.isSelected());
		break;
	    default:
		break;
	    }
	}

    }
}

/*
 * Lets the user move table columns between a hidden list and a visible list, reorder the visible
 * ones, and write the result back into a shared chain Context. loadData must run first: it fills
 * the two list models from the context, rebuilds both JLists on those models, adds column names
 * from configuration to the static prop table, and then calls init to lay out the dialog and
 * attach listeners. Values in prop mark columns that render bold and can't be hidden; columns in
 * the context's filteredColumns can't be hidden either, and hideColumns reports both cases. Save
 * writes the hideColumn and visibleColumn lists into the context, while Close only disposes.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.utility.Messages;

import java.awt.Component;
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
import java.util.Collections;
import java.util.Properties;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import org.apache.commons.chain.Context;

/**
 * 
 * This class is used to display show and hide column screen
 * 
 */
public class SelectShowAndHideColumnDialog extends GPRDialog {
	private static final long serialVersionUID = -5202804897628975073L;
	/**
	 * Replaced in loadData by a list backed by visibleColumnListModel; init runs after that, so
	 * every renderer and listener it adds lands on the replacement.
	 */
	private JList visibleColumnList = new JList();
	private JList inVisiBleColumnList = new JList();
	private JButton close = new JButton(Messages.getMessage(150083));
	private JButton save = new JButton(Messages.getMessage(150113));
	/**
	 * All add, remove and move actions change these two models, and Save reads the dialog's result
	 * back from them.
	 */
	private MyDefaultListModel visibleColumnListModel = new MyDefaultListModel();

	private MyDefaultListModel inVisiBleColumnListModel = new MyDefaultListModel();
	/**
	 * Set by loadData; read for filteredColumns when hiding and written with the final column
	 * lists on Save.
	 */
	private Context context;
	public static final String chrom = "CHROM";
	public static final String pos = "POS";
	/**
	 * Shared by every instance, and loadData keeps adding to it, so entries from earlier dialogs
	 * remain. Only its values matter: Properties.contains and containsValue both search values,
	 * and the keys only keep entries from repeating.
	 */
	static Properties prop = new Properties();
    static final String TOP_ICON_NAME = "top.png";
    static final String BOTTOM_ICON_NAME = "bottom.png";
	static String[] mandatoryCols;
	static String[] mandatoryColNames;
	static{
	// Seeds the mandatory set with localized names; a list cell counts as mandatory when its text
	// equals one of these values.
	prop.put(pos, Messages.getMessage("POS"));
	prop.put("start", Messages.getMessage("START"));
	prop.put("stop", Messages.getMessage("END"));
	prop.put(chrom, Messages.getMessage("CHROM"));
	prop.put(Messages.getMessage(152698), Messages.getMessage(152698));
	prop.put("SUPPRESS", Messages.getMessage("SUPPRESS"));
	prop.put("IsKnownVariant", Messages.getMessage("IS_KNOWN_VARIANT"));
	}
	
	/**
	 * Sub class of DefaultListModel to add move Top, Bottom,Up and Down
	 * functionality
	 */
	class MyDefaultListModel extends DefaultListModel {
		private static final long serialVersionUID = 1248874666015645210L;

		/**
		 * Moves the given rows to the head and keeps their order: removed values [a, b] are
		 * inserted at 0 in reverse, b first and then a, giving a, b, ... Indices must be
		 * ascending, as getSelectedIndices returns them.
		 */
		public void moveTop(int[] increasingIndices) {
			ArrayList<String> vect = new ArrayList<String>();
			removeElements(increasingIndices, vect);

			for (int i = increasingIndices.length - 1; i > -1; i--) {
				add(0, vect.get(i));
			}
		}

		/**
		 * Each earlier removal shifts later rows up by one, so the i-th index is reduced by i. For
		 * [2, 5], row 2 is removed first and the old row 5 is then found at 4; vect ends up in the
		 * original order.
		 */
		private void removeElements(int[] increasingIndices,
				ArrayList<String> vect) {
			for (int i = 0; i < increasingIndices.length; i++) {
				vect.add(getElementAt(increasingIndices[i] - i).toString());
				remove(increasingIndices[i] - i);
			}
		}

		/**
		 * Appends the removed rows in their original order, so the block ends the list unchanged
		 * inside.
		 */
		public void moveBottom(int[] increasingIndices) {
			ArrayList<String> vect = new ArrayList<String>();
			removeElements(increasingIndices, vect);

			for (int i = 0; i < increasingIndices.length; i++) {
				addElement(vect.get(i));
			}
		}

		/**
		 * Reinserts each row one place below its old index. For a list e0..e5 and [2, 3], removal
		 * leaves e0 e1 e4 e5, and inserting e2 at 3 and e3 at 4 gives e0 e1 e4 e2 e3 e5. This
		 * needs a contiguous ascending block whose last row is not the list's last row, since
		 * otherwise the insert index is out of range.
		 */
		public void moveDown(int[] increasingIndices) {
			ArrayList<String> vect = new ArrayList<String>();
			removeElements(increasingIndices, vect);

			for (int i = 0; i < increasingIndices.length; i++) {
				add(increasingIndices[i] + 1, vect.get(i));
			}
		}

		/**
		 * Reinserts each row one place above its old index, clamped to 0. For e0..e5 and [2, 3],
		 * removal leaves e0 e1 e4 e5, and inserting e2 at 1 and e3 at 2 gives e0 e2 e3 e1 e4 e5.
		 */
		public void moveUp(int[] increasingIndices) {
			ArrayList<String> vect = new ArrayList<String>();
			removeElements(increasingIndices, vect);

			for (int i = 0; i < increasingIndices.length; i++) {
				if ((increasingIndices[i] - 1) != -1)
					add(increasingIndices[i] - 1, vect.get(i));
				else
					add(0, vect.get(i));
			}
		}

	}

	/**
	 * Renders mandatory columns in bold in both lists.
	 */
	class MyListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = -4252973902697777259L;

		public Component getListCellRendererComponent(JList<?> list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Component c = super.getListCellRendererComponent(list, value,
					index, isSelected, cellHasFocus);

			// Properties.contains checks values, so a cell is bold when its text equals a name
			// stored in prop.
			if (prop.contains(value.toString())) {
				c.setFont(c.getFont().deriveFont(Font.BOLD));
			}

			return c;
		}

	}

	SelectShowAndHideColumnDialog(String title) {
		super(title);

	}

	/**
	 * Builds the layout and attaches all listeners to the lists the fields hold at this moment,
	 * which is why loadData swaps in the model-backed lists before calling it.
	 */
	public void init() {
		setTitle(Messages.getMessage(150525));
		setLayout(new GridBagLayout());

		JLabel visiBleColumnLabel = new JLabel(
				Messages.getMessage(150426));
		JLabel inVisiBleColumnLabel = new JLabel(
				Messages.getMessage(150427));

		// getMoveButtonPanel runs later in this method and narrows this list to single-interval
		// selection, which the move operations rely on.
		visibleColumnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		visibleColumnList.setLayoutOrientation(JList.VERTICAL);
		visibleColumnList.setVisibleRowCount(-1);

		JScrollPane visiBleScrollPane = new JScrollPane(visibleColumnList);

		visiBleScrollPane.setPreferredSize(new Dimension(250, 200));

		getInVisiBleColumnList().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		getInVisiBleColumnList().setLayoutOrientation(JList.VERTICAL);
		getInVisiBleColumnList().setVisibleRowCount(-1);
		getInVisiBleColumnList().setCellRenderer(new MyListCellRenderer());
		getVisibleColumnList().setCellRenderer(new MyListCellRenderer());
		JScrollPane scrollPane = new JScrollPane(getInVisiBleColumnList());

		scrollPane.setPreferredSize(new Dimension(250, 200));
		// Row 0 holds the two labels; row 2 holds the hidden list in column 0, the add and remove
		// buttons in column 1 and the visible list with move buttons in column 2. The negative
		// bottom inset pulls the first label toward the row below.
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						5, -4, 5), 0, 0);

		add(visiBleColumnLabel, gbc);
		gbc.gridx = 2;
		gbc.insets = new Insets(5, 17, 0, 0);
		add(inVisiBleColumnLabel, gbc);
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.gridx = 0;
		gbc.gridy = 2;

		add(scrollPane, gbc);
		gbc.gridx = 1;
		gbc.insets = new Insets(30, 0, 0, 0);
		add(getAddRemoveButtonPanel(), gbc);
		gbc.insets = new Insets(0, 10, 5, 0);
		gbc.gridx = 2;
		// The visible list and its move buttons share one cell so the buttons sit directly beside
		// the list.
		GPRPanel holder = new GPRPanel(new FlowLayout(FlowLayout.LEFT));
		holder.add(visiBleScrollPane);
		holder.add(getMoveButtonPanel());
		add(holder, gbc);
		gbc.gridx = 3;
		gbc.insets = new Insets(30, 0, 0, 0);

		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 4;
		gbc.gridy = 3;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.anchor = GridBagConstraints.EAST;
		// Save and Close span all four columns on row 4, right-aligned; this call uses its own
		// constraints object instead of gbc.
		add(getButtonPanel(), new GridBagConstraints(0, 4, 4, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		

		// The italic hint sits under the buttons on row 5.
		GPRLabel hintlabel = new GPRLabel(
				Messages.getMessage(151241));
		hintlabel.setFont(getFont().deriveFont(Font.ITALIC));
		add(hintlabel, new GridBagConstraints(0, 5, 4, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		
		pack();
		setResizable(false);

		// Add mouse listeners to respond to double clicks
		inVisiBleColumnList.addMouseListener(new MouseAdapter() {
			/**
			 * {@inheritDoc}
			 * <p>
			 * Called whenever the mouse is double clicked the specified list
			 * </p>
			 */
			@Override
			public void mouseClicked(final MouseEvent me) {

				// A double click on the hidden list moves every selected value to the end of the
				// visible list, the same as the Add button.
				if (me.getClickCount() == 2) {

					final JList list = (JList) me.getSource();
					Object[] clickList = list.getSelectedValues();

					if (clickList != null) {

						for (Object object : clickList) {

							getVisibleColumnListModel().addElement(object);
							getInVisiBleColumnListModel().removeElement(object);
						}
					}
				}
			}
		});

		visibleColumnList.addMouseListener(new MouseAdapter() {
			/**
			 * {@inheritDoc}
			 * <p>
			 * Called whenever the mouse is double clicked the specified list
			 * </p>
			 */
			@Override
			public void mouseClicked(final MouseEvent me) {

				// A double click on the visible list goes through hideColumns, so mandatory and
				// filtered columns stay visible.
				if (me.getClickCount() == 2) {
					@SuppressWarnings("unchecked")
					ArrayList<String> filteredColumns = (ArrayList<String>) getContext()
							.get("filteredColumns");
					final JList list = (JList) me.getSource();
					Object[] clickList = list.getSelectedValues();

					if (clickList != null) {

						hideColumns(clickList);

					}
				}
			}
		});

		// Close writes nothing to the context.
		close.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();

			}
		});
		
		save.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Hidden entries are turned into strings with toString, while visible entries are
				// cast to String, so the visible model must only hold Strings, as loadData puts
				// there.
				Object[] columns = getInVisiBleColumnListModel().toArray();
				ArrayList<Object> arrayList = new ArrayList<Object>();
				Collections.addAll(arrayList, columns);
				ArrayList<String> hideColumn = new ArrayList<String>();
				for(Object object:arrayList){
					hideColumn.add(object.toString());
				}
				ArrayList<String> visibleColumn=new ArrayList<String>();
			
				ListModel lm = getVisibleColumnList().getModel();
				
				for (int i = 0; i < lm.getSize(); i++) {
				
					visibleColumn.add((String)lm.getElementAt(i));
				}
				// The caller reads the outcome from these two context keys once the dialog is
				// gone.
				getContext().put("hideColumn", hideColumn);
				getContext().put("visibleColumn", visibleColumn);
				dispose();
				
			}
		});
	}

	private GPRPanel getButtonPanel() {
		GPRPanel panel = new GPRPanel(new FlowLayout(FlowLayout.RIGHT));
		panel.setOpaque(false);
		panel.add(save);
		panel.add(close);
		return panel;
	}

	/**
	 * Fills the visible model from visibleAttributes, which must be present, and the hidden model
	 * from invisibleAttributes, which may be absent. It rebuilds both JLists on the models and
	 * adds the trimmed names from four comma-separated settings in two property beans, fetched
	 * from the Spring context, to prop. Then it builds the UI through init and always returns
	 * true.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean loadData(Context context) {
		this.setContext(context);
		for (String ss : (ArrayList<String>) context
				.get("visibleAttributes")) {
			visibleColumnListModel.addElement(ss);
		}
		ArrayList<String> hiddenColumns = (ArrayList<String>) context
				.get("invisibleAttributes");
		if (hiddenColumns != null) {
			for (String ss : hiddenColumns) {
				inVisiBleColumnListModel.addElement(ss);
			}
		}
		// Creating the lists here, before init, is what ties the shown lists to the models that
		// every action edits.
		visibleColumnList = new JList(visibleColumnListModel);
		inVisiBleColumnList = new JList(inVisiBleColumnListModel);
		
		Properties callVariantReportInfoProp = (Properties) MainApp.getSpringAppContext()
				.getBean("callVariantReportInfoProp");
		Properties knownVariantReportInfoProp = (Properties) MainApp.getSpringAppContext()
				.getBean("knownVariantReportInfoProp");
		// Each setting is split on commas and each piece is trimmed, so "A, B" stores A and B as
		// both key and value. They become mandatory columns for this dialog and for every later
		// one.
		String[] calCarColumns = callVariantReportInfoProp.getProperty(
				"CALL_VARIANT_TABLE_COLUMNS").split(",");
		for (int i = 0; i < calCarColumns.length; i++) {
			String column = calCarColumns[i];
			if (column != null) {
				column = column.trim();
			}
			prop.put(column, column);
		}
		
		String[] caRepColumns = callVariantReportInfoProp.getProperty(
				"CALL_VARIANT_DESCRIPTION_COLUMNS").split(",");
		for (int i = 0; i < caRepColumns.length; i++) {
			String column = caRepColumns[i];
			if (column != null) {
				column = column.trim();
			}
			prop.put(column, column);
		}
		
		String[] kVRepColumns = knownVariantReportInfoProp.getProperty(
				"KNOWN_VARIANT_TABLE_COLUMNS").split(",");
		for (int i = 0; i < kVRepColumns.length; i++) {
			String column = kVRepColumns[i];
			if (column != null) {
				column = column.trim();
			}
			prop.put(column, column);
		}
		
		String[] kVariantreportColumns = knownVariantReportInfoProp.getProperty(
				"KNOWN_VARIANT_DESCRIPTION_COLUMNS").split(",");
		for (int i = 0; i < kVariantreportColumns.length; i++) {
			String column = kVariantreportColumns[i];
			if (column != null) {
				column = column.trim();
			}
			prop.put(column, column);
		}
		
		init();
		

		return true;
	}

	/**
	 * Builds the Add, Add All, Remove and Remove All column as a four-row grid.
	 */
	private GPRPanel getAddRemoveButtonPanel() {
		GPRPanel panel = new GPRPanel();

		panel.setLayout(new GridLayout(4, 1, 5, 5));
		GPRButton add, addAll, remove, removeAll;
		add = new GPRButton();
		addAll = new GPRButton();
		remove = new GPRButton();
		removeAll = new GPRButton();
		final String ADD = Messages.getMessage(150109);
		final String ADD_ALL = Messages.getMessage(150080);
		final String REMOVE = Messages.getMessage(150081);
		final String REMOVE_ALL = Messages.getMessage(150082);
		add.setText(ADD);
		addAll.setText(ADD_ALL);
		remove.setText(REMOVE);
		removeAll.setText(REMOVE_ALL);

		panel.add(add);
		panel.add(addAll);
		panel.add(remove);
		panel.add(removeAll);

		// One listener serves all four buttons and picks the action by comparing the button text
		// with the localized labels, so those four messages must differ. A true flag means only
		// the selected rows are moved.
		ActionListener listener = new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent event) {
				final Object source = event.getSource();
				if (source instanceof GPRButton) {
					final String command = ((GPRButton) source).getText();
					if (command.equals(ADD)) {
						addButtonClicked(true);
					} else if (command.equals(ADD_ALL)) {
						addButtonClicked(false);
					} else if (command.equals(REMOVE)) {
						removeButtonClicked(true);
					} else if (command.equals(REMOVE_ALL)) {
						removeButtonClicked(false);
					}
				}
			}
		};

		add.addActionListener(listener);
		addAll.addActionListener(listener);
		remove.addActionListener(listener);
		removeAll.addActionListener(listener);

		return panel;
	}

	/**
	 * Moves values from the hidden model to the end of the visible model, either only the selected
	 * ones or all of them.
	 */
	protected void addButtonClicked(final boolean isSelectedIndex) {
		final DefaultListModel InVisiBleColumnListModel = getInVisiBleColumnListModel();
		if (isSelectedIndex) {
			Object[] clickList = inVisiBleColumnList.getSelectedValues();
			if (clickList != null) {
				for (Object object : clickList) {

					getVisibleColumnListModel().addElement(object);
					InVisiBleColumnListModel.removeElement(object);
				}
			}
		} else {
			// Copying into an array first keeps the loop steady while removeElement shrinks the
			// model.
			int size = InVisiBleColumnListModel.size();
			Object[] toBeRemovedFromHiddenColumnlist = new Object[size];
			InVisiBleColumnListModel.copyInto(toBeRemovedFromHiddenColumnlist);
			for (int i = 0; i < toBeRemovedFromHiddenColumnlist.length; i++) {
				getVisibleColumnListModel().addElement(
						toBeRemovedFromHiddenColumnlist[i]);
				InVisiBleColumnListModel
						.removeElement(toBeRemovedFromHiddenColumnlist[i]);
			}
		}

	}
	
	/**
	 * Check the column is Mandatory column 
	 */
	private String checkForMandatoryColumn(String selcColumn) {
		// Returns the name itself when it is a prop value, the localized message followed by the
		// name when it is in filteredColumns, and an empty string otherwise. For X in
		// filteredColumns the result is the message plus "  X.", which never equals X, so
		// hideColumns can tell the three cases apart.
		@SuppressWarnings("unchecked")
		ArrayList<String> filteredColumns = (ArrayList<String>) getContext().get("filteredColumns");
		//mandatory columns(static in prop)+Filtered columns
		if(prop.containsValue(selcColumn)) return selcColumn; 
		if( filteredColumns != null && filteredColumns.contains(selcColumn)) {
			return Messages.getMessage(150425)+"  "+ selcColumn + ".";
		}
		return "";
		
	}
	
	/**
	 * Hides either the selected visible rows or all of them; in both cases hideColumns decides
	 * which ones really move.
	 */
	protected void removeButtonClicked(final boolean isSelectedIndex) {
		if (isSelectedIndex) {
			Object[] clickList = visibleColumnList.getSelectedValues();
			if (clickList != null) {
				hideColumns(clickList);
			}

		} else {

			// Copies every visible value so the loop in hideColumns doesn't depend on a model that
			// changes while it runs.
			DefaultListModel visibleListModel = getVisibleColumnListModel();
			int size = visibleListModel.size();
			Object[] toBeaddedToHiddenColumnlist = new Object[size];
			visibleListModel.copyInto(toBeaddedToHiddenColumnlist);
			boolean hasEntered = true;
			hideColumns(toBeaddedToHiddenColumnlist);
		}
	}
	
	/**
	 * Moves each value that is neither mandatory nor filtered to the end of the hidden model. For
	 * [A, B, C] with A mandatory and the rest free, B and C move and A is collected for the
	 * summary "A".
	 */
	private void hideColumns( Object[] hideList )
	{
		boolean hasEntered = true;
		String message ="";
		for (Object object : hideList) {
			String s = (String) object;
			String message1 = checkForMandatoryColumn(s);
			
		// A result equal to the name marks a mandatory column, which is gathered into a
		// comma-separated list; a non-empty result names a filtered column, and only the first
		// such message is shown.
		if((s.equals(message1))) message+=message1+",";
		else if(!message1.equals("")) {
			if (hasEntered) {
				JOptionPane.showMessageDialog(this, message1);
				hasEntered=false;
			}
		}
	else{

		getInVisiBleColumnListModel().addElement(object);
		getVisibleColumnListModel().removeElement(object);}
		}
		// The mandatory summary appears only when no filtered-column message was shown; substring
		// drops the trailing comma, so "A,B," becomes "A,B".
		if(hasEntered  && (!message.trim().isEmpty()))JOptionPane.showMessageDialog(this,Messages.getMessage(150526) +message.substring(0,message.lastIndexOf(",")));
		
		
	}

	public JList getInVisiBleColumnList() {
		return inVisiBleColumnList;
	}

	/**
	 * Only swaps the field; the renderer, scroll pane and mouse listener that init set up stay on
	 * the old list.
	 */
	public void setToBeAdded(JList inVisiBleColumnList) {
		this.inVisiBleColumnList = inVisiBleColumnList;
	}

	public MyDefaultListModel getVisibleColumnListModel() {
		return visibleColumnListModel;
	}

	public MyDefaultListModel getInVisiBleColumnListModel() {
		return inVisiBleColumnListModel;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Builds the Top, Up, Down and Bottom buttons, which reorder only the visible list.
	 */
	private GPRPanel getMoveButtonPanel() {
		GPRPanel panel = new GPRPanel( new GridLayout(4, 1, 5, 5));
		GPRButton moveUp, moveDown, moveTop, moveBottom;

		moveUp = new GPRButton("\u02C4");
		moveDown = new GPRButton("\u02C5");
		moveTop = new GPRButton();
		moveBottom = new GPRButton();

		moveTop.setPreferredSize(new Dimension(28, 31));
		// Both icons are loaded with Class.getResource, so the image files sit beside this class
		// in its package.
		URL topIconUrl = SelectShowAndHideColumnDialog.class.getResource(TOP_ICON_NAME);
		moveTop.setIcon(new ImageIcon(topIconUrl));
		
		moveBottom.setPreferredSize(new Dimension(28, 31));
		URL bottomIconUrl = SelectShowAndHideColumnDialog.class.getResource(BOTTOM_ICON_NAME);
		moveBottom.setIcon(new ImageIcon(bottomIconUrl));
		

		panel.add(moveTop);
		panel.add(moveUp);
		panel.add(moveDown);
		panel.add(moveBottom);
		// This overrides the multiple-interval mode set earlier in init, so the selection is
		// always one contiguous block, as the move methods need.
		if (getVisibleColumnList() != null) {
			getVisibleColumnList().setSelectionMode(
					ListSelectionModel.SINGLE_INTERVAL_SELECTION);

		}
		moveUp.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				int[] indexSelected = getVisibleColumnList()
						.getSelectedIndices();
				// Nothing to do when no rows are selected or when the block already starts at row
				// 0.
				if ((indexSelected.length == 0) || (indexSelected[0] == 0))
					return;

				getVisibleColumnList().setSelectionMode(
						ListSelectionModel.SINGLE_INTERVAL_SELECTION);
                        getVisibleColumnListModel().moveUp(indexSelected);

				// Moves the selection up one row with the block so it stays highlighted, and
				// scrolls to its first row.
				for (int i = 0; i < indexSelected.length; i++) {
					indexSelected[i] = indexSelected[i] - 1;
				}
				getVisibleColumnList().setSelectedIndices(indexSelected);
				getVisibleColumnList().ensureIndexIsVisible(
						indexSelected[0]);

			}
		});

		moveDown.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				int[] indexSelected = getVisibleColumnList()
						.getSelectedIndices();
				// Nothing to do when no rows are selected or when the block already ends on the
				// last row, which moveDown could not place.
				if ((indexSelected.length == 0)
						|| (indexSelected[indexSelected.length - 1] == getVisibleColumnListModel()
								.getSize() - 1))
					return;
				getVisibleColumnList().setSelectionMode(
						ListSelectionModel.SINGLE_INTERVAL_SELECTION);
				getVisibleColumnListModel().moveDown(indexSelected);
				// Moves the selection down one row with the block.
				for (int i = 0; i < indexSelected.length; i++) {
					indexSelected[i] = indexSelected[i] + 1;
				}

				getVisibleColumnList().setSelectedIndices(indexSelected);
				getVisibleColumnList().ensureIndexIsVisible(
						indexSelected[0]);

			}
		});

		moveTop.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				int[] indexSelected = getVisibleColumnList()
						.getSelectedIndices();
				// Nothing to do when no rows are selected or when the block already starts at row
				// 0.
				if ((indexSelected.length == 0) || (indexSelected[0] == 0))
					return;
				getVisibleColumnList().setSelectionMode(
						ListSelectionModel.SINGLE_INTERVAL_SELECTION);
				getVisibleColumnListModel().moveTop(indexSelected);
				// After moveTop the block fills rows 0 to n-1, so the selection is set to those
				// rows.
				for (int i = 0; i < indexSelected.length; i++) {
					indexSelected[i] = i;
				}

				getVisibleColumnList().setSelectedIndices(indexSelected);
				getVisibleColumnList().ensureIndexIsVisible(
						indexSelected[0]);

			}
		});

		moveBottom.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				int[] indexSelected = getVisibleColumnList()
						.getSelectedIndices();
				// Nothing to do when no rows are selected or when the block's first row is already
				// the last one.
				if ((indexSelected.length == 0)
						|| (indexSelected[0] == getVisibleColumnListModel()
								.getSize() - 1))
					return;
				getVisibleColumnList().setSelectionMode(
						ListSelectionModel.SINGLE_INTERVAL_SELECTION);
				getVisibleColumnListModel().moveBottom(indexSelected);
				// The block now fills the last n rows. For size 6 and two rows the selection
				// becomes 5 and 4, and ensureIndexIsVisible(5) scrolls to the end.
				for (int i = 0; i < indexSelected.length; i++) {
					indexSelected[i] = getVisibleColumnList().getModel()
							.getSize()
							- i
							- 1;
				}

				getVisibleColumnList().setSelectedIndices(indexSelected);

				getVisibleColumnList().ensureIndexIsVisible(
						indexSelected[0]);

			}
		});

		return panel;
	}

	public JList getVisibleColumnList() {
		return visibleColumnList;
	}
}

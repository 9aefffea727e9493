// Stand-in for JIDE Grids' com.jidesoft.grid.PropertyPane (commercial, not served): a property
// table with a panel below that describes the selected property.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The property table in a scroll pane, above the description panel made by
 * {@link #createDescriptionPanel(JComponent, JComponent)}. When the selection changes,
 * {@link #updateDescription(String, String)} is called with the descriptions of the newly and the
 * previously selected property.
 */
public class PropertyPane extends JPanel {

	private static final long serialVersionUID = 1L;

	private final PropertyTable propertyTable;
	private final JLabel nameLabel = new JLabel();
	private final JLabel descriptionLabel = new JLabel();
	private String description;

	public PropertyPane(PropertyTable propertyTable) {
		super(new BorderLayout());
		this.propertyTable = propertyTable;
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
		descriptionLabel.setVerticalAlignment(SwingConstants.TOP);
		// Only the table's scroll pane and the description panel are added; JIDE's PropertyPane
		// also puts a toolbar above the table for switching between the categorized and the
		// alphabetical view.
		add(new JScrollPane(propertyTable), BorderLayout.CENTER);
		JPanel descriptionPanel = createDescriptionPanel(descriptionLabel, nameLabel);
		if (descriptionPanel != null) {
			add(descriptionPanel, BorderLayout.SOUTH);
		}
		propertyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					selectionChanged();
				}
			}
		});
		selectionChanged();
	}

	private void selectionChanged() {
		Property property = propertyTable.getSelectedProperty();
		String oldValue = description;
		description = property == null ? null : property.getDescription();
		nameLabel.setText(property == null ? "" : property.getName());
		updateDescription(description, oldValue);
	}

	/**
	 * @return the table of properties
	 */
	public PropertyTable getPropertyTable() {
		return propertyTable;
	}

	/**
	 * Builds the panel below the table.
	 *
	 * @param contentComponent the component showing the description
	 * @param helperComponent the component showing the property name
	 * @return the panel: the name above the description
	 */
	protected JPanel createDescriptionPanel(JComponent contentComponent, JComponent helperComponent) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(helperComponent, BorderLayout.NORTH);
		panel.add(contentComponent, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Shows the description of the newly selected property.
	 *
	 * @param newValue its description, null when none is selected
	 * @param oldValue the description shown before
	 */
	protected void updateDescription(String newValue, String oldValue) {
		descriptionLabel.setText(newValue == null ? "" : newValue);
	}
}

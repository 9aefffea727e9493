/*
 * Dialog that lists OMIM entries in a two-column read-only table and opens their pages in the
 * browser by appending an entry's id to a URL prefix. The caller sets the entry list and prefix,
 * then calls init, which builds and shows the window. A double-click on a row, or the button
 * labelled by message 152157, opens the selected entry; the button labelled by 152158 opens every
 * row. The last opened id is kept as the selected string and reset to the marker FromDialog on
 * dispose.
 */
package com.telvizo.genepanel.ui.viewer.omim;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.genepanel.proxy.ProxyUtil;
import com.telvizo.genepanel.ui.dialog.GPRDialog;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.Messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;

public class SelectorDialog extends GPRDialog {

	/**
	 * Must be set before init, since the table model reads this list live on every call.
	 */
	private List<OmimEntity> selectionList;

	private String selelectedString;
	private String preUrlPart;

	/**
	 * Each call builds a new table and panel and adds it to the dialog.
	 */
	public void init() {
		createUI();
	}

	public void dispose() {
		super.dispose();
		// The marker set here is the same string OmimExternalLink returns when it hands the choice
		// to this dialog.
		selelectedString = "FromDialog";
	}

	private void createUI() {
		setTitle(Messages.getMessage(152159));
		final JTable table = new JTable();
		// The anonymous model keeps no listeners, so the table is never notified of changes and
		// reflects a replaced list only when it repaints.
		TableModel tableModel = new TableModel() {

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				// Column 0 joins type and id with a colon, so type "X" and id "123" show as
				// "X:123"; any other column shows the description.
				if (columnIndex == 0)
					return selectionList.get(rowIndex).getOmimType()+":"+selectionList.get(rowIndex).getOmimId();
				else
					return selectionList.get(rowIndex).getDescription();
			}

			@Override
			public int getRowCount() {

				return selectionList.size();
			}

			@Override
			public int getColumnCount() {

				return 2;
			}

			@Override
			public void addTableModelListener(TableModelListener l) {

			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return String.class;
			}

			@Override
			public String getColumnName(int columnIndex) {
				// Any index past 1 gets the name Default, though the model reports only two
				// columns.
				if (columnIndex == 0)
					return "Omim Id";
				if (columnIndex == 1)
					return "Description";
				return "Default";
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			@Override
			public void removeTableModelListener(TableModelListener l) {
				return;
			}

			@Override
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				return;
			}

		};
		table.addMouseListener(new MouseAdapter() {
			private Object table;

			public void mouseClicked(MouseEvent e) {
				// The first click of a double-click has already selected the row, so
				// getSelectedRow gives the clicked row.
				if (e.getClickCount() == 2) {
					int index = ((JTable) e.getSource()).getSelectedRow();
					openOmimLink(index);

				}
				super.mouseClicked(e);
			}
		});
		table.setModel(tableModel);

		GPRButton selectButton = new GPRButton(Messages.getMessage(152158));
		selectButton.setVisible(true);

		GPRButton openAllButton = new GPRButton(Messages.getMessage(152157));
		openAllButton.setVisible(true);
		openAllButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int selected = table.getSelectedRow();
				// getSelectedRow returns -1 when no row is selected, and an error message box is
				// shown instead of opening a page.
				if (selected != -1) {
					openOmimLink(selected);
				} else {
					JOptionPane.showMessageDialog(null, Messages.getMessage(152156), Messages.getMessage(150198),
							JOptionPane.ERROR_MESSAGE);
				}

			}
		});

		selectButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens the rows in table order, with one browser launch per row.
				int rows = table.getRowCount();
				for (int r = 0; r < rows; r++) {
					openOmimLink(r);
				}

			}
		});
		GPRPanel comranelPanel = new GPRPanel(new GridBagLayout());
		comranelPanel.add(new JScrollPane(table), new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		comranelPanel.add(openAllButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		comranelPanel.add(selectButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

		add(comranelPanel);

		setResizable(false);
		setVisible(true);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

	}

	private void openOmimLink(int index) {
		// The selected string is updated before the blank check, so even a blank id replaces the
		// previous value.
		selelectedString = selectionList.get(index).getOmimId();

		String waggeringLink = getPreUrlPart();

		if (selelectedString != null && !selelectedString.trim().isEmpty()) {
			try {
				// Proxy settings are applied before each launch. An IOException from the launcher
				// is caught and ignored, so a failed open gives no feedback.
				ProxyUtil.getSetProxySetting();
				BrowserLauncher.openURL(waggeringLink + selelectedString);
			} catch (IOException e) { /* Nothing */
			}
		}

	}

	@Override
	public void setName(String generatedName) {
		// The argument is ignored, and the dialog always gets the same fixed name.
		super.setName("Selector Object");
	}

	@Override
	public boolean loadData(Context c) {

		return super.loadData(c);

	}

	public void setOmimIdList(List<OmimEntity> selectionList) {
		this.selectionList = selectionList;
	}

	public String getSelelectedString() {
		return selelectedString;
	}

	public String getPreUrlPart() {
		return preUrlPart;
	}

	public void setPreUrlPart(String preUrlPart) {
		this.preUrlPart = preUrlPart;
	}

}

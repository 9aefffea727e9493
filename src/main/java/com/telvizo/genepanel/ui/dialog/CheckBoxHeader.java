/*
 * Draws a check box as a table header cell and turns a mouse press followed by a single click on
 * that column into a toggle of the box. Each render copies the header's look, registers the box as
 * the header's mouse listener and records the rendered column. mousePressed sets a flag that the
 * next click consumes, and a matching click calls doClick, which notifies the ItemListener passed
 * to the constructor.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.genepanel.utility.Messages;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The Class CheckBoxHeader.
 */
class CheckBoxHeader extends JCheckBox implements TableCellRenderer, MouseListener {

    /** The renderer component. */
    protected CheckBoxHeader rendererComponent;

    /** The column. */
    protected int column;

    /** The mouse pressed. */
    protected boolean mousePressed = false;

    /**
     * Instantiates a new check box header.
     * 
     * @param itemListener
     *            the item listener
     */
    public CheckBoxHeader(ItemListener itemListener) {
        // The box renders itself, so the listener added here receives the item events that doClick
        // produces.
        rendererComponent = this;
        rendererComponent.addItemListener(itemListener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object,
     * boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // Removing before adding keeps exactly one listener registration, even though the header
        // is rendered many times.
        if (table != null) {
            JTableHeader header = table.getTableHeader();
            if (header != null) {
                rendererComponent.setForeground(header.getForeground());
                rendererComponent.setBackground(header.getBackground());
                rendererComponent.setFont(header.getFont());
                rendererComponent.setName("name");
                header.removeMouseListener(rendererComponent);
                header.addMouseListener(rendererComponent);
            }
        }
        // The recorded column is the view index that JTable passes in, later compared against the
        // clicked view column.
        setColumn(column);
        rendererComponent.setText(Messages.getMessage(152633));
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return rendererComponent;
    }

    /**
     * Sets the column.
     * 
     * @param column
     *            the new column
     */
    protected void setColumn(int column) {
        this.column = column;
    }

    /**
     * Gets the column.
     * 
     * @return the column
     */
    public int getColumn() {
        return column;
    }

    /**
     * Handle click event.
     * 
     * @param e
     *            the mouse event
     */
    protected void handleClickEvent(MouseEvent e) {
        // Without an earlier press on this listener a click is ignored. The flag is cleared first,
        // so one press allows at most one toggle.
        if (mousePressed) {
            mousePressed = false;
            JTableHeader header = (JTableHeader) (e.getSource());
            JTable tableView = header.getTable();
            TableColumnModel columnModel = tableView.getColumnModel();
            // getColumnIndexAtX gives -1 past the last column, and converting -1 still gives -1.
            // Such clicks, and double clicks, do nothing.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int column = tableView.convertColumnIndexToModel(viewColumn);

            if (viewColumn == this.column && e.getClickCount() == 1 && column != -1) {
                doClick();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // The box is only a drawing stamp, so the header is repainted for the new state to appear.
        handleClickEvent(e);
        ((JTableHeader) e.getSource()).repaint();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent e) {
        mousePressed = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent e) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseEntered(MouseEvent e) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseExited(MouseEvent e) {

    }
}

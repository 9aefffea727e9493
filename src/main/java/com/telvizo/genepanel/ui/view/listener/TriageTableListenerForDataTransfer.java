/*
 * Handles mouse clicks on triage tables: it records the clicked table, model row and column, opens
 * a variant-information dialog, validates edits, and switches to the matching tab from a summary
 * table. The constructor binds a hidden button to the @Action method showInformationDialog, and
 * clicking that button is how both mouseClicked and showSelectedGeneInTab open the dialog. The
 * selected table, row and column fields are shared state: mouseClicked writes them before pressing
 * the button, and showInformationDialog copies them into the map handed to the
 * "showVariantInfoDlg" command. Single clicks branch on the status string set by the caller, on
 * whether the model's columns are editable, and on the cell value. Right clicks only matter on the
 * "KnownVariants" tab, where they decide whether the move popup is allowed.
 */
package com.telvizo.genepanel.ui.view.listener;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TriageTabData;
import com.telvizo.genepanel.ui.tables.SummaryTriageTable;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.utils.AgilentSwingUtil;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.ui.viewer.TriageTableFilterPanel;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.utils.GenomeTriageUtil;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

public class TriageTableListenerForDataTransfer extends MouseAdapter
{

  /**
   * Compared case-insensitively with "Checked Out" in mouseClicked to pick the single-click
   * branch; null never matches, so the other branches run.
   */
  private String                  status;
  /**
   * Repainted after a click in the suppress column; it may stay null, which mouseClicked checks
   * for.
   */
  private Component               component;
  /**
   * The action is bound in createButtonForInfoDialog, so doClick runs showInformationDialog
   * through the application framework's action map.
   */
  private JButton                 btnShowInformationDialog;
  /**
   * Table, row and column are written by mouseClicked and read by showInformationDialog. The row
   * and column are model indices taken through TableModelWrapperUtils, so they still point at the
   * right record when the view is sorted or filtered.
   */
  private JTable                  currentTable;
  private int                     currentRow;
  /**
   * Only a double click sets this, so a first-column click in a summary table passes whatever
   * column the last double click stored.
   */
  private int                     currentColumn;
  /**
   * Keyed by table (isInMap takes a JTable) and created in the constructor, so it is never null
   * after construction.
   */
  private HashMap<Object, Object> htMap;

  private TriageTableFilterPanel  filterPanel;

  private SureCallTriageFrame     frame;

  /**
   * @return the frame
   */
  public SureCallTriageFrame getFrame()
  {
    return frame;
  }

  /**
   * @param frame the frame to set
   */
  public void setFrame( SureCallTriageFrame frame )
  {
    this.frame = frame;
  }

  /**
   * Creates the map only if it is null, so calling it again keeps the existing entries.
   */
  private void initMap()
  {
    if( this.htMap == null )
    {
      htMap = new HashMap<>();
    }
  }

  public void addInMap( Object key, Object value )
  {
    htMap.put( key, value );
  }

  public boolean isInMap( JTable table )
  {
    return htMap.containsKey( table );
  }

  /**
   * The button is built first, and it needs Application.getInstance() to return a running
   * application so that the action map can be looked up.
   */
  public TriageTableListenerForDataTransfer()
  {
    createButtonForInfoDialog();
    initMap();
  }

  /**
   * Creates a button to display an info dialog.
   * 
   * The button is invisible. It is clicked by mouse handlers for a
   * convenient way to create and display the dialog from another
   * location.
   */
  private void createButtonForInfoDialog()
  {
    // getActionMap(this) gathers this object's @Action methods; the key "showInformationDialog"
    // has to match that method's name or the button gets no action.
    ActionMap actionMap = Application.getInstance().getContext().getActionMap( this );
    setBtnShowInfoDlg( new JButton() );
    getBtnShowInfoDlg().setAction( actionMap.get( "showInformationDialog" ) );
  }

  /**
   * Displays an information dialog for the selected record.
   * 
   */
  @Action
  public Task< ?, ? > showInformationDialog()
  {
    // These three keys, with their mixed casing, are what the command task receives; renaming them
    // changes what the dialog command is given.
    HashMap< String, Object > map = new HashMap< String, Object >();
    map.put( "selectedTable", this.getSelectedTable() );
    map.put( "selectedRow", this.getSelectedRow() );
    map.put( "SELECTED_COLUMN", this.getSelectedColumn() );
    return displayInfoDialogTask( map );
  }

  /**
   * Method to create command task for show Variant Info dialog.
   * 
   */
  private CommandTask displayInfoDialogTask( HashMap< String, Object > map )
  {
    // Looks the command up by the name "showVariantInfoDlg"; the post-command action does nothing
    // except return true.
    CommandTask task = MostUsedBeans.getCommandManager().getCommandTask( "showVariantInfoDlg", map );
    task.setPostCommandAction( new PostCommandAction()
    {
      @Override
      public boolean execute()
      {
        return true;
      }
    } );
    return task;
  }

  /**
   * Swing also delivers a click count of 1 before the count of 2, so a double click first runs the
   * single-click branch and then opens the dialog.
   */
  @Override
  public void mouseClicked( MouseEvent e )
  {
    // The cast assumes this listener is only registered on a JTable; any other event source throws
    // ClassCastException.
    JTable table = ( JTable ) e.getSource();
    TableModel tableModel = table.getModel();
    // Unwraps sorter and filter wrappers down to the SureCallTableModel that actually holds the
    // data.
    SureCallTableModel sureCallTableModel = ( SureCallTableModel ) TableModelWrapperUtils.getActualTableModel( tableModel, SureCallTableModel.class );
    boolean rightClick = AgilentSwingUtil.isMouseRightClickButton( e );

    if( !rightClick )
    {
      // This is a view column index and is used unconverted for getColumnName and the
      // suppress-column comparison below.
      int column = table.columnAtPoint( e.getPoint() );
      setSelectedTable( table );
      if( getSelectedTable() != null )
      {
        // Converts the view row to a model row, so if sorted view row 0 shows model row 5, the
        // stored row is 5.
        setSelectedRow( TableModelWrapperUtils.getActualRowAt( tableModel, getSelectedTable().rowAtPoint( e.getPoint() ) ) );
      }
      if( e.getClickCount() == 2 )
      {
        setSelectedTable( table );
        // Only now is the column stored, again as a model index, before the hidden button opens
        // the dialog.
        setSelectedColumn( TableModelWrapperUtils.getActualColumnAt( tableModel, getSelectedTable().columnAtPoint( e.getPoint() ) ) );

        getBtnShowInfoDlg().doClick();
      }
      else
      {
        if( getStatus() != null && getStatus().equalsIgnoreCase( "Checked Out" ) )
        {
          Object value = sureCallTableModel.getValueAt( TableModelWrapperUtils.getActualRowAt( tableModel, getSelectedTable().rowAtPoint( e.getPoint() ) ), column );
          // A cell reading "NA" in any case ends handling here, so neither super.mouseClicked nor
          // the type-count refresh runs.
          if( value != null && value.toString().equalsIgnoreCase( "NA" ) )
          {
            return ;
          }
          else if( sureCallTableModel != null )
          {
            TriageColumn triageColumn = sureCallTableModel.getTriageColumn( table.getColumnName( column ) );
            if( triageColumn.isColumnEditable() )
            {
              // For an editable column the multi-user check decides whether to go on; if it fails,
              // the click is dropped entirely.
              if( !GenomeTriageUtil.triageMultiUserStatusValidation( sureCallTableModel.getSureCallJobArgs().getJobArguements().getJobID() ) )
              {
                return;
              }
            }
          }

          // Clicks in the suppress column repaint the registered component, if one was set, so the
          // checkbox change shows.
          if( column == SureCallViewUtils.getColumnIndexForModel( table.getModel(), TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName() ) )
          {
            setSelectedTable( table );
            if( value != null && ( value instanceof Boolean ) && Boolean.valueOf( value.toString() ) )
            {
              sureCallTableModel.getEntryAtRow( getSelectedTable().rowAtPoint( e.getPoint() ) );
            }
            if( null != component )
            {
              component.repaint();
            }
          }

          // Afterwards, checked-out clicks still switch tabs when the table is a summary table.
          showSelectedGeneInTab( e, table );
        }
        else if( sureCallTableModel != null && sureCallTableModel.getTriageColumns().isColumnsEditable() )
        {
          // Not checked out and columns editable: a status validation runs for the job before the
          // edit, using the frame.
          TriageColumn triageColumn = sureCallTableModel.getTriageColumn( table.getColumnName( column ) );

          TriageTabData tabData = sureCallTableModel.getTriageTabData();
          // Search-spawned tabs and the sample-type column skip that validation.
          if( !tabData.getTabKey().equals( "SearchSpawnedTab" ) && !tabData.getTabKey().equals( "SearchSpawnedCNVTab" ) )
          {
            if( triageColumn.isColumnEditable() && !triageColumn.getTriageColName().equalsIgnoreCase( Messages.getMessage( "SAMPLE_TYPE" ) ) )
            {
              TriageUtil.triageStatusValidation( frame, sureCallTableModel.getSureCallJobArgs().getJobArguements().getJobID() );
            }
          }
        }
        else
        {
          // Read-only case: a null cell, or one whose text is "0" or "NA" in any case, does
          // nothing. Any other value, such as "3" in view column 2 of a summary table, selects tab
          // 2.
          Object value = sureCallTableModel.getValueAt( TableModelWrapperUtils.getActualRowAt( tableModel, table.rowAtPoint( e.getPoint() ) ), column );
          if( value != null && !value.toString().equalsIgnoreCase( "0" ) && !value.toString().equalsIgnoreCase( "NA" ) )
          {
            showSelectedGeneInTab( e, table );
          }
        }
      }
      // Runs for every non-returning left-click path; the type count is refreshed only when a
      // filter panel has been set.
      super.mouseClicked( e );
      if( getFilterPanel() != null )
      {
        TriageUtil.displayTypeCount( sureCallTableModel );
      }
    }
    else if( AgilentSwingUtil.isMouseRightClickButton( e ) )
    {
      // Right clicks do nothing beyond the superclass call outside the "KnownVariants" tab.
      if( sureCallTableModel.getTriageTabData().getTabKey().equals( "KnownVariants" ) )
      {
        System.out.println( "MOUSE RIGHT CLICK" );
        int col1 = table.columnAtPoint( e.getPoint() );
        String columnValue = table.getColumnName( col1 );
        TriageColumn triageColumn = sureCallTableModel.getTriageColumn( columnValue );
        // The move popup is allowed for the OMIM column or a checked-out status; any other right
        // click shows an information message and clears the flag.
        if( triageColumn.getTriageColName().equalsIgnoreCase( Messages.getMessage( "OMIM_ID" ) ) || "Checked Out".equalsIgnoreCase( getStatus() ) )
        {
          table.rowAtPoint( e.getPoint() );
          sureCallTableModel.getTriageTabData().setShowMovePopUp( true );
        }
        else
        {
          JOptionPane.showMessageDialog( null, Messages.getMessage( 150478 ), Messages.getMessage( 150075 ), JOptionPane.INFORMATION_MESSAGE );
          sureCallTableModel.getTriageTabData().setShowMovePopUp( false );
        }

      }
      super.mouseClicked( e );
    }

  }

  /**
   * Selects the tab of the clicked summary column, or opens the info dialog
   * for the first column.
   */
  private void showSelectedGeneInTab( MouseEvent e, JTable table )
  {
    // Only a SummaryTriageTable reacts. Its column order has to match the tab order of the frame's
    // tabbed pane, because the clicked column index is used directly as the tab index. The frame
    // must therefore be set beforehand.
    setSelectedTable( table );

    if( ( getSelectedTable() != null ) && ( getSelectedTable() instanceof SummaryTriageTable ) )
    {
      JideTabbedPane tabbedPane = frame.getTablePanel().getAllTabbedPane();
      int row = getSelectedTable().rowAtPoint( e.getPoint() );
      int col = getSelectedTable().columnAtPoint( e.getPoint() );
      // Column 0 holds the gene, so clicking it opens the info dialog instead of switching tabs.
      if( col == 0 )
      {
        getBtnShowInfoDlg().doClick();
      }
      else
      {
        // View row and column are used together with the table's own getValueAt, so they agree.
        // For example, a click at row 3, column 2 stores the value at (3, 0) and selects tab 2.
        // The system property is JVM-wide and keeps the last gene until it is overwritten.
        System.setProperty( "SELECTED_GENE_FROM_SUMMARY_TAB", String.valueOf( getSelectedTable().getValueAt( row, 0 ) ) );
        tabbedPane.setSelectedIndex( col );
      }
    }
  }


  public String getStatus()
  {
    return status;
  }

  public void setStatus( String status )
  {
    this.status = status;
  }

  public void setComponent( Component component )
  {
    this.component = component;
  }

  /**
   * @return the btnShowInfoDlg
   */
  public JButton getBtnShowInfoDlg()
  {
    return btnShowInformationDialog;
  }

  /**
   * @param btnShowInfoDlg the btnShowInfoDlg to set
   */
  private void setBtnShowInfoDlg( JButton btnShowInfoDlg )
  {
    this.btnShowInformationDialog = btnShowInfoDlg;
  }

  /**
   * @return the currentTable
   */
  public JTable getSelectedTable()
  {
    return currentTable;
  }

  /**
   * @param currentTable the currentTable to set
   */
  public void setSelectedTable( JTable currentTable )
  {
    this.currentTable = currentTable;
  }

  /**
   * @return the currentRow
   */
  public int getSelectedRow()
  {
    return currentRow;
  }

  /**
   * @param currentRow the currentRow to set
   */
  public void setSelectedRow( int currentRow )
  {
    this.currentRow = currentRow;
  }

  /**
   * @return the currentColumn
   */
  public int getSelectedColumn()
  {
    return currentColumn;
  }

  /**
   * @param currentColumn the currentColumn to set
   */
  public void setSelectedColumn( int currentColumn )
  {
    this.currentColumn = currentColumn;
  }

  /**
   * @param filterPanel the filterPanel to set
   */
  public void setFilterPanel( TriageTableFilterPanel filterPanel )
  {
    this.filterPanel = filterPanel;
  }

  /**
   * @return the filterPanel
   */
  public TriageTableFilterPanel getFilterPanel()
  {
    return filterPanel;
  }

}

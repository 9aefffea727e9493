/*
 * Implements IGenomeDisplay without displaying anything. It records the file name, file type,
 * categories, table, table model, job arguments and tab key it is given, and nearly every other
 * method is empty or returns null, false or "". The one visible effect is setViewComponent, which
 * adds an image button to the south of the given frame's content pane. Code that calls this
 * display has to accept null from getters such as getContentPane, getLocTxtField, getViewerMenu,
 * getNavigationPanel and getUserSettingsMap.
 */
package com.telvizo.genepanel.ui.viewer;

import com.telvizo.cgh.ui.components.GPRIcon;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.utility.GPRException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

public class DummyGenomeDisplay implements IGenomeDisplay {

    /**
     * These protected fields are written by loadFile(String, FileType), the setters and
     * setCategories, so subclasses can read what callers passed in.
     */
    protected String fileName;
    protected FileType fileType;
    protected String[] categories;
    /**
     * Stored by setCurrentTableModel, setCurrentTable, setJobArguments and setTabKey.
     */
    private AbstractTableModel tableModel;
    private JTable table;
    private JobArguments jobArguments;
    private String tabKey;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    
    /**
     * Only records the name and type; no file is read, so isAlreadyLoaded still answers false
     * afterwards.
     */
    public void loadFile( String fileName, FileType fileType )
    {
        this.fileName = fileName;
        this.fileType = fileType;
        
    }

    public void refresh()
    {
    }

    /**
     * The viewerFile argument is ignored. The icon is resolved relative to GPRIcon's package, and
     * the button is placed at BorderLayout.SOUTH, which assumes the content pane uses a
     * BorderLayout, as a JFrame's default one does. Each call creates a new button.
     */
    public void setViewComponent( JFrame sureCallTriageFrame, File viewerFile )
    {
        
        Container contentPanel = sureCallTriageFrame.getContentPane();
        ImageIcon imgMouseOverEnabled = new ImageIcon( GPRIcon.class.getResource( "jideIcons/genebg2.png" ) );
        JButton btnAgilentLogo = new JButton( imgMouseOverEnabled );
        contentPanel.add( btnAgilentLogo, BorderLayout.SOUTH );
    }

    public void zoomToLocus( String current_gene_namechrom )
    {
    }

    public void zoomToLocus( String gene, int startPos, int endPos )
    {
    }

    /**
     * The action is discarded, so getSelectionAction returns null even after registration.
     */
    public void registerSelectionAction( SelectionAction selectionAction )
    {
    }

    /**
     * No locus is tracked, so callers always get null here.
     */
    public String getCurrentLocation()
    {
        return null;
    }

    public void setCurrentTableModel( AbstractTableModel currentTableModel )
    {
        this.tableModel = currentTableModel;
       
    }

    public void setCurrentTable( JTable currentTable )
    {
        this.table = currentTable;
        
    }

    public void setJobArguments( JobArguments jobArguments )
    {
        this.jobArguments = jobArguments;
        
    }

    public void setTabKey( String key )
    {
        this.tabKey = key;
        
    }
    
    public void highlight( String regionName, int beginCords, int endCords, String colorCode, int rowNumber ) {
    }
    
    public void setGenomeFile( String genomeFile, String genomeFileType ) {
    }
    
    public void clearHighlights() {
    }

  public void saveSnapshot( File file )
  {
  }
    public SelectionAction getSelectionAction() {
        return null;
    }

    /**
     * Returns null even though setViewComponent puts its button into the frame's own content pane.
     */
    @Override
    public JPanel getContentPane() {
        return null;
    }

    @Override
    public JTextField getLocTxtField() {
        return null;
    }

    @Override
    public JMenu getViewerMenu() {
        return null;
    }

    @Override
    public void addRegionForHighlight(
            RegionForHighlight region) {
        
    }

    /**
     * The list-based overload records nothing, unlike the single-file loadFile.
     */
    @Override
    public void loadFile(ArrayList<String> filePathList,
            ArrayList<FileType> fileTypeList) {
    }

    @Override
    public void togglePopupButton() {
        
    }

    @Override
    public JComponent getNavigationPanel() {
        return null;
    }

    @Override
    public void removeFiles(boolean b, boolean removeAll)
            throws GPRException {
    }

    @Override
    public void replaceFile(String oldFileName, String newFileName,
            FileType fileType) throws GPRException {
    }

    @Override
    public JButton getPopupButton() {
        return null;
    }

    @Override
    public JLabel getFooterLabel() {
        return null;
    }

    @Override
    public void enableDisablePreviousFeatureButton(boolean status) {
    }

    @Override
    public void enableDisableNextFeatureButton(boolean status) {
    }

    /**
     * The categories are kept in the protected field for subclasses.
     */
    @Override
    public void setCategories(String[] categories) {
        this.categories = categories;
    }
    
    /**
     * Answers false for every path, including one just passed to loadFile.
     */
    @Override
    public boolean isAlreadyLoaded(String fileNameWithPath) {
        return false;
    }

    public String getName() {
        return "";
    }

    @Override
    public void loadFile( HashMap< String, String > fileMap ) {
    }

    @Override
    public void setTriageMenuMap( HashMap< String, List< JMenuItem > > triageMenuMap ) {
    }

    @Override
    public HashMap< Object, Object > getUserSettingsMap() {
        return null;
    }

    public HashMap< String, List< JMenuItem > > getTriageMenuMap() {
        return null;
    }

    @Override
    public void flushResources() {
    }

    @Override
    public void setBookmarkMenu( JButton bookmarkButton ) {
    }

    @Override
    public void executeCommand( Object object ) {
    }

}

/*
 * Handles mouse clicks on the triage tables and on gene-link labels. A click on a JIDE table first
 * updates the shared suppressed-entity count and the suppress colouring in the genome browser. A
 * right click then copies the clicked row into columnValueMap and builds a context menu from the
 * external links for the clicked column. It also adds a suppression-track item and the variant
 * search item, then shows the menu. Each link item is an OpenLink listener that writes the chosen
 * gene into the shared map and opens the resulting URL, while openSearchVariant reads coordinates
 * from that same map, so it relies on an earlier right click. A left click on a label whose name
 * holds an OMIM id opens that entry's page.
 */
package com.telvizo.genepanel.ui.view.listener;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.ActionHelper;
import com.telvizo.genepanel.action.factory.ActionFactory;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.proxy.ProxyUtil;
import com.telvizo.genepanel.ui.external.links.ExternalLinks;
import com.telvizo.genepanel.ui.external.links.IExternalLink;
import com.telvizo.genepanel.ui.external.links.SureCallEXACLink;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.tables.CNVTriageTable;
import com.telvizo.genepanel.ui.tables.KnownVarTriageTable;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.tables.VcfTriageTable;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.utils.AgilentSwingUtil;
import com.telvizo.genepanel.ui.viewer.IGenomeDisplay;
import com.telvizo.genepanel.ui.viewer.SCTriageTablePanel;
import com.telvizo.genepanel.ui.viewer.SureCallGenomeBrowser;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.ui.viewer.omim.OmimExternalLink;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.Messages;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.Task;

import savant.selection.PopupPanel;

/**
 * Registered as a mouse listener; the fields carry state from the right click that built a menu to
 * the menu actions that run later.
 */
public class TriageTableListener extends MouseAdapter {

    /**
     * Set on each right click on a triage table; openSearchVariant reads it later to choose
     * START/STOP over POS coordinates.
     */
    boolean isCnvTable;
    /**
     * Replaced on each right click with upper-cased, trimmed header to cell value for the clicked
     * row; OpenLink listeners hold this same instance and may overwrite the clicked column's
     * entry.
     */
    HashMap<String, Object> columnValueMap;
    /**
     * Supplies the current tab's genome display and the helper used by variant search; null until
     * setActionFactory is called.
     */
    private ActionFactory actionFactory;

    @Override
    public void mouseClicked(MouseEvent e) {
        // Every click, on a table or a label, clears this system property first.
        if (System.getProperty("SELECTED_GENE_FROM_SUMMARY_TAB") != null)
            System.clearProperty("SELECTED_GENE_FROM_SUMMARY_TAB");
        JTable table;
        if (e.getSource() instanceof JideTable) {
            table = (JideTable) e.getSource();
            Point p = e.getPoint();
            // Both are view indices, and Swing returns -1 when the point lies outside any row or
            // column.
            int row = table.rowAtPoint(p);
            int column = table.columnAtPoint(p);


            // This return leaves mouseClicked entirely, so a JIDE table with no factory also gets
            // no right-click menu.
            if (actionFactory == null) {
                return;
            }
            IGenomeDisplay genomeDisplay = actionFactory.getHelper().getCurrentTabHolder()
                    .getGenomeDisplay();
            int suppressColumnIndex = SureCallViewUtils.getColumnIndexForModel(table.getModel(),
                    TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());
            // A result of -1 means the model has no suppress column. The counter rises when the
            // suppress cell reads true and falls when it reads false, only for a click in view
            // column 0.
            if (suppressColumnIndex > -1) {
                // The cell is read as text, so only a value whose string equals true, ignoring
                // case, counts as checked.
                Boolean isChecked = Boolean.valueOf(table.getModel().getValueAt(row, suppressColumnIndex).toString());
                if (isChecked && column == 0) {
                    TriageUtil.suppressedEntitesCount++;
                } else if (!isChecked && column == 0) {
                    TriageUtil.suppressedEntitesCount--;
                }
            }
            // Colouring is refreshed only when the current tab's display is the genome browser;
            // any failure is printed and click handling continues.
            if (genomeDisplay instanceof SureCallGenomeBrowser) {
                SureCallGenomeBrowser sureCallGenomeBrowser = (SureCallGenomeBrowser) genomeDisplay;
                try {
                    // code added for suppressing the variant based on the click.
                    TriageUtil.updateSuppressColor((JideTable) table, row, column, sureCallGenomeBrowser);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        JPopupMenu popup = null;
        // Right click on a table
        if (AgilentSwingUtil.isMouseRightClickButton(e) || e.isPopupTrigger()) {
            Point p = e.getPoint();

            Object object = e.getSource();
            if (object instanceof JTable) {
                table = (JTable) object;
                int row = table.rowAtPoint(p);
                int column = table.columnAtPoint(p);

                JTableHeader th = table.getTableHeader();

                Object value = null;

                // Reset on every right click so a CNV flag from an earlier click cannot reach a
                // later search.
                isCnvTable = false;
                // Only these three table types get a menu; any other table falls through with no
                // popup.
                if (object instanceof VcfTriageTable || object instanceof CNVTriageTable || object instanceof KnownVarTriageTable) {

                    // Unwraps JIDE's wrapper models to reach the underlying model that owns the
                    // column definitions and entries.
                    SureCallTableModel sureCallTableModel = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), SureCallTableModel.class);

                    // The view column is mapped to its model index first, so a moved column still
                    // resolves to its own definition.
                    TriageColumn triageColumn = sureCallTableModel.getTriageColumn(table.convertColumnIndexToModel(column));
                    TableColumnModel columnModel = th.getColumnModel();
                    String triageColName = triageColumn.getTriageColName();

                    columnValueMap = new HashMap<String, Object>();
                    //table column count
                    int count = columnModel.getColumnCount();
                    // Maps the view row through the wrappers to the index in the entry list, so
                    // sorting or filtering does not pick another entry.
                    int actualRowAt = TableModelWrapperUtils.getActualRowAt(table.getModel(), row);
                    List<?> allEntries = sureCallTableModel.getAllEntries();
                    ITableEntry iTableEntry = (ITableEntry) allEntries.get(actualRowAt);
                    if (iTableEntry instanceof VCFTableEntry) {
                        VCFTableEntry vcfTableEntry = (VCFTableEntry) iTableEntry;
                        // This gene value is stored under a message-defined key; a visible column
                        // whose header gives the same key overwrites it in the loop below.
                        String info = vcfTableEntry.getVcfEntry().getInfo("EFF.GENE");
                        columnValueMap.put(Messages.getMessage(152477), info);
                    }

                    // Keys are upper-cased, trimmed view headers; e.g. header " Pos " with cell
                    // 12345 becomes POS -> 12345. Headers differing only in case or spacing
                    // collide, and the later column wins.
                    for (int i = 0; i < count; i++) {
                        String cName = table.getColumnName(i);
                        Object cVal = table.getValueAt(row, i);
                        columnValueMap.put(cName.toUpperCase().trim(), cVal);
                    }
                    List<String> list = null;
                    // When the clicked column matches one of two message-defined names, a
                    // comma-separated cell is split into a list; e.g. "A,B" gives [A, B], which
                    // later yields a submenu per link. A single value leaves list null.
                    if (triageColName.toUpperCase().trim().equals(Messages.getMessage(150868)) || triageColName.toUpperCase().trim().equals(Messages.getMessage("ID"))) {
                        String geneId = (String) columnValueMap.get(triageColName.toUpperCase().trim());
                        if (geneId.contains(",")) {
                            String[] genes = geneId.split(",");
                            list = new ArrayList<String>();
                            for (String string : genes) {
                                list.add(string);
                            }
                        } else {
                            columnValueMap.put(triageColName.toUpperCase().trim(), geneId);
                        }
                    }

                    isCnvTable = false;
                    if (object instanceof CNVTriageTable) {
                        isCnvTable = true;
                    }

                    // The name is passed upper-cased and trimmed so it matches the map keys built
                    // above.
                    popup = addPopupToTableRows(sureCallTableModel, triageColName.toUpperCase().trim(), columnValueMap,
                            triageColumn, isCnvTable, list);
                    // A record that can go on a suppression track offers its addToSupressionTrack
                    // action (AddToSupressionListDialog).
                    javax.swing.Action addToTrack = Application.getInstance().getContext().getActionMap(iTableEntry)
                            .get("addToSupressionTrack");
                    if (addToTrack != null) {
                        if (popup == null) {
                            popup = new JPopupMenu();
                        }
                        JMenuItem addToTrackItem = new JMenuItem(addToTrack);
                        addToTrackItem.setText("addToSupressionTrack");
                        popup.add(addToTrackItem);
                    }
                    // A CNV table always shows a popup because it may carry the search option
                    // alone. Other tables show one only when it holds an item (external links, the
                    // suppression track item).
                    if (isCnvTable && popup == null) {
                        popup = new JPopupMenu();
                        addVariantSearchOption(popup, triageColName, isCnvTable);
                        popup.show((Component) e.getSource(), e.getX(), e.getY());
                    } else if (popup != null) {
                        addVariantSearchOption(popup, triageColName, isCnvTable);
                        popup.show((Component) e.getSource(), e.getX(), e.getY());
                    }
                }
            }
            // right button end

        } else {
            // A left click that is not a right click is handled only for JLabel sources.
            if (SwingUtilities.isLeftMouseButton(e)) {

                Object object = e.getSource();
                if (object instanceof JLabel) {
                    JLabel jLabel = (JLabel) object;
                    // The open popup panel is hidden before the link is followed.
                    PopupPanel.hidePopup();
                    
                    // The id is the second ':' part of the label name; e.g. "omim:123456" gives
                    // "123456". The "omim" test is case-sensitive.
                    String omimString = jLabel.getName().trim();
                    if (omimString.contains("omim") && omimString.contains(":")) {
                        String omimId = omimString.split(":")[1];
                        Object omimBean = MainApp.getSpringAppContext().getBean("OMIM_ID_EXTERNAL_LINKS");
                        if (omimBean != null && omimBean instanceof ExternalLinks) {
                            ExternalLinks omimExternalLinks = (ExternalLinks) omimBean;
                            String omimPreUrlString = null;
                            // If several OMIM links exist, the last one met supplies the prefix,
                            // and HashMap iteration order is unspecified.
                            Collection<IExternalLink> linksColl = omimExternalLinks.getLinkMap().values();
                            for (IExternalLink iExternalLink : linksColl) {
                                if(iExternalLink instanceof OmimExternalLink){
                                    omimPreUrlString = ((OmimExternalLink)iExternalLink).getPreUrlPart();
                                }
                            }
                            try {
                                ProxyUtil.getSetProxySetting();
                                // An empty prefix opens nothing and shows no message; only a null
                                // prefix shows the error dialog.
                                if (omimPreUrlString != null) {
                                    if (!omimPreUrlString.isEmpty()) {
                                        BrowserLauncher.openURL(omimPreUrlString + omimId);
                                    }
                                } else {
                                    // If no proper links then show message
                                    JOptionPane.showMessageDialog(null, Messages.getMessage(150858),
                                            Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                }

            }
        }
    }

    // Adds the variant search entry to the context menu.
    private void addVariantSearchOption(JPopupMenu popup, String columnName, boolean isCnvTable) {
        // The item is always built and given the action, but added to the menu only for POS on
        // non-CNV tables or START/END on CNV tables.
        JMenuItem jMenuItem = new JMenuItem(Messages.getMessage(151732));
        if (!isCnvTable) {
            if (columnName.equals(Messages.getMessage("POS"))) {
                popup.add(jMenuItem);
            }
        } else {
            if (columnName.equals(Messages.getMessage("START")) || columnName.equals(Messages.getMessage("END"))) {
                popup.add(jMenuItem);
            }

        }
        // The action map for this listener exposes openSearchVariant; setAction replaces the item
        // text, so the label is set again afterwards.
        ApplicationContext context = Application.getInstance().getContext();
        ActionMap actionMap = context.getActionMap(this);
        jMenuItem.setAction(actionMap.get("openSearchVariant"));
        jMenuItem.setText("Search Variants");
    }

    @org.jdesktop.application.Action
    public Task<?, ?> openSearchVariant() {
        // Reads from the map filled by the last right click. CNV rows use START and STOP as
        // stored; others use a one-base window ending at POS, e.g. CHROM 7, POS 12345 gives chr7,
        // 12344 to 12345. POS must parse as an integer or parseInt throws.
        String chrom = null;
        String start = null;
        String end = null;
        chrom = String.valueOf(columnValueMap.get("CHROM"));
        if (isCnvTable) {
            start = String.valueOf(columnValueMap.get("START"));
            end = String.valueOf(columnValueMap.get("STOP"));
        } else {
            end = String.valueOf(columnValueMap.get("POS"));
            start = String.valueOf(Integer.parseInt(end) - 1);
            chrom = "chr" + chrom;
        }

        ActionHelper helper = getActionFactory().getHelper();
        // The property change fires first, and only then are splitPane and tablePanel read from
        // the same change map.
        helper.getChangeMap().firePropertyChange("REQUEST_DATA_FOR_VARIANT_SEARCH", null);
        JSplitPane splitPane = (JSplitPane) helper.getChangeMap().get("splitPane");

        // The context map bundles the coordinates with the table panel, split pane and factory as
        // the parameters of searchVariantsCommand.
        HashMap<Object, Object> param = TriageUtil.getSearchVariantsContextMap(false, start, end, chrom,
                (SCTriageTablePanel) helper.getChangeMap().get("tablePanel"), splitPane, getActionFactory(), null);

        // The task is returned, not run here; the application framework executes a Task returned
        // from an @Action method.
        Task<?, ?> command = (Task<?, ?>) MostUsedBeans.getCommandManager()
                .getCommandTask("searchVariantsCommand", param);
        return command;
    }

    private JPopupMenu addPopupToTableRows(SureCallTableModel sureCallTableModel, String triageColName,
            HashMap<String, Object> columnValueMap, TriageColumn triageColumn, boolean isCnvTable, List<String> geneList) {
        Object bean = null;
        // Spaces in the column id become underscores, then _EXTERNAL_LINKS is appended and all is
        // upper-cased; e.g. "Gene Name" gives GENE_NAME_EXTERNAL_LINKS, looked up with a fixed
        // prefix on CNV tables.
        String beanIdString = (triageColumn.getColumnId().trim().replace(" ", "_") + "_" + "EXTERNAL_LINKS").toUpperCase();
        try {
            if (!isCnvTable) {
                bean = MainApp.getSpringAppContext().getBean(beanIdString);
            } else {
                bean = MainApp.getSpringAppContext().getBean("ONESEQ_" + beanIdString);
            }
        } catch (Exception ex) {
            // A missing bean or any lookup failure means no link menu for this column.
            bean = null;
        }

        // Returning null when no links apply lets the caller decide whether to build a menu at
        // all.
        Object columnCellValue = columnValueMap.get(triageColName);
        if (bean != null && bean instanceof ExternalLinks) {
            // If no selected columnCellValue then no links 
            if (columnCellValue != null && !columnCellValue.toString().trim().isEmpty()) {
                ExternalLinks externalLinks = (ExternalLinks) bean;
                HashMap<String, IExternalLink> hashMap = externalLinks.getLinkMap();
                if (hashMap != null && !hashMap.isEmpty()) {
                    Iterator<Map.Entry<String, IExternalLink>> iterator = hashMap.entrySet().iterator();
                    JPopupMenu popup = new JPopupMenu();
                    while (iterator.hasNext()) {
                        Map.Entry<String, IExternalLink> entry = iterator.next();
                        (entry.getValue()).setAnnotationVersion(TriageUtil.getAnnotationVersion(sureCallTableModel));
                        String genomeBuild = TriageUtil.getGenomeBuild(sureCallTableModel);
                        String geneName = null;

                        JMenuItem jMenuItem = null;

                        if (geneList == null) {
                            jMenuItem = new JMenuItem(entry.getKey());

                            // Without a gene list the clicked cell is parsed: "A:B:C" gives gene
                            // name A and key C; "A" gives gene name A and key null; "A:B" keeps
                            // "A:B" as key with gene name null.
                            String key = columnValueMap.get(triageColName.toUpperCase().trim()).toString();

                            // A value with three ':'-separated parts gives the gene name (first) and key (last).
                            if (key.contains(":")) {
                                String[] split = key.split(":");
                                if (split.length == 3) {
                                    key = split[split.length - 1];
                                    geneName = split[0];
                                }
                            } else {
                                geneName = key;
                                key = null;
                            }

                            // The OMIM link gets the key; every other link gets the gene name, or
                            // the key when the gene name is null.
                            if ((entry.getKey()).equalsIgnoreCase("OMIM")) {
                                jMenuItem.addActionListener(new OpenLink(columnValueMap, entry, key, triageColName, isCnvTable, genomeBuild));
                            } else {
                                if (geneName != null) {
                                    jMenuItem.addActionListener(new OpenLink(columnValueMap, entry, geneName, triageColName, isCnvTable,
                                            genomeBuild));
                                } else {
                                    jMenuItem.addActionListener(new OpenLink(columnValueMap, entry, key, triageColName, isCnvTable,
                                            genomeBuild));
                                }
                            }

                        } else {
                            // With a gene list each link becomes a submenu with one item per gene;
                            // CNV tables parse each gene like the single-value case and skip genes
                            // that yield no gene name.
                            JMenuItem jMenu = new JMenu(entry.getKey());

                            for (String string : geneList) {
                                if (!isCnvTable) {
                                    JMenuItem menuItem = new JMenuItem(string);
                                    jMenu.add(menuItem);
                                    menuItem.addActionListener(new OpenLink(columnValueMap, entry, string, triageColName, isCnvTable, genomeBuild));
                                } else {
                                    String gene = string;
                                    geneName = null;
                                    // A value with three ':'-separated parts gives the gene name (first) and key (last).
                                    if (gene.contains(":")) {
                                        String[] split = gene.split(":");
                                        if (split.length == 3) {
                                            gene = split[split.length - 1];
                                            geneName = split[0];
                                        }
                                    } else {
                                        geneName = gene;
                                        gene = null;
                                    }

                                    if (geneName != null) {
                                        JMenuItem menuItem = new JMenuItem(geneName);
                                        jMenu.add(menuItem);
                                        if ((entry.getKey()).equalsIgnoreCase("OMIM")) {
                                            menuItem.addActionListener(new OpenLink(columnValueMap, entry, gene, triageColName,
                                                    isCnvTable, genomeBuild));
                                        } else {
                                            menuItem.addActionListener(new OpenLink(columnValueMap, entry, geneName, triageColName,
                                                    isCnvTable, genomeBuild));
                                        }
                                    }

                                }
                            }
                            // The submenu takes the plain item's place so the single add below
                            // covers both cases.
                            jMenuItem = jMenu;
                        }

                        popup.add(jMenuItem);
                    }
                    return popup;
                }
            }
        }

        return null;
    }

    /**
     * One instance per menu item; the map is shared with the listener and sibling items, so a
     * click rewrites the column entry that later clicks see.
     */
    class OpenLink implements ActionListener {

        private HashMap<String, Object> columnValueMap;
        private Map.Entry<String, IExternalLink> entry;
        private String geneName;
        private String columnName;
        private boolean isCnvTable;
        private String genomeBuild;

        /**
         * This constructor leaves geneName and columnName null, so actionPerformed writes nothing
         * into the map.
         */
        public OpenLink(HashMap<String, Object> columnValueMap, Map.Entry<String, IExternalLink> entry,
                boolean isCnvTable, String genomeBuild) {
            this.columnValueMap = columnValueMap;
            this.entry = entry;
            this.isCnvTable = isCnvTable;
            this.genomeBuild = genomeBuild;
        }

        public OpenLink(HashMap<String, Object> columnValueMap, Map.Entry<String, IExternalLink> entry, String geneName,
                String columnName, boolean isCnvTable, String genomeBuild) {
            this(columnValueMap, entry, isCnvTable, genomeBuild);
            this.columnName = columnName;
            this.geneName = geneName;
            this.genomeBuild = genomeBuild;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            IExternalLink value = entry.getValue();
            // Passes the selected value to the link through the column value map.
            if (geneName != null && columnName != null) {
                columnValueMap.put(columnName, geneName);
            }
            // Only these two link types take the CNV flag, set before getLinkString is called.
            if (value instanceof OmimExternalLink) {
                ((OmimExternalLink) value).setCnvTable(isCnvTable);
            } else if (value instanceof SureCallEXACLink) {
                ((SureCallEXACLink) value).setCnvTable(isCnvTable);
            }
            String externalLinkString = value.getLinkString(columnValueMap, this.genomeBuild);
            try {
                ProxyUtil.getSetProxySetting();
                if (externalLinkString != null) {
                    // A result of FromDialog ends the action with no browser and no message; an
                    // empty string likewise opens nothing, and only null shows the error dialog.
                    if (externalLinkString.equals("FromDialog")) {
                        return;
                    }
                	if(!externalLinkString.isEmpty()){
                		BrowserLauncher.openURL(externalLinkString);
                	}
                } else {
                    // If no proper links then show message
                    JOptionPane.showMessageDialog(null, Messages.getMessage(150858),
                            Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    public ActionFactory getActionFactory() {
        return actionFactory;
    }

    /**
     * Clicks on JIDE tables are ignored until a factory is set here; openSearchVariant also reads
     * it through getActionFactory.
     */
    public void setActionFactory(ActionFactory actionFactory) {
        this.actionFactory = actionFactory;
    }
}
